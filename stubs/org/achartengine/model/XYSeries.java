// Stand-in for AChartEngine's XYSeries, written for this project from its callers (GraphFragment).
package org.achartengine.model;

import java.util.Arrays;

/** A titled list of (x, y) points. A y of Double.MAX_VALUE (or NaN/infinity) marks a break in the line. */
public class XYSeries {
    private String title;
    private double[] xs = new double[64];
    private double[] ys = new double[64];
    private int count;

    public XYSeries(String title) {
        this.title = title;
    }

    /** Sets the title. */
    public void a(String title) {
        this.title = title;
    }

    /** Adds the point (x, y). */
    public synchronized void a(double x, double y) {
        if (count == xs.length) {
            xs = Arrays.copyOf(xs, count * 2);
            ys = Arrays.copyOf(ys, count * 2);
        }
        xs[count] = x;
        ys[count++] = y;
    }

    public String getTitle() {
        return title;
    }

    public synchronized int getItemCount() {
        return count;
    }

    public synchronized double getX(int index) {
        if (index >= count)
            throw new IndexOutOfBoundsException(index + " >= " + count);
        return xs[index];
    }

    public synchronized double getY(int index) {
        if (index >= count)
            throw new IndexOutOfBoundsException(index + " >= " + count);
        return ys[index];
    }

    /** True when the point at index is a break marker rather than a value. */
    public static boolean isBreak(double y) {
        return y == Double.MAX_VALUE || Double.isNaN(y) || Double.isInfinite(y);
    }
}
