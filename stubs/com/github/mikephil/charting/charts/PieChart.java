// Stand-in for MPAndroidChart's PieChart: keeps its pie data, hole and center text.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;

public class PieChart extends Chart<PieData> {

    /**
     * Apart from the center text, this stub only stores these settings and nothing reads them,
     * whereas MPAndroidChart draws the chart with them.
     */
    private boolean usePercentValues;
    private boolean drawHole = true;
    private int holeColor;
    private float holeRadius = 50f;
    private int transparentCircleColor;
    private int transparentCircleAlpha = 100;
    private float transparentCircleRadius = 55f;
    private CharSequence centerText = "";
    private float centerTextSize = 12f;
    private boolean drawCenterText = true;
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
        invalidate();
    }

    public void setCenterTextSize(float size) {
        centerTextSize = size;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    /**
     * This stub stores the angle as given, whereas MPAndroidChart also normalizes it into the 0 to
     * 360 degree range.
     */
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public CharSequence getCenterText() {
        return centerText;
    }

}
