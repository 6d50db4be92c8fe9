// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not served). Without a set
// minimum/maximum the range is the data's, widened by spaceBottom/spaceTop percent.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum YAxisLabelPosition { OUTSIDE_CHART, INSIDE_CHART }

    private YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;
    private float spaceTop = 10f;
    private final float spaceBottom = 10f;
    private int zeroLineColor = 0xFF808080;
    private float zeroLineWidth = 1f;

    public YAxisLabelPosition getPosition() {
        return position;
    }

    public void setPosition(YAxisLabelPosition position) {
        this.position = position;
    }

    /** Percent of the data range left free above the highest value. */
    public float getSpaceTop() {
        return spaceTop;
    }

    public void setSpaceTop(float percent) {
        spaceTop = percent;
    }

    public float getSpaceBottom() {
        return spaceBottom;
    }

    /** The zero line is drawn only once turned on, which no caller does; its colour and width are kept. */
    public void setZeroLineColor(int color) {
        zeroLineColor = color;
    }

    public float getZeroLineWidth() {
        return zeroLineWidth;
    }

    public void setZeroLineWidth(float width) {
        zeroLineWidth = width;
    }

    /** Deprecated in the library: true fixes the minimum at 0, false lets it follow the data again. */
    public void setStartAtZero(boolean startAtZero) {
        if (startAtZero) setAxisMinimum(0f);
        else resetAxisMinimum();
    }
}
