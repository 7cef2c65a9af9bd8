/*
 * Stand-in for AChartEngine's XYSeries: one titled series of (x, y) points, kept in the order
 * they are added, with text annotations placed at (x, y) positions.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class XYSeries {
    private double[] xs = new double[16];
    private double[] ys = new double[16];
    private int count;
    private final List<String> annotations = new ArrayList<>();
    private final List<double[]> annotationPositions = new ArrayList<>();

    /** The title and the scale are not drawn: the screens show no legend and use one Y scale. */
    public XYSeries(String title, int scaleNumber) {
    }

    /**
     * Keeps the order of adding; AChartEngine keeps points sorted by x.
     */
    public void add(double x, double y) {
        if (count == xs.length) {
            xs = Arrays.copyOf(xs, count * 2);
            ys = Arrays.copyOf(ys, count * 2);
        }
        xs[count] = x;
        ys[count] = y;
        count++;
    }

    public int getItemCount() {
        return count;
    }

    public double getX(int index) {
        return xs[index];
    }

    public double getY(int index) {
        return ys[index];
    }

    public void addAnnotation(String text, double x, double y) {
        annotations.add(text);
        annotationPositions.add(new double[] {x, y});
    }

    public int getAnnotationCount() {
        return annotations.size();
    }

    public String getAnnotationAt(int index) {
        return annotations.get(index);
    }

    public double getAnnotationX(int index) {
        return annotationPositions.get(index)[0];
    }

    public double getAnnotationY(int index) {
        return annotationPositions.get(index)[1];
    }
}
