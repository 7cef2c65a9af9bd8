/*
 * Stand-in for AChartEngine's PointStyle: how a series of a line chart is drawn. POINT draws the
 * series as a line through its points; TRIANGLE draws a triangle at each point and no line.
 */
package org.achartengine.chart;

/**
 * AChartEngine also has other styles, such as CIRCLE and SQUARE.
 */
public enum PointStyle {
    POINT, TRIANGLE
}
