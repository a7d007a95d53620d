// Stand-in for MPAndroidChart's Entry (charting.c.i): one (x, y) point.
package com.github.mikephil.charting.c;

public class i {

    private final float x;
    private final float y;

    public i(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getY() {
        return y;
    }
}
