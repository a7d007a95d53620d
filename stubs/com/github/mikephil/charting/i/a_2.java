// Stand-in for MPAndroidChart's ColorTemplate (charting.i.a): ready-made color palettes.
package com.github.mikephil.charting.i;

import android.graphics.Color;

public class a_2 {

    // MATERIAL_COLORS
    public static final int[] a = {
            Color.rgb(46, 204, 113), Color.rgb(241, 196, 15),
            Color.rgb(231, 76, 60), Color.rgb(52, 152, 219)
    };

    // VORDIPLOM_COLORS
    public static final int[] d = {
            Color.rgb(192, 255, 140), Color.rgb(255, 247, 140), Color.rgb(255, 208, 140),
            Color.rgb(140, 234, 255), Color.rgb(255, 140, 157)
    };

    // getHoloBlue
    public static int a() {
        return Color.rgb(51, 181, 229);
    }
}
