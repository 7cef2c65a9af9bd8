/*
 * Stand-in for AChartEngine's XYMultipleSeriesDataset: the ordered list of series that one chart
 * draws.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {
    private final List<XYSeries> series = new ArrayList<>();

    public void addSeries(XYSeries s) {
        series.add(s);
    }

    public XYSeries getSeriesAt(int index) {
        return series.get(index);
    }

    public int getSeriesCount() {
        return series.size();
    }

    /** Removes every series. */
    public void clear() {
        series.clear();
    }
}
