/*
 * Button that sets a font loaded from the app's assets in each of its three constructors.
 */
package com.evtavo.like_counter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button that uses the DancingScript font.
 */
public class RegularButton extends Button {

    public RegularButton(Context context) {
        super(context);
        applyFont();
    }

    public RegularButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public RegularButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    private void applyFont() {
        // Skipped in the layout editor preview, which then shows the default font. Each button
        // instance loads the font file again.
        if (!isInEditMode()) {
            Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/DancingScript-Regular.ttf");
            setTypeface(font);
        }
    }
}
