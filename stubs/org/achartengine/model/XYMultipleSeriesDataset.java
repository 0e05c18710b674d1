// Stand-in for AChartEngine's XYMultipleSeriesDataset, written for this project from its callers (GraphFragment).
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** The series of a chart, in drawing order; series i is drawn with the renderer's series renderer i. */
public class XYMultipleSeriesDataset {
    private final List<XYSeries> series = new ArrayList<>();

    /** Adds a series. */
    public synchronized void a(XYSeries s) {
        series.add(s);
    }

    public synchronized int getSeriesCount() {
        return series.size();
    }

    public synchronized XYSeries getSeriesAt(int index) {
        return series.get(index);
    }
}
