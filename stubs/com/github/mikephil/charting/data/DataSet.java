// Stand-in for MPAndroidChart's DataSet: the entries of one series, its label and colors.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {

    private final List<T> entries;
    private final String label;
    private final List<Integer> colors = new ArrayList<>();

    protected DataSet(List<T> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void setColors(List<Integer> newColors) {
        colors.clear();
        colors.addAll(newColors);
    }

    public List<T> getEntries() {
        return entries;
    }

}
