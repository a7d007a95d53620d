// Stand-in for MPAndroidChart's LineChart: keeps its line data and its x, left and right axes.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;

public class LineChart extends Chart<LineData> {

    private final XAxis xAxis = new XAxis();
    /**
     * The left axis is reachable only through getAxis(LEFT), since this stub has no getAxisLeft,
     * unlike MPAndroidChart.
     */
    private final YAxis leftAxis = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis rightAxis = new YAxis(YAxis.AxisDependency.RIGHT);

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisRight() {
        return rightAxis;
    }

    public YAxis getAxis(YAxis.AxisDependency side) {
        return side == YAxis.AxisDependency.LEFT ? leftAxis : rightAxis;
    }
}
