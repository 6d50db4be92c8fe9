// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not served): keeps the chart's
// zoom/pan matrix, applied to every drawn point.
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.view.View;

public class ViewPortHandler {
    private final Matrix matrixTouch = new Matrix();

    public Matrix refresh(Matrix newMatrix, View chart, boolean invalidate) {
        matrixTouch.set(newMatrix);
        if (invalidate) chart.invalidate();
        return newMatrix;
    }

    public Matrix getMatrixTouch() {
        return matrixTouch;
    }
}
