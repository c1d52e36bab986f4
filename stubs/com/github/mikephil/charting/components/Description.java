/*
 * Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting): the description text a chart
 * writes in its bottom right corner while enabled.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {

    private final String text = "Description Label";

    public String getText() {
        return text;
    }
}
