// Stand-in for MPAndroidChart's PieDataSet (charting.c.o).
package com.github.mikephil.charting.c;

import java.util.List;

public class o extends DataSet<p> {

    private float sliceSpace;
    private float selectionShift;

    public o(List<p> entries, String label) {
        super(entries, label);
    }

    // setSliceSpace
    public void c(float space) {
        sliceSpace = space;
    }

    // setSelectionShift
    public void d(float shift) {
        selectionShift = shift;
    }

}
