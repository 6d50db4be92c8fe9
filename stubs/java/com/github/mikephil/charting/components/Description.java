// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not served): the text drawn at
// the chart's bottom right while enabled.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    public String getText() {
        return "Description Label";
    }
}
