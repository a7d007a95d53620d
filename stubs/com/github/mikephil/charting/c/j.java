// Stand-in for MPAndroidChart's LineData (charting.c.j).
package com.github.mikephil.charting.c;

public class j extends ChartData<k> {

    public j(k dataSet) {
        super(dataSet);
    }
}
