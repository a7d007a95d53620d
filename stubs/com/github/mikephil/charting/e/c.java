// Stand-in for MPAndroidChart's Highlight (charting.e.c): a selected value.
package com.github.mikephil.charting.e;

public class c {
}
