// Stand-in for MPAndroidChart's ChartData: the data sets a chart shows and how values are written.
package com.github.mikephil.charting.c;

import com.github.mikephil.charting.d.g;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<S extends DataSet<?>> {

    private final List<S> dataSets = new ArrayList<>();
    private g valueFormatter;
    private float valueTextSize;
    private int valueTextColor;

    protected ChartData(S dataSet) {
        dataSets.add(dataSet);
    }

    // setValueFormatter
    public void a(g formatter) {
        valueFormatter = formatter;
    }

    // setValueTextSize
    public void a(float size) {
        valueTextSize = size;
    }

    // setValueTextColor
    public void b(int color) {
        valueTextColor = color;
    }

    public S getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

}
