// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, 2.x API), which no registry
// serves, written for this project: the chart's legend and where it goes.
package com.github.mikephil.charting.components;

/**
 * The legend of a chart: a coloured square and a label per slice, then the data set's label.
 * Sizes are in dp.
 */
public class Legend {

    /** Where the legend is drawn. */
    public enum LegendPosition {
        /** In a row under the chart, from the left (the default). */
        BELOW_CHART_LEFT,
        /** In a column right of the chart, from the top. */
        RIGHT_OF_CHART
    }

    private LegendPosition position = LegendPosition.BELOW_CHART_LEFT;
    private float xEntrySpace = 6f;
    private float yEntrySpace = 0f;
    private float xOffset = 5f;
    private float yOffset = 3f;
    private float textSize = 10f;

    public void setPosition(LegendPosition position) {
        this.position = position == null ? LegendPosition.BELOW_CHART_LEFT : position;
    }

    /** The space between entries side by side. */
    public void setXEntrySpace(float space) {
        xEntrySpace = space;
    }

    /** The space between entries one above the other. */
    public void setYEntrySpace(float space) {
        yEntrySpace = space;
    }

    /** The distance of the legend from the top or bottom edge. */
    public void setYOffset(float offset) {
        yOffset = offset;
    }

    /** The label size, between 6 and 24 dp. */
    public void setTextSize(float size) {
        // Kept in dp, as are the entry spaces and offsets; the library stores each converted to
        // pixels.
        textSize = Math.max(6f, Math.min(24f, size));
    }

    public LegendPosition getPosition() {
        return position;
    }

    public float getXEntrySpace() {
        return xEntrySpace;
    }

    public float getYEntrySpace() {
        return yEntrySpace;
    }

    /** The distance of the legend from the left or right edge. */
    public float getXOffset() {
        return xOffset;
    }

    public float getYOffset() {
        return yOffset;
    }

    public float getTextSize() {
        return textSize;
    }
}
