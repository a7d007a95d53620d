// Stand-in for MPAndroidChart's ViewPortHandler (charting.i.j); holds nothing here.
package com.github.mikephil.charting.i;

public class j {
}
