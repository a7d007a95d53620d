// Stand-in for MPAndroidChart's AxisBase (charting.b.a): what the x and y axes share.
package com.github.mikephil.charting.b;

import com.github.mikephil.charting.d.d;

public abstract class a_2 extends ComponentBase {

    private boolean drawGridLines = true;
    private boolean drawLabels = true;
    private float granularity = 1f;
    private d valueFormatter;
    private int axisLineColor;
    private float axisMaximum = Float.NaN;
    private int labelCount = 6;
    private boolean forceLabels;

    // setDrawGridLines
    public void a(boolean draw) {
        drawGridLines = draw;
    }

    // setDrawLabels
    public void b(boolean draw) {
        drawLabels = draw;
    }

    // setGranularity
    public void a(float granularity) {
        this.granularity = granularity;
    }

    // setValueFormatter
    public void a(d formatter) {
        valueFormatter = formatter;
    }

    // setAxisLineColor
    public void a(int color) {
        axisLineColor = color;
    }

    // setAxisMaximum
    public void c(float max) {
        axisMaximum = max;
    }

    // setLabelCount
    public void a(int count, boolean force) {
        labelCount = count;
        forceLabels = force;
    }

}
