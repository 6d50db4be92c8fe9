// Stand-in for AChartEngine (org.achartengine, not served): an XYSeries whose x values are times in ms.
package org.achartengine.model;

import java.util.Date;

public class TimeSeries extends XYSeries {
    public TimeSeries(String title) {
        super(title);
    }

    public synchronized void add(Date x, double y) {
        add(x.getTime(), y);
    }
}
