/*
 * Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting): the data of a pie chart, one data
 * set.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

public class PieData extends ChartData<IPieDataSet> {

    public PieData(IPieDataSet dataSet) {
        dataSets.add(dataSet);
    }

    public IPieDataSet getDataSet() {
        return dataSets.get(0);
    }

    /** The sum of the entries' values. */
    public float getYValueSum() {
        IPieDataSet set = getDataSet();
        float sum = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            sum += set.getEntryForIndex(i).getValue();
        }
        return sum;
    }
}
