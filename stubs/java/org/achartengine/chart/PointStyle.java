// Stand-in for AChartEngine (org.achartengine, not served).
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE
}
