/*
 * Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting): the legend a chart draws along
 * its bottom while enabled, a colour square and the label of each entry.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
