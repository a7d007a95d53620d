// Stand-in for MPAndroidChart's Highlight (charting.e.c): a selected value.
package com.github.mikephil.charting.e;

public class c {

    private final float x;
    private final int dataSetIndex;

    public c(float x, int dataSetIndex) {
        this.x = x;
        this.dataSetIndex = dataSetIndex;
    }

    public float getX() {
        return x;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }
}
