/*
 * Stand-in for AChartEngine's GraphicalView: a View that draws a line chart of an
 * XYMultipleSeriesDataset with an XYMultipleSeriesRenderer (inside the renderer's margins and
 * current axis ranges), and tells which point of which series lies nearest the last touch.
 * Touches are only recorded: listeners set on the view work as on any View.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Locale;

public class GraphicalView extends View {
    /** Half the width of a triangle point, in pixels. */
    private static final float POINT_SIZE = 12;

    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path triangle = new Path();
    private float[] lines = new float[0];

    private boolean touched;
    private float touchX;
    private float touchY;

    public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
    }

    /** Redraws the chart from the dataset and renderer as they are now; any thread may call it. */
    public void repaint() {
        postInvalidate();
    }

    /**
     * The point nearest the last touch, within the renderer's selectable buffer, among the points
     * drawn inside the current axis ranges; null when there is none.
     */
    public SeriesSelection getCurrentSeriesAndPoint() {
        if (!touched) {
            return null;
        }
        SeriesSelection nearest = null;
        double best = renderer.getSelectableBuffer();
        for (int s = 0; s < drawnSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                double x = series.getX(i);
                double y = series.getY(i);
                if (x < renderer.getXAxisMin() || x > renderer.getXAxisMax()
                        || y < renderer.getYAxisMin() || y > renderer.getYAxisMax()) {
                    continue;
                }
                double distance = Math.hypot(toScreenX(x) - touchX, toScreenY(y) - touchY);
                if (distance < best || (nearest == null && distance == best)) {
                    best = distance;
                    nearest = new SeriesSelection(s);
                }
            }
        }
        return nearest;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        touched = true;
        touchX = event.getX();
        touchY = event.getY();
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] margins = renderer.getMargins();
        float left = margins[1];
        float top = margins[0];
        float right = getWidth() - margins[3];
        float bottom = getHeight() - margins[2];

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(renderer.getMarginsColor());
        canvas.drawRect(0, 0, getWidth(), top, paint);
        canvas.drawRect(0, bottom, getWidth(), getHeight(), paint);
        canvas.drawRect(0, top, left, bottom, paint);
        canvas.drawRect(right, top, getWidth(), bottom, paint);

        double xStep = labelStep(renderer.getXAxisMin(), renderer.getXAxisMax(), renderer.getXLabels());
        double yStep = labelStep(renderer.getYAxisMin(), renderer.getYAxisMax(), renderer.getYLabels());

        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        if (renderer.isShowGrid()) {
            paint.setColor(renderer.getGridColor());
            paint.setStrokeWidth(1);
            for (double x : labelValues(renderer.getXAxisMin(), renderer.getXAxisMax(), xStep)) {
                canvas.drawLine(toScreenX(x), top, toScreenX(x), bottom, paint);
            }
            for (double y : labelValues(renderer.getYAxisMin(), renderer.getYAxisMax(), yStep)) {
                canvas.drawLine(left, toScreenY(y), right, toScreenY(y), paint);
            }
        }
        for (int s = 0; s < drawnSeriesCount(); s++) {
            drawSeries(canvas, dataset.getSeriesAt(s), (XYSeriesRenderer) renderer.getSeriesRendererAt(s));
        }
        canvas.restore();

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(renderer.getAxesColor());
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(renderer.getLabelsTextSize());
        paint.setColor(renderer.getXLabelsColor());
        paint.setTextAlign(renderer.getXLabelsAlign());
        for (double x : labelValues(renderer.getXAxisMin(), renderer.getXAxisMax(), xStep)) {
            canvas.drawText(labelText(x, xStep), toScreenX(x), bottom + renderer.getLabelsTextSize(), paint);
        }
        paint.setColor(renderer.getYLabelsColor());
        paint.setTextAlign(renderer.getYLabelsAlign());
        for (double y : labelValues(renderer.getYAxisMin(), renderer.getYAxisMax(), yStep)) {
            canvas.drawText(labelText(y, yStep), left - renderer.getYLabelsPadding(),
                    toScreenY(y) + renderer.getLabelsTextSize() / 3, paint);
        }
    }

    /**
     * A TRIANGLE series is drawn as a triangle at each point; any other series as a line through
     * its points in order. Then the series' annotations are written at their positions.
     */
    private void drawSeries(Canvas canvas, XYSeries series, XYSeriesRenderer seriesRenderer) {
        int count = series.getItemCount();
        paint.setColor(seriesRenderer.getColor());
        paint.setStrokeWidth(seriesRenderer.getLineWidth());
        if (seriesRenderer.getPointStyle() == PointStyle.TRIANGLE) {
            paint.setStyle(seriesRenderer.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
            for (int i = 0; i < count; i++) {
                float x = toScreenX(series.getX(i));
                float y = toScreenY(series.getY(i));
                triangle.reset();
                triangle.moveTo(x, y - POINT_SIZE);
                triangle.lineTo(x + POINT_SIZE, y + POINT_SIZE);
                triangle.lineTo(x - POINT_SIZE, y + POINT_SIZE);
                triangle.close();
                canvas.drawPath(triangle, paint);
            }
        } else if (count > 1) {
            paint.setStyle(Paint.Style.STROKE);
            if (lines.length < (count - 1) * 4) {
                lines = new float[(count - 1) * 4];
            }
            for (int i = 0; i < count - 1; i++) {
                lines[i * 4] = toScreenX(series.getX(i));
                lines[i * 4 + 1] = toScreenY(series.getY(i));
                lines[i * 4 + 2] = toScreenX(series.getX(i + 1));
                lines[i * 4 + 3] = toScreenY(series.getY(i + 1));
            }
            canvas.drawLines(lines, 0, (count - 1) * 4, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(seriesRenderer.getAnnotationsColor());
        paint.setTextSize(seriesRenderer.getAnnotationsTextSize());
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < series.getAnnotationCount(); i++) {
            canvas.drawText(series.getAnnotationAt(i), toScreenX(series.getAnnotationX(i)),
                    toScreenY(series.getAnnotationY(i)), paint);
        }
    }

    /** Series without a renderer of their own are not drawn. */
    private int drawnSeriesCount() {
        return Math.min(dataset.getSeriesCount(), renderer.getSeriesRendererCount());
    }

    private float toScreenX(double x) {
        int[] margins = renderer.getMargins();
        double width = getWidth() - margins[1] - margins[3];
        double min = renderer.getXAxisMin();
        return (float) (margins[1] + (x - min) * width / (renderer.getXAxisMax() - min));
    }

    private float toScreenY(double y) {
        int[] margins = renderer.getMargins();
        double height = getHeight() - margins[0] - margins[2];
        double min = renderer.getYAxisMin();
        return (float) (getHeight() - margins[2] - (y - min) * height / (renderer.getYAxisMax() - min));
    }

    /** A round step (1, 2 or 5 times a power of ten) that gives about count labels over min..max. */
    private static double labelStep(double min, double max, int count) {
        double raw = (max - min) / count;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double fraction = raw / magnitude;
        return (fraction <= 1 ? 1 : fraction <= 2 ? 2 : fraction <= 5 ? 5 : 10) * magnitude;
    }

    /** The multiples of step from min to max. */
    private static double[] labelValues(double min, double max, double step) {
        if (!(step > 0)) {
            return new double[0];
        }
        long first = (long) Math.ceil(min / step);
        long last = (long) Math.floor(max / step);
        double[] values = new double[(int) Math.max(0, last - first + 1)];
        for (int i = 0; i < values.length; i++) {
            values[i] = (first + i) * step;
        }
        return values;
    }

    /** The value with as many decimals as the step needs. */
    private static String labelText(double value, double step) {
        int decimals = (int) Math.max(0, -Math.floor(Math.log10(step) + 1e-9));
        return String.format(Locale.US, "%." + decimals + "f", value);
    }
}
