/*
 * Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting): ready-made colour sets for chart
 * slices.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

    /** Cool blues and teals. */
    public static final int[] LIBERTY_COLORS = {
            0xFF1565C0, 0xFF42A5F5, 0xFF26A69A, 0xFF80CBC4, 0xFF00838F
    };

    /** Bright, warm colours. */
    public static final int[] JOYFUL_COLORS = {
            0xFFE91E63, 0xFFFF9800, 0xFFFFEB3B, 0xFF8BC34A, 0xFF00BCD4
    };

    /** Soft light colours. */
    public static final int[] PASTEL_COLORS = {
            0xFFB39DDB, 0xFFF8BBD0, 0xFFFFE0B2, 0xFFC8E6C9, 0xFFB3E5FC
    };

    /** Strong, far-apart colours. */
    public static final int[] COLORFUL_COLORS = {
            0xFFD32F2F, 0xFF388E3C, 0xFF1976D2, 0xFFFBC02D, 0xFF7B1FA2
    };

    /** Light green, yellow, orange, red and blue. */
    public static final int[] VORDIPLOM_COLORS = {
            0xFFC5E1A5, 0xFFFFF59D, 0xFFFFCC80, 0xFFEF9A9A, 0xFF90CAF9
    };

    /** Material design green, amber, red and blue. */
    public static final int[] MATERIAL_COLORS = {
            0xFF4CAF50, 0xFFFFC107, 0xFFF44336, 0xFF2196F3
    };

    /** Android's holo light blue. */
    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
