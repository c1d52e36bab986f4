package org.sellalix.app.diet;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.PieChart;

import e.f.b.a.c.c_2;
import e.f.b.a.c.g_2;
import e.f.b.a.c.i_2;
import e.f.b.a.c.j_2;
import e.f.b.a.f.a.b_2;
import e.f.b.a.i.a;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.sellalix.app.R;
import org.sellalix.app.model.FoodLog;
import org.sellalix.app.util.AppUtils;

/**
 * Shows a pie chart of nutrient totals for a period chosen with a seek bar. Energy is shown as the
 * center text instead of as a slice.
 */
public class DietReportGroupChartFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {

    private Realm realm;

    private static final String TAG = DietReportGroupChartFragment.class.getSimpleName();

    private TextView progressLabel;

    private PieChart pieChart;

    private String screenName = "DietReportGroupChart";

    /**
     * Receives the seek bar position from 0 to 4. The labels call 0 today and 1 to 4 weeks ago.
     */
    public void loadNutrients(int daysAgo) {


        // The slice colors are gathered into one list, and their order here decides which color
        // each slice gets in turn.
        ArrayList<Integer> colors = new ArrayList<Integer>();

        for (int c : a.e)
            colors.add(c);
        for (int c : a.f)
            colors.add(c);
        for (int c : a.c)
            colors.add(c);
        for (int c : a.d)
            colors.add(c);
        for (int c : a.b)
            colors.add(c);
        for (int c : a.a)
            colors.add(c);

        colors.add(a.a());


        List<j_2> entries = new ArrayList<>();

        Map<String,Float> foodLogProteins = FoodLog.computeNutrientTotals(this.realm,w(),daysAgo);

        Log.i(TAG, String.valueOf(foodLogProteins));

        // Energy is removed from the totals so it is not drawn as a slice. If the key is absent,
        // calories is null.
        Float calories = foodLogProteins.remove("Energy");

        for (Map.Entry<String, Float> item : foodLogProteins.entrySet()) {
            entries.add(new j_2(item.getValue(), item.getKey()));
        }

        i_2 dataSet = new i_2(entries, J().getString(R.string.nutrients_consumed_group));
        dataSet.N(colors);
        dataSet.U(3);
        dataSet.T(5);

        c_2<b_2> data = new g_2(dataSet);
        data.q(11f);
        data.p(Color.BLACK);

        data.o(new e.f.b.a.d.b_2(this.pieChart));

        this.pieChart.setData(data);
        this.pieChart.invalidate();


        // The center text is shown only when slices remain. With no totals, the center text is
        // cleared.
        if (foodLogProteins.size() != 0) {
            // Center text
            this.pieChart.setCenterText(String.format("%.1f %s", calories,P(R.string.kcalories)));
            this.pieChart.setCenterTextSize(14f);
            this.pieChart.setCenterTextColor(Color.BLUE);
        } else {
            this.pieChart.setCenterText("");
        }

    }

    public DietReportGroupChartFragment() {
    }

    @Override
    public void G0() {
        super.G0();

        AppUtils.logScreenView(p(),this.screenName);

    }

    @Override
    public void l0(Bundle savedInstanceState) {
        super.l0(savedInstanceState);
        // Opened here and closed in q0. loadNutrients queries through it.
        this.realm = Realm.getDefaultInstance();

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only positions 0 to 4 are handled. Any other value leaves the label and the chart
        // unchanged.
        switch (seekBar.getProgress()) {
            case 0:
                this.progressLabel.setText(this.J().getString(R.string.today));
                loadNutrients(0);
                break;
            case 1:
                this.progressLabel.setText(String.format("%s %s", this.J().getString(R.string.persian_number_1), this.J().getString(R.string.week_ago)));
                loadNutrients(1);
                break;
            case 2:
                this.progressLabel.setText(String.format("%s %s", this.J().getString(R.string.persian_number_2), this.J().getString(R.string.week_ago)));
                loadNutrients(2);
                break;
            case 3:
                this.progressLabel.setText(String.format("%s %s", this.J().getString(R.string.persian_number_3), this.J().getString(R.string.week_ago)));
                loadNutrients(3);
                break;
            case 4:
                this.progressLabel.setText(String.format("%s %s", this.J().getString(R.string.persian_number_4), this.J().getString(R.string.week_ago)));
                loadNutrients(4);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AppUtils.logScreenView(p(),this.screenName);

        View rootView = inflater.inflate(R.layout.fragment_diet_report_group_chart, container, false);

        this.progressLabel = (TextView) rootView.findViewById(R.id.diet_report_group_chart_piechart_seekbar_label);

        this.pieChart = (PieChart) rootView.findViewById(R.id.diet_report_group_chart_piechart);


        SeekBar seekBar = (SeekBar) rootView.findViewById(R.id.diet_report_group_chart_piechart_seekbar);
        seekBar.setOnSeekBarChangeListener(this);

        // Slices show each nutrient's share of the total, not its raw amount.
        this.pieChart.setUsePercentValues(true);
        this.pieChart.j(null);

        this.pieChart.     setDrawHoleEnabled(true);
        // Radius values are percentages of the chart radius.
        this.pieChart.     setHoleRadius(35);


        this.pieChart.setTransparentCircleRadius(10f);

        this.pieChart.setRotationAngle(0);
        // enable rotation of the chart by touch
        this.pieChart.setRotationEnabled(true);

        this.pieChart.a(2000, 2000);

        this.pieChart.setEntryLabelColor(Color.BLACK);


        this.pieChart.getDescription().g(false);
        this.pieChart.getLegend().g(false);

        // The first load uses period 0. The label is set only after the seek bar moves.
        loadNutrients(0);

        return rootView;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }


    @Override
    public void q0() {
        super.q0();
        // Closes the instance opened in l0.
        this.realm.close();

    }

    @Override
    public void t0() {
        super.t0();
    }

}
