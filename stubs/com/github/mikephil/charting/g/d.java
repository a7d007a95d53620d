// Stand-in for MPAndroidChart's OnChartValueSelectedListener (charting.g.d).
package com.github.mikephil.charting.g;

public interface d {

    // onValueSelected
    void a(com.github.mikephil.charting.c.i entry, com.github.mikephil.charting.e.c highlight);

    // onNothingSelected
    void a();
}
