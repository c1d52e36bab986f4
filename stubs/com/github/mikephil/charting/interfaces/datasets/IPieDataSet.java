/*
 * Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting): what a pie chart reads from a
 * data set.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.PieEntry;

public interface IPieDataSet {

    String getLabel();

    int getEntryCount();

    PieEntry getEntryForIndex(int index);

    /** The colour of the entry at the index; the colours repeat when there are fewer of them. */
    int getColor(int index);

    /** Space left between slices, in dp. */
    float getSliceSpace();

    /** Room kept around the pie for a slice that moves out, in dp. */
    float getSelectionShift();
}
