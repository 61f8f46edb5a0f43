// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, 2.x API), which no registry
// serves, written for this project: which value of a chart is highlighted.
package com.github.mikephil.charting.highlight;

/** Names a highlighted value by its x index; the index of its data set is taken but not kept. */
public class Highlight {

    private final int xIndex;

    public Highlight(int xIndex, int dataSetIndex) {
        this.xIndex = xIndex;
    }

    public int getXIndex() {
        return xIndex;
    }
}
