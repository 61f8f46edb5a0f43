package exams;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Labels each slice of the exam pie chart with its count of exams, as a whole number. An empty
 * slice gets no label, so no stray "0" is drawn on the edge of its neighbours.
 */
public class valueformatter implements ValueFormatter {

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        // This rounds to the nearest whole number: 2.6 gives "3", and 0.4 rounds to 0 and gets no
        // label.
        int count = Math.round(value);
        if (count == 0) {
            return "";
        }
        return String.valueOf(count);
    }
}
