// Stand-in for MPAndroidChart's IAxisValueFormatter (charting.d.d).
package com.github.mikephil.charting.d;

public interface d {

    // getDecimalDigits
    int a();

    // getFormattedValue
    String a(float value, com.github.mikephil.charting.b.a_2 axis);
}
