// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, 2.x API), which no registry
// serves, written for this project: the values of a pie chart with their colours and formatting.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

/** The values of a pie chart, one per slice, with the slices' colours and the values' format. */
public class PieDataSet {

    private static final int DEFAULT_COLOR = Color.rgb(140, 234, 255);

    private final List<Entry> yVals;
    private final String label;
    private List<Integer> colors = new ArrayList<>();
    private float selectionShift = 18f;
    private ValueFormatter valueFormatter;

    public PieDataSet(List<Entry> yVals, String label) {
        this.yVals = yVals == null ? new ArrayList<Entry>() : yVals;
        this.label = label;
        colors.add(DEFAULT_COLOR);
    }

    /** The slice colours, in slice order; they repeat if there are more slices than colours. */
    public void setColors(List<Integer> colors) {
        // A null or empty list keeps the colours set before; the library takes any list as given.
        if (colors != null && !colors.isEmpty()) {
            this.colors = colors;
        }
    }

    /** How far, in dp, a highlighted slice reaches out beyond the others. */
    public void setSelectionShift(float shift) {
        selectionShift = shift;
    }

    /** Formats the values drawn on the slices. */
    public void setValueFormatter(ValueFormatter f) {
        valueFormatter = f;
    }

    public String getLabel() {
        return label;
    }

    public int getEntryCount() {
        return yVals.size();
    }

    public Entry getEntryForIndex(int index) {
        return yVals.get(index);
    }

    /** The colour of slice {@code index}. */
    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    /** In dp. */
    public float getSelectionShift() {
        return selectionShift;
    }

    /** The formatter set, or null for the chart's default. */
    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
