// Stand-in for MPAndroidChart's IAxisValueFormatter.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {

    int getDecimalDigits();

    String getFormattedValue(float value, AxisBase axis);
}
