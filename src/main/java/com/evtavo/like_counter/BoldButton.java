/*
 * A Button that sets its typeface to the bundled DancingScript-Bold asset font in every
 * constructor, so instances created in code or inflated from layout XML all get it.
 */
package com.evtavo.like_counter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class BoldButton extends Button {


    public BoldButton(Context context) {
        super(context);
        applyFont();
    }

    public BoldButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public BoldButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    private void applyFont() {
        // isInEditMode is true inside the layout editor, where the font is not loaded and the
        // default typeface is shown.
        if (!isInEditMode()) {
            Typeface customBoldFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/DancingScript-Bold.ttf");
            setTypeface(customBoldFont);
        }
    }

}
