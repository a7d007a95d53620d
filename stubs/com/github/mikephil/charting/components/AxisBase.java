// Stand-in for MPAndroidChart's AxisBase: what the x and y axes share.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {

    private boolean drawGridLines = true;
    private boolean drawLabels = true;
    private float granularity = 1f;
    private IAxisValueFormatter valueFormatter;
    private int axisLineColor;
    private float axisMaximum = Float.NaN;
    private int labelCount = 6;
    private boolean forceLabels;

    public void setDrawGridLines(boolean draw) {
        drawGridLines = draw;
    }

    public void setDrawLabels(boolean draw) {
        drawLabels = draw;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    /**
     * Keeps count as given, whereas MPAndroidChart clamps the label count to between 2 and 25.
     */
    public void setLabelCount(int count, boolean force) {
        labelCount = count;
        forceLabels = force;
    }

}
