// Stand-in for MPAndroidChart's LineDataSet.
package com.github.mikephil.charting.data;

import java.util.Collections;
import java.util.List;

public class LineDataSet extends DataSet<Entry> {

    private int circleColor;
    private int valueTextColor;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    // The line's one color
    public void setColor(int color) {
        setColors(Collections.singletonList(color));
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

}
