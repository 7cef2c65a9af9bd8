/*
 * Stand-in for AChartEngine's XYSeriesRenderer: how one series of a line chart is drawn (line
 * width, point style, filled points) and how its annotations are written.
 */
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer extends SimpleSeriesRenderer {
    private float lineWidth = 1;
    private PointStyle pointStyle = PointStyle.POINT;
    private boolean fillPoints;
    private int annotationsColor = Color.LTGRAY;
    private float annotationsTextSize = 10;

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setPointStyle(PointStyle pointStyle) {
        this.pointStyle = pointStyle;
    }

    public PointStyle getPointStyle() {
        return pointStyle;
    }

    public void setFillPoints(boolean fillPoints) {
        this.fillPoints = fillPoints;
    }

    public boolean isFillPoints() {
        return fillPoints;
    }

    public void setAnnotationsColor(int annotationsColor) {
        this.annotationsColor = annotationsColor;
    }

    public int getAnnotationsColor() {
        return annotationsColor;
    }

    public void setAnnotationsTextSize(float annotationsTextSize) {
        this.annotationsTextSize = annotationsTextSize;
    }

    public float getAnnotationsTextSize() {
        return annotationsTextSize;
    }
}
