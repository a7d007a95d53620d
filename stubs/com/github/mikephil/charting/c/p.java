// Stand-in for MPAndroidChart's PieEntry (charting.c.p): a slice value with its label.
package com.github.mikephil.charting.c;

public class p extends i {

    private final String label;

    public p(float value, String label) {
        super(0f, value);
        this.label = label;
    }

    public float getValue() {
        return getY();
    }

}
