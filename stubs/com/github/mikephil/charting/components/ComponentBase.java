// Stand-in for MPAndroidChart's ComponentBase: what every chart part has (shown or not, text color).
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    private boolean enabled = true;
    private int textColor;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

}
