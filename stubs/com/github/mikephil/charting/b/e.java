// Stand-in for MPAndroidChart's Legend (charting.b.e).
package com.github.mikephil.charting.b;

public class e extends ComponentBase {

    // LegendVerticalAlignment
    public enum f { TOP, CENTER, BOTTOM }

    // LegendHorizontalAlignment
    public enum c { LEFT, CENTER, RIGHT }

    // LegendOrientation
    public enum d { HORIZONTAL, VERTICAL }

    private f verticalAlignment = f.BOTTOM;
    private c horizontalAlignment = c.LEFT;
    private d orientation = d.HORIZONTAL;
    private boolean drawInside;

    public void a(f alignment) {
        verticalAlignment = alignment;
    }

    public void a(c alignment) {
        horizontalAlignment = alignment;
    }

    public void a(d orientation) {
        this.orientation = orientation;
    }

    // setDrawInside
    public void a(boolean inside) {
        drawInside = inside;
    }

}
