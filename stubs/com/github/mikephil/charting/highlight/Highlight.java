// Stand-in for MPAndroidChart's Highlight: a selected value.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
