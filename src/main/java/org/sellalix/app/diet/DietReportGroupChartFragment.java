/*
 * Draws a pie chart of nutrient totals for a period picked with a seek bar, using the map from
 * FoodLog.computeNutrientTotals. Each seek bar position from 0 to 4 sets a label and a weeksAgo
 * value, and each change calls loadNutrients, which rebuilds the whole data set and redraws the
 * chart. The "Energy" total is taken out of the map before slices are built, so it appears as
 * center text in kilocalories rather than as a slice. The other totals become slices shown as
 * percentages. The Realm opened in onCreate backs every query, and progressLabel and pieChart are
 * set in onCreateView, so loadNutrients needs that method to have run first.
 */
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

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.ColorTemplate;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.sellalix.app.R;
import org.sellalix.app.model.FoodLog;
import org.sellalix.app.util.AppUtils;

public class DietReportGroupChartFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {

    private Realm realm;

    private static final String TAG = DietReportGroupChartFragment.class.getSimpleName();

    private TextView progressLabel;

    private PieChart pieChart;

    private String screenName = "DietReportGroupChart";

    /**
     * weeksAgo is passed unchanged to computeNutrientTotals.
     */
    public void loadNutrients(int weeksAgo) {


        // The palette joins several library templates plus holo blue; the data set reuses colors
        // in order when there are more slices than colors.
        ArrayList<Integer> colors = new ArrayList<Integer>();

        for (int c : ColorTemplate.VORDIPLOM_COLORS)
            colors.add(c);
        for (int c : ColorTemplate.MATERIAL_COLORS)
            colors.add(c);
        for (int c : ColorTemplate.PASTEL_COLORS)
            colors.add(c);
        for (int c : ColorTemplate.COLORFUL_COLORS)
            colors.add(c);
        for (int c : ColorTemplate.JOYFUL_COLORS)
            colors.add(c);
        for (int c : ColorTemplate.LIBERTY_COLORS)
            colors.add(c);

        colors.add(ColorTemplate.getHoloBlue());


        List<PieEntry> entries = new ArrayList<>();

        Map<String,Float> nutrientTotals = FoodLog.computeNutrientTotals(this.realm,getContext(),weeksAgo);

        Log.i(TAG, String.valueOf(nutrientTotals));

        // remove both returns the Energy value and keeps it from becoming a slice; calories is
        // null when the map has no Energy key.
        Float calories = nutrientTotals.remove("Energy");

        // Each remaining key becomes a slice label and its total becomes the slice value, in the
        // map's iteration order.
        for (Map.Entry<String, Float> item : nutrientTotals.entrySet()) {
            entries.add(new PieEntry(item.getValue(), item.getKey()));
        }

        PieDataSet dataSet = new PieDataSet(entries, getResources().getString(R.string.nutrients_consumed_group));
        dataSet.setColors(colors);
        dataSet.setSliceSpace(3);
        dataSet.setSelectionShift(5);

        PieData data = new PieData(dataSet);
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.BLACK);

        // Together with setUsePercentValues(true), each slice shows its share of the sum; totals
        // of 30 and 10 show as 75 % and 25 %.
        data.setValueFormatter(new com.github.mikephil.charting.formatter.PercentFormatter(this.pieChart));

        this.pieChart.setData(data);
        this.pieChart.invalidate();


        // The size is checked after Energy was removed, so a map holding only Energy, or nothing,
        // clears the center text. Otherwise the calories are shown to one decimal, so 1834.56
        // becomes "1834.6" followed by the kcal label.
        if (nutrientTotals.size() != 0) {
            // Center text
            this.pieChart.setCenterText(String.format("%.1f %s", calories,getString(R.string.kcalories)));
            this.pieChart.setCenterTextSize(14f);
            this.pieChart.setCenterTextColor(Color.BLUE);
        } else {
            this.pieChart.setCenterText("");
        }

    }

    public DietReportGroupChartFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();

        AppUtils.trackScreen(getActivity(),this.screenName);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened here and closed in onDestroy. loadNutrients queries through it.
        this.realm = Realm.getDefaultInstance();

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only positions 0 to 4 are handled, and any other progress value leaves the label and
        // chart as they were. Position 0 is labelled as today, and the others show a Persian
        // number resource followed by the week-ago text.
        switch (seekBar.getProgress()) {
            case 0:
                this.progressLabel.setText(this.getResources().getString(R.string.today));
                loadNutrients(0);
                break;
            case 1:
                this.progressLabel.setText(String.format("%s %s", this.getResources().getString(R.string.persian_number_1), this.getResources().getString(R.string.week_ago)));
                loadNutrients(1);
                break;
            case 2:
                this.progressLabel.setText(String.format("%s %s", this.getResources().getString(R.string.persian_number_2), this.getResources().getString(R.string.week_ago)));
                loadNutrients(2);
                break;
            case 3:
                this.progressLabel.setText(String.format("%s %s", this.getResources().getString(R.string.persian_number_3), this.getResources().getString(R.string.week_ago)));
                loadNutrients(3);
                break;
            case 4:
                this.progressLabel.setText(String.format("%s %s", this.getResources().getString(R.string.persian_number_4), this.getResources().getString(R.string.week_ago)));
                loadNutrients(4);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AppUtils.trackScreen(getActivity(),this.screenName);

        View rootView = inflater.inflate(R.layout.fragment_diet_report_group_chart, container, false);

        this.progressLabel = rootView.findViewById(R.id.diet_report_group_chart_piechart_seekbar_label);

        this.pieChart = rootView.findViewById(R.id.diet_report_group_chart_piechart);


        SeekBar seekBar = rootView.findViewById(R.id.diet_report_group_chart_piechart_seekbar);
        // The fragment itself receives the seek bar callbacks, and only progress changes reload
        // the chart.
        seekBar.setOnSeekBarChangeListener(this);

        this.pieChart.setUsePercentValues(true);
        this.pieChart.setCenterTextTypeface(null);

        this.pieChart.     setDrawHoleEnabled(true);
        // The chart library treats this radius as a percentage of the pie's radius.
        this.pieChart.     setHoleRadius(35);


        this.pieChart.setTransparentCircleRadius(10f);

        this.pieChart.setRotationAngle(0);
        // enable rotation of the chart by touch
        this.pieChart.setRotationEnabled(true);

        // Animates both axes over 2000 ms when the view is created.
        this.pieChart.animateXY(2000, 2000);

        this.pieChart.setEntryLabelColor(Color.BLACK);


        this.pieChart.getDescription().setEnabled(false);
        this.pieChart.getLegend().setEnabled(false);

        // Draws the weeksAgo 0 totals before any seek bar change happens.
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
    public void onDestroy() {
        super.onDestroy();
        // Closes the instance opened in onCreate.
        this.realm.close();

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
