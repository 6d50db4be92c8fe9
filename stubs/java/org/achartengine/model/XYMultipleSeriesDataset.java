// Stand-in for AChartEngine (org.achartengine, not served).
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * This can only add, count and index series, whereas AChartEngine's dataset can also remove and
 * clear them.
 */
public class XYMultipleSeriesDataset {
    private final List<XYSeries> series = new ArrayList<>();

    public synchronized void addSeries(XYSeries s) {
        series.add(s);
    }

    public synchronized int getSeriesCount() {
        return series.size();
    }

    public synchronized XYSeries getSeriesAt(int index) {
        return series.get(index);
    }
}
