/*
 * Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting): turns a chart value into the text
 * written on the chart.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.PieEntry;

public abstract class ValueFormatter {

    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }

    /** The text written on a pie slice; value is a percentage when the chart uses percent values. */
    public String getPieLabel(float value, PieEntry pieEntry) {
        return getFormattedValue(value);
    }
}
