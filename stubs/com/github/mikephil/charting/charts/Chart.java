// Stand-in for MPAndroidChart's Chart: a view that keeps its data, description, legend,
// listener, highlights and animation; drawing is left empty.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Keeps its data, description, legend, highlights, offsets and animation settings but draws
 * nothing. The selection listener is stored and never called, and animateX and animateY only
 * record duration and easing and redraw, unlike the library, which animates the chart.
 */
public abstract class Chart<T extends ChartData<?>> extends View {

    private T data;
    private Description description = new Description();
    private final Legend legend = new Legend();
    private OnChartValueSelectedListener selectionListener;
    private Highlight[] highlighted;
    private float dragDecelerationFrictionCoef = 0.9f;
    private boolean highlightPerTap = true;
    private final float[] extraOffsets = new float[4];
    private int animationMillis;
    private Easing.EasingOption animationEasing;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    // null clears them
    public void highlightValues(Highlight[] highlights) {
        highlighted = highlights;
        invalidate();
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        dragDecelerationFrictionCoef = coef;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = left;
        extraOffsets[1] = top;
        extraOffsets[2] = right;
        extraOffsets[3] = bottom;
    }

    public void animateX(int durationMillis) {
        animationMillis = durationMillis;
        animationEasing = Easing.EasingOption.Linear;
        invalidate();
    }

    public void animateY(int durationMillis, Easing.EasingOption easing) {
        animationMillis = durationMillis;
        animationEasing = easing;
        invalidate();
    }

}
