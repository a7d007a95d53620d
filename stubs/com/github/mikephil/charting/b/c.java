// Stand-in for MPAndroidChart's Description (charting.b.c): the chart's description label.
package com.github.mikephil.charting.b;

public class c extends ComponentBase {
}
