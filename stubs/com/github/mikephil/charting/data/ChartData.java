// Stand-in for MPAndroidChart's ChartData: the data sets a chart shows and how values are written.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<S extends DataSet<?>> {

    private final List<S> dataSets = new ArrayList<>();
    private ValueFormatter valueFormatter;
    private float valueTextSize;
    private int valueTextColor;

    protected ChartData(S dataSet) {
        dataSets.add(dataSet);
    }

    /**
     * Kept here only, whereas MPAndroidChart's ChartData passes these settings on to every data
     * set.
     */
    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public S getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

}
