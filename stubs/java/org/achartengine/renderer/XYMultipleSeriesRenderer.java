/*
 * Stand-in for AChartEngine's XYMultipleSeriesRenderer: the settings of a whole line chart (the
 * renderer of each series, axis ranges, margins, grid, labels, colours) that GraphicalView draws
 * with. Titles, the labels colour and the legend, zoom, pan and click settings are only kept: the
 * screens set no visible title (empty title, axis title size 0), show no legend, and zoom and pan
 * by setting the axis ranges themselves.
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer {
    private final List<XYSeriesRenderer> renderers = new ArrayList<>();

    private String chartTitle = "";
    private String xTitle = "";
    private String yTitle = "";
    private float axisTitleTextSize = 12;

    /**
     * Axis bounds that are never set stay 0 here; AChartEngine fits unset bounds to the data.
     */
    private double xAxisMin;
    private double xAxisMax;
    private double yAxisMin;
    private double yAxisMax;

    /** Top, left, bottom, right, in pixels. */
    private final int[] margins = {30, 130, 60, 30};
    private int marginsColor = Color.BLACK;
    private int axesColor = Color.LTGRAY;
    private int labelsColor = Color.LTGRAY;

    private boolean showGrid;
    private int gridColor = Color.DKGRAY;
    private int xLabels = 5;
    private int yLabels = 5;
    private float labelsTextSize = 10;
    private int xLabelsColor = Color.LTGRAY;
    private int yLabelsColor = Color.LTGRAY;
    private float yLabelsPadding;
    private Paint.Align xLabelsAlign = Paint.Align.CENTER;
    private Paint.Align yLabelsAlign = Paint.Align.RIGHT;
    private boolean showLegend = true;

    private boolean zoomXEnabled = true;
    private boolean zoomYEnabled = true;
    private double zoomInLimitX;
    private double zoomInLimitY;
    private boolean externalZoomEnabled;
    private float zoomRate = 1.5f;
    private double[] panLimits;
    private double[] zoomLimits;
    private boolean clickEnabled;
    private int selectableBuffer = 15;
    private boolean inScroll;

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public int getSeriesRendererCount() {
        return renderers.size();
    }

    public SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    public void setChartTitle(String chartTitle) {
        this.chartTitle = chartTitle;
    }

    public void setXTitle(String xTitle) {
        this.xTitle = xTitle;
    }

    public void setYTitle(String yTitle) {
        this.yTitle = yTitle;
    }

    public void setAxisTitleTextSize(float axisTitleTextSize) {
        this.axisTitleTextSize = axisTitleTextSize;
    }

    public double getXAxisMin() {
        return xAxisMin;
    }

    public void setXAxisMin(double xAxisMin) {
        this.xAxisMin = xAxisMin;
    }

    public double getXAxisMax() {
        return xAxisMax;
    }

    public void setXAxisMax(double xAxisMax) {
        this.xAxisMax = xAxisMax;
    }

    public double getYAxisMin() {
        return yAxisMin;
    }

    public void setYAxisMin(double yAxisMin) {
        this.yAxisMin = yAxisMin;
    }

    public double getYAxisMax() {
        return yAxisMax;
    }

    public void setYAxisMax(double yAxisMax) {
        this.yAxisMax = yAxisMax;
    }

    /** Top, left, bottom, right margins around the plot area, in pixels. */
    public int[] getMargins() {
        return margins;
    }

    public void setMarginsColor(int marginsColor) {
        this.marginsColor = marginsColor;
    }

    public int getMarginsColor() {
        return marginsColor;
    }

    public void setAxesColor(int axesColor) {
        this.axesColor = axesColor;
    }

    public int getAxesColor() {
        return axesColor;
    }

    public void setLabelsColor(int labelsColor) {
        this.labelsColor = labelsColor;
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    public boolean isShowGrid() {
        return showGrid;
    }

    public void setGridColor(int gridColor) {
        this.gridColor = gridColor;
    }

    public int getGridColor() {
        return gridColor;
    }

    /** About how many labels the X axis gets. */
    public void setXLabels(int xLabels) {
        this.xLabels = xLabels;
    }

    public int getXLabels() {
        return xLabels;
    }

    /** About how many labels the Y axis gets. */
    public void setYLabels(int yLabels) {
        this.yLabels = yLabels;
    }

    public int getYLabels() {
        return yLabels;
    }

    public void setLabelsTextSize(float labelsTextSize) {
        this.labelsTextSize = labelsTextSize;
    }

    public float getLabelsTextSize() {
        return labelsTextSize;
    }

    public void setXLabelsColor(int xLabelsColor) {
        this.xLabelsColor = xLabelsColor;
    }

    public int getXLabelsColor() {
        return xLabelsColor;
    }

    /** The chart has one Y scale; the code only passes scale 0. */
    public void setYLabelsColor(int scale, int yLabelsColor) {
        this.yLabelsColor = yLabelsColor;
    }

    public int getYLabelsColor() {
        return yLabelsColor;
    }

    /** Gap in pixels between the Y labels and the plot area. */
    public void setYLabelsPadding(float yLabelsPadding) {
        this.yLabelsPadding = yLabelsPadding;
    }

    public float getYLabelsPadding() {
        return yLabelsPadding;
    }

    public void setXLabelsAlign(Paint.Align xLabelsAlign) {
        this.xLabelsAlign = xLabelsAlign;
    }

    public Paint.Align getXLabelsAlign() {
        return xLabelsAlign;
    }

    public void setYLabelsAlign(Paint.Align yLabelsAlign) {
        this.yLabelsAlign = yLabelsAlign;
    }

    public Paint.Align getYLabelsAlign() {
        return yLabelsAlign;
    }

    public void setShowLegend(boolean showLegend) {
        this.showLegend = showLegend;
    }

    public void setZoomEnabled(boolean zoomXEnabled, boolean zoomYEnabled) {
        this.zoomXEnabled = zoomXEnabled;
        this.zoomYEnabled = zoomYEnabled;
    }

    public void setZoomInLimitX(double zoomInLimitX) {
        this.zoomInLimitX = zoomInLimitX;
    }

    public void setZoomInLimitY(double zoomInLimitY) {
        this.zoomInLimitY = zoomInLimitY;
    }

    public void setExternalZoomEnabled(boolean externalZoomEnabled) {
        this.externalZoomEnabled = externalZoomEnabled;
    }

    public void setZoomRate(float zoomRate) {
        this.zoomRate = zoomRate;
    }

    /** Min x, max x, min y, max y that panning may reach. */
    public void setPanLimits(double[] panLimits) {
        this.panLimits = panLimits;
    }

    /** Min x, max x, min y, max y that zooming may reach. */
    public void setZoomLimits(double[] zoomLimits) {
        this.zoomLimits = zoomLimits;
    }

    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

    /** How far in pixels from a point a touch may be and still pick it. */
    public void setSelectableBuffer(int selectableBuffer) {
        this.selectableBuffer = selectableBuffer;
    }

    public int getSelectableBuffer() {
        return selectableBuffer;
    }

    public void setInScroll(boolean inScroll) {
        this.inScroll = inScroll;
    }
}
