// Stand-in for MPAndroidChart's XAxis (charting.b.h).
package com.github.mikephil.charting.b;

public class h extends a_2 {
}
