/*
 * Stand-in for AChartEngine's SeriesSelection: the series of a chart that a touch picked.
 */
package org.achartengine.model;

/**
 * AChartEngine's version also gives the point index and values.
 */
public class SeriesSelection {
    private final int seriesIndex;

    public SeriesSelection(int seriesIndex) {
        this.seriesIndex = seriesIndex;
    }

    /** Index of the picked series in its dataset. */
    public int getSeriesIndex() {
        return seriesIndex;
    }
}
