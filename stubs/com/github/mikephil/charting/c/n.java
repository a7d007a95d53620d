// Stand-in for MPAndroidChart's PieData (charting.c.n): one pie data set.
package com.github.mikephil.charting.c;

public class n extends ChartData<o> {

    public n(o dataSet) {
        super(dataSet);
    }

}
