/*
 * Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting): the entries of a pie chart with
 * their colours and slice spacing.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds entries, colours and spacing as given; the selection shift starts at 0, not at the
 * library's 18 dp.
 */
public class PieDataSet implements IPieDataSet {

    private final List<PieEntry> entries;
    private final String label;
    private List<Integer> colors = new ArrayList<>();
    private float sliceSpace;
    private float selectionShift;

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries == null ? new ArrayList<>() : entries;
        this.label = label;
        colors.add(ColorTemplate.getHoloBlue());
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    /**
     * Stored as given, while the library clamps it to 0 to 20 dp.
     */
    public void setSliceSpace(float spaceDp) {
        this.sliceSpace = spaceDp;
    }

    public void setSelectionShift(float shiftDp) {
        this.selectionShift = shiftDp;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    @Override
    public PieEntry getEntryForIndex(int index) {
        return entries.get(index);
    }

    @Override
    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    @Override
    public float getSliceSpace() {
        return sliceSpace;
    }

    @Override
    public float getSelectionShift() {
        return selectionShift;
    }
}
