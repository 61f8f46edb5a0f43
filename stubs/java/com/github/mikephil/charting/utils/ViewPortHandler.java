// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, 2.x API), which no registry
// serves, written for this project: the chart's size and the area its content is drawn in.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/** The size of a chart view and the rectangle, inside its offsets, where the chart is drawn. */
public class ViewPortHandler {

    private final RectF contentRect = new RectF();
    private float chartWidth;
    private float chartHeight;

    /** Sets the size of the chart view, in pixels; the content first fills it all. */
    public void setChartDimens(float width, float height) {
        chartWidth = width;
        chartHeight = height;
        // Drops any earlier offsets; the library keeps them when the chart size changes.
        contentRect.set(0f, 0f, width, height);
    }

    /** Shrinks the content area by the given offsets from each side of the chart, in pixels. */
    public void restrainViewPort(float offsetLeft, float offsetTop, float offsetRight, float offsetBottom) {
        contentRect.set(offsetLeft, offsetTop, chartWidth - offsetRight, chartHeight - offsetBottom);
    }

    /** The area the chart content is drawn in. */
    public RectF getContentRect() {
        return contentRect;
    }
}
