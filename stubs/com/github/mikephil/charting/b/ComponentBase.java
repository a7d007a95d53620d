// Stand-in for MPAndroidChart's ComponentBase: what every chart part has (shown or not, text color).
package com.github.mikephil.charting.b;

public abstract class ComponentBase {

    private boolean enabled = true;
    private int textColor;

    // setEnabled
    public void c(boolean enabled) {
        this.enabled = enabled;
    }

    // setTextColor
    public void d(int color) {
        textColor = color;
    }

}
