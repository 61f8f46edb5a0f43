// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, 2.x API), which no registry
// serves, written for this project: ready-made chart colours.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

/** Ready-made colours for charts. */
public class ColorTemplate {

    /** The Android "holo" blue, #33B5E5. */
    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
