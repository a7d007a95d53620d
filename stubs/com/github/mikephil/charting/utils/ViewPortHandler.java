// Stand-in for MPAndroidChart's ViewPortHandler; holds nothing here.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
