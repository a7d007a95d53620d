// Stand-in for MPAndroidChart's Chart: a view that keeps its data, description, legend,
// listener, highlights and animation; drawing is left empty.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.c.ChartData;

public abstract class Chart<T extends ChartData<?>> extends View {

    private T data;
    private com.github.mikephil.charting.b.c description = new com.github.mikephil.charting.b.c();
    private final com.github.mikephil.charting.b.e legend = new com.github.mikephil.charting.b.e();
    private com.github.mikephil.charting.g.d selectionListener;
    private com.github.mikephil.charting.e.c[] highlighted;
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

    public com.github.mikephil.charting.b.c getDescription() {
        return description;
    }

    public void setDescription(com.github.mikephil.charting.b.c description) {
        this.description = description;
    }

    public com.github.mikephil.charting.b.e getLegend() {
        return legend;
    }

    public void setOnChartValueSelectedListener(com.github.mikephil.charting.g.d listener) {
        selectionListener = listener;
    }

    // highlightValues; null clears them
    public void a(com.github.mikephil.charting.e.c[] highlights) {
        highlighted = highlights;
        invalidate();
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        dragDecelerationFrictionCoef = coef;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    // setExtraOffsets(left, top, right, bottom)
    public void b(float left, float top, float right, float bottom) {
        extraOffsets[0] = left;
        extraOffsets[1] = top;
        extraOffsets[2] = right;
        extraOffsets[3] = bottom;
    }

    // animateX
    public void a(int durationMillis) {
        animationMillis = durationMillis;
        animationEasing = Easing.EasingOption.Linear;
        invalidate();
    }

    // animateY
    public void a(int durationMillis, Easing.EasingOption easing) {
        animationMillis = durationMillis;
        animationEasing = easing;
        invalidate();
    }

}
