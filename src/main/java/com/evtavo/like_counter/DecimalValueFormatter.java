package com.evtavo.like_counter;

import java.text.DecimalFormat;

public class DecimalValueFormatter extends com.github.mikephil.charting.d.g {

    /** decimalformat for formatting */
    protected DecimalFormat formatter;

    /**
     * Constructor.
     *
     * @param formatter the DecimalFormat object used for formatting
     *                  the values in the chart
     */
    public DecimalValueFormatter(DecimalFormat formatter) {
        this.formatter = formatter;
    }

    @Override
    public String a(float v, com.github.mikephil.charting.c.i entry, int i, com.github.mikephil.charting.i.j viewPortHandler) {
        return formatter.format(v);
    }
}
