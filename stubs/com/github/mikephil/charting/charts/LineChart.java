// Stand-in for MPAndroidChart's LineChart: keeps its line data and its x, left and right axes.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.b.h;
import com.github.mikephil.charting.b.i;
import com.github.mikephil.charting.c.j;

public class LineChart extends Chart<j> {

    private final h xAxis = new h();
    private final i leftAxis = new i(i.a_2.LEFT);
    private final i rightAxis = new i(i.a_2.RIGHT);

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public h getXAxis() {
        return xAxis;
    }

    public i getAxisRight() {
        return rightAxis;
    }

    // getAxis(AxisDependency)
    public i b(i.a_2 side) {
        return side == i.a_2.LEFT ? leftAxis : rightAxis;
    }
}
