// Stand-in for MPAndroidChart's IValueFormatter (charting.d.g): writes a data value as text.
package com.github.mikephil.charting.d;

public abstract class g {

    // getFormattedValue
    public abstract String a(float value, com.github.mikephil.charting.c.i entry, int dataSetIndex,
                             com.github.mikephil.charting.i.j viewPortHandler);
}
