// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, 2.x API), which no registry
// serves, written for this project: which value of a chart is highlighted.
package com.github.mikephil.charting.highlight;

/** Names a highlighted value by its x index and the index of its data set. */
public class Highlight {

    private final int xIndex;
    private final int dataSetIndex;

    public Highlight(int xIndex, int dataSetIndex) {
        this.xIndex = xIndex;
        this.dataSetIndex = dataSetIndex;
    }

    public int getXIndex() {
        return xIndex;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }

    @Override
    public String toString() {
        return "Highlight, xIndex: " + xIndex + ", dataSetIndex: " + dataSetIndex;
    }
}
