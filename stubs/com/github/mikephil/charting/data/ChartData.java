/*
 * Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting): the data sets of a chart and how
 * their values are written on it.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T> {

    protected final List<T> dataSets = new ArrayList<>();
    private float valueTextSize = 10f;
    private int valueTextColor = Color.BLACK;
    private ValueFormatter valueFormatter;

    public List<T> getDataSets() {
        return dataSets;
    }

    /** The size of the values written on the chart, in dp. */
    public void setValueTextSize(float sizeDp) {
        this.valueTextSize = sizeDp;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setValueTextColor(int color) {
        this.valueTextColor = color;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    /** The formatter given to setValueFormatter, or null. */
    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
