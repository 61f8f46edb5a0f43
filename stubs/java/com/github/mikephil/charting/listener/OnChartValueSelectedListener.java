// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, 2.x API), which no registry
// serves, written for this project: the listener a chart tells which value was tapped.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/** Told when a tap on the chart selects a value, or selects nothing. */
public interface OnChartValueSelectedListener {

    /**
     * @param e            the tapped value
     * @param dataSetIndex the index of its data set
     * @param h            the highlight now shown for it
     */
    void onValueSelected(Entry e, int dataSetIndex, Highlight h);

    /** A tap selected nothing, or tapped the selected value again and so cleared it. */
    void onNothingSelected();
}
