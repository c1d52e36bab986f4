package org.sellalix.app.tracker;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.PieChart;

import e.f.b.a.i.a;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.sellalix.app.R;
import org.sellalix.app.cache.log2.ExerciseLog;
import org.sellalix.app.util.AppUtils;

/**
 * Pie chart of each exercise's share for a chosen week. Seekbar positions 0 to 4 pick how many
 * weeks back.
 */
public class MuscleGroupChartFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {
    private TextView label;
    private PieChart chart;
    private Realm realm;
    private String logTag = "TrackerMuscleGroupChart";

    /**
     * Rebuilds colors, entries and data on every call, so each seekbar move replaces the whole
     * chart.
     */
    public void loadChartData(int weeksAgo) {
        ArrayList<Integer> colors = new ArrayList<>();

        for (int c : a.e) {
            colors.add(c);
        }
        for (int c : a.f) {
            colors.add(c);
        }
        for (int c : a.c) {
            colors.add(c);
        }
        for (int c : a.d) {
            colors.add(c);
        }
        for (int c : a.b) {
            colors.add(c);
        }
        for (int c : a.a) {
            colors.add(c);
        }

        colors.add(a.a());

        List<e.f.b.a.c.j_2> entries = new ArrayList<>();

        // Each entry's value becomes a slice size and its key the slice label. An empty map gives
        // a chart with no slices.
        for (Map.Entry<String, Float> rec : ExerciseLog.percentageByExercise(realm, weeksAgo).entrySet()) {
            entries.add(new e.f.b.a.c.j_2(rec.getValue(), rec.getKey()));
        }

        e.f.b.a.c.i_2 dataSet = new e.f.b.a.c.i_2(entries, J().getString(R.string.muscle_groups));

        dataSet.N(colors);
        dataSet.U(3f);
        dataSet.T(5f);
        e.f.b.a.c.g_2 data = new e.f.b.a.c.g_2(dataSet);

        data.q(11f);
        data.p(Color.BLACK);
        data.o(new e.f.b.a.d.b_2(chart));
        chart.setData(data);

        chart.invalidate();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress outside 0 to 4 leaves both the label and the chart unchanged.
        switch (seekBar.getProgress()) {
            case 0:
                // Position 0 is labelled today and loads weeksAgo 0.
                label.setText(J().getString(R.string.today));
                loadChartData(0);
                break;
            case 1:
                label.setText(String.format("%s %s", J().getString(R.string.persian_number_1), J().getString(R.string.week_ago)));
                loadChartData(1);
                break;
            case 2:
                label.setText(String.format("%s %s", J().getString(R.string.persian_number_2), J().getString(R.string.week_ago)));
                loadChartData(2);
                break;
            case 3:
                label.setText(String.format("%s %s", J().getString(R.string.persian_number_3), J().getString(R.string.week_ago)));
                loadChartData(3);
                break;
            case 4:
                label.setText(String.format("%s %s", J().getString(R.string.persian_number_4), J().getString(R.string.week_ago)));
                loadChartData(4);
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void G0() {
        super.G0();
        AppUtils.trackScreen(p(), logTag);
    }

    @Override
    public void l0(Bundle savedInstanceState) {
        super.l0(savedInstanceState);
        // The Realm opened here is read by loadChartData and closed in q0.
        realm = Realm.getDefaultInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.trackScreen(p(), logTag);

        View view = inflater.inflate(R.layout.fragment_tracker, container, false);

        label = view.findViewById(R.id.tracker_piechart_seekbar_label);
        chart = view.findViewById(R.id.tracker_piechart);

        SeekBar seekBar = view.findViewById(R.id.tracker_piechart_seekbar);

        seekBar.setOnSeekBarChangeListener(this);

        // Slices are drawn as shares of their total, so entry values need not add up to 100.
        chart.setUsePercentValues(true);

        Typeface tf = null;
        chart.j(tf);
        chart.setDrawHoleEnabled(true);
        chart.setHoleRadius(20f);
        chart.setTransparentCircleRadius(10f);
        chart.setRotationAngle(0f);
        chart.setRotationEnabled(true);
        chart.a(2000, 2000);
        chart.setEntryLabelColor(Color.BLACK);

        chart.getDescription().g(false);
        chart.getLegend().g(false);

        // Loads the current week up front so the chart is filled before the seekbar is touched.
        loadChartData(0);

        return view;
    }

    @Override
    public void q0() {
        super.q0();
        realm.close();
    }

    @Override
    public void t0() {
        super.t0();
    }
}
