// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, 2.x API), which no registry
// serves, written for this project: the interface that turns a chart value into the text drawn for it.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Turns a value into the label the chart draws for it. */
public interface ValueFormatter {

    /**
     * @param value           the value to show
     * @param entry           the entry it belongs to
     * @param dataSetIndex    the index of the entry's data set
     * @param viewPortHandler the chart's size and content area
     * @return the text to draw; an empty string draws nothing
     */
    String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler);
}
