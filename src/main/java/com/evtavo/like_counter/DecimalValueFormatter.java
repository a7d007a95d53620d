package com.evtavo.like_counter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

/**
 * Ignores the entry, index and viewport, so every chart value is shown only through the given
 * DecimalFormat, whose pattern sets decimals and grouping.
 */
public class DecimalValueFormatter extends ValueFormatter {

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
    public String getFormattedValue(float v, Entry entry, int i, ViewPortHandler viewPortHandler) {
        return formatter.format(v);
    }
}
