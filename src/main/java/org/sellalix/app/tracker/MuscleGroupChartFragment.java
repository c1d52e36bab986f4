/*
 * Draws a pie chart of the shares that percentageByExercise returns per key for a period chosen
 * with a seekbar, from today back to four weeks ago. The Realm is opened in onCreate. The chart
 * and label are found and styled in onCreateView. loadChartData writes into the chart field, so it
 * can run only after onCreateView. Each seekbar change updates the label and rebuilds the chart
 * data from a fresh query.
 */
package org.sellalix.app.tracker;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.PieChart;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.sellalix.app.R;
import org.sellalix.app.cache.log2.ExerciseLog;
import org.sellalix.app.util.AppUtils;

public class MuscleGroupChartFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {
    private TextView label;
    private PieChart chart;
    private Realm realm;
    private String logTag = "TrackerMuscleGroupChart";

    /**
     * Builds a new data set on every call and replaces the chart's data, so nothing from an
     * earlier period remains.
     */
    public void loadChartData(int weeksAgo) {
        // The palettes are joined in order with holo blue last. The data set starts again from the
        // first color once there are more slices than colors.
        ArrayList<Integer> colors = new ArrayList<>();

        for (int c : ColorTemplate.VORDIPLOM_COLORS) {
            colors.add(c);
        }
        for (int c : ColorTemplate.MATERIAL_COLORS) {
            colors.add(c);
        }
        for (int c : ColorTemplate.PASTEL_COLORS) {
            colors.add(c);
        }
        for (int c : ColorTemplate.COLORFUL_COLORS) {
            colors.add(c);
        }
        for (int c : ColorTemplate.JOYFUL_COLORS) {
            colors.add(c);
        }
        for (int c : ColorTemplate.LIBERTY_COLORS) {
            colors.add(c);
        }

        colors.add(ColorTemplate.getHoloBlue());

        List<PieEntry> entries = new ArrayList<>();

        // Each map entry becomes one slice, valued by its share and labelled with its key, and
        // slices follow the map's iteration order. An empty map gives a chart with no slices.
        for (Map.Entry<String, Float> rec : ExerciseLog.percentageByExercise(realm, weeksAgo).entrySet()) {
            entries.add(new PieEntry(rec.getValue(), rec.getKey()));
        }

        PieDataSet dataSet = new PieDataSet(entries, getResources().getString(R.string.muscle_groups));

        dataSet.setColors(colors);
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);
        PieData data = new PieData(dataSet);

        data.setValueTextSize(11f);
        data.setValueTextColor(Color.BLACK);
        // Because the chart uses percent values, this formatter shows each slice's value as a
        // percentage of the total.
        data.setValueFormatter(new PercentFormatter(chart));
        chart.setData(data);

        chart.invalidate();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 0 stands for today and 1 to 4 for that many weeks ago, passed unchanged as
        // weeksAgo. Any other value leaves both label and chart as they are. fromUser is not
        // checked, so changes made in code are handled too.
        switch (seekBar.getProgress()) {
            case 0:
                label.setText(getResources().getString(R.string.today));
                loadChartData(0);
                break;
            case 1:
                // The label is the localized number and the week-ago text joined by a space.
                label.setText(String.format("%s %s", getResources().getString(R.string.persian_number_1), getResources().getString(R.string.week_ago)));
                loadChartData(1);
                break;
            case 2:
                label.setText(String.format("%s %s", getResources().getString(R.string.persian_number_2), getResources().getString(R.string.week_ago)));
                loadChartData(2);
                break;
            case 3:
                label.setText(String.format("%s %s", getResources().getString(R.string.persian_number_3), getResources().getString(R.string.week_ago)));
                loadChartData(3);
                break;
            case 4:
                label.setText(String.format("%s %s", getResources().getString(R.string.persian_number_4), getResources().getString(R.string.week_ago)));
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
    public void onResume() {
        super.onResume();
        AppUtils.trackScreen(getActivity(), logTag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Realm opened here is read by loadChartData and closed in onDestroy.
        realm = Realm.getDefaultInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.trackScreen(getActivity(), logTag);

        View view = inflater.inflate(R.layout.fragment_tracker, container, false);

        label = view.findViewById(R.id.tracker_piechart_seekbar_label);
        chart = view.findViewById(R.id.tracker_piechart);

        SeekBar seekBar = view.findViewById(R.id.tracker_piechart_seekbar);

        seekBar.setOnSeekBarChangeListener(this);

        // Slices are shown as percentages of the chart's total instead of as raw values.
        chart.setUsePercentValues(true);

        chart.setCenterTextTypeface(null);
        chart.setDrawHoleEnabled(true);
        // The hole and the transparent circle sizes are percentages of the chart's radius.
        chart.setHoleRadius(20f);
        chart.setTransparentCircleRadius(10f);
        chart.setRotationAngle(0f);
        chart.setRotationEnabled(true);
        // Animates both axes over 2000 ms when the chart is drawn.
        chart.animateXY(2000, 2000);
        chart.setEntryLabelColor(Color.BLACK);

        chart.getDescription().setEnabled(false);
        chart.getLegend().setEnabled(false);

        // Loads today's sets up front so the chart is filled before the seekbar is touched.
        loadChartData(0);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing the Realm here ends queries for this fragment, so loadChartData must not run
        // after this.
        realm.close();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
