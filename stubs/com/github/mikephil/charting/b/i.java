// Stand-in for MPAndroidChart's YAxis (charting.b.i), on the left or the right side.
package com.github.mikephil.charting.b;

public class i extends com.github.mikephil.charting.b.a_2 {

    // AxisDependency
    public enum a_2 { LEFT, RIGHT }

    private final a_2 side;

    public i(a_2 side) {
        this.side = side;
    }

}
