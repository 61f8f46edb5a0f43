// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, 2.x API), which no registry
// serves, written for this project: one value of a chart, with the x index it stands at.
package com.github.mikephil.charting.data;

/** One value of a chart; its x index is its place among the chart's x labels (a pie's slice). */
public class Entry {

    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    /** The value. */
    public float getVal() {
        return val;
    }

    /** The index of the x label (for a pie chart, the slice) this value belongs to. */
    public int getXIndex() {
        return xIndex;
    }
}
