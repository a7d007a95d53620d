// Stand-in for MPAndroidChart's LineDataSet (charting.c.k).
package com.github.mikephil.charting.c;

import java.util.Collections;
import java.util.List;

public class k extends DataSet<i> {

    private int circleColor;
    private int valueTextColor;

    public k(List<i> entries, String label) {
        super(entries, label);
    }

    // setColor: the line's one color
    public void c(int color) {
        a(Collections.singletonList(color));
    }

    // setCircleColor
    public void b(int color) {
        circleColor = color;
    }

    // setValueTextColor
    public void g(int color) {
        valueTextColor = color;
    }

}
