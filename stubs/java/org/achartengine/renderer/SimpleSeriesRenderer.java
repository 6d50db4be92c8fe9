// Stand-in for AChartEngine (org.achartengine, not served): how one series is drawn.
package org.achartengine.renderer;

import android.graphics.Color;

/**
 * Holds the colour and value-text settings of one series, which XYChart reads for the values and
 * the legend swatches.
 */
public class SimpleSeriesRenderer {
    private int color = Color.BLUE;
    private boolean displayChartValues;
    private float chartValuesSpacing = 5f;
    private float chartValuesTextSize = 10f;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isDisplayChartValues() {
        return displayChartValues;
    }

    public void setDisplayChartValues(boolean display) {
        displayChartValues = display;
    }

    /** Pixels between a point and its value text. */
    public float getChartValuesSpacing() {
        return chartValuesSpacing;
    }

    public void setChartValuesSpacing(float spacing) {
        chartValuesSpacing = spacing;
    }

    public float getChartValuesTextSize() {
        return chartValuesTextSize;
    }

    public void setChartValuesTextSize(float size) {
        chartValuesTextSize = size;
    }
}
