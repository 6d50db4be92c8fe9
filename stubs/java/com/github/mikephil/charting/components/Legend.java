// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not served): one form and label
// per data set, in a row at the chosen edge.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    /**
     * The library also has CENTER.
     */
    public enum LegendVerticalAlignment { TOP, BOTTOM }

    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }

    /**
     * The library also has VERTICAL, and the chosen orientation is never read when drawing here.
     */
    public enum LegendOrientation { HORIZONTAL }

    /**
     * The library also has NONE, EMPTY and DEFAULT.
     */
    public enum LegendForm { SQUARE, CIRCLE, LINE }

    private LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.BOTTOM;
    private LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.LEFT;
    private LegendOrientation orientation = LegendOrientation.HORIZONTAL;
    private LegendForm form = LegendForm.SQUARE;
    private boolean drawInside;
    private float formSize = 8f;
    private float xEntrySpace = 6f;

    public LegendVerticalAlignment getVerticalAlignment() {
        return verticalAlignment;
    }

    public void setVerticalAlignment(LegendVerticalAlignment value) {
        verticalAlignment = value;
    }

    public LegendHorizontalAlignment getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment value) {
        horizontalAlignment = value;
    }

    public LegendOrientation getOrientation() {
        return orientation;
    }

    public void setOrientation(LegendOrientation value) {
        orientation = value;
    }

    public LegendForm getForm() {
        return form;
    }

    public void setForm(LegendForm value) {
        form = value;
    }

    public boolean isDrawInsideEnabled() {
        return drawInside;
    }

    public void setDrawInside(boolean value) {
        drawInside = value;
    }

    /** Size in dp. */
    public float getFormSize() {
        return formSize;
    }

    public void setFormSize(float value) {
        formSize = value;
    }

    /** Space between entries in dp. */
    public float getXEntrySpace() {
        return xEntrySpace;
    }

    public void setXEntrySpace(float value) {
        xEntrySpace = value;
    }
}
