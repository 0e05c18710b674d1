// Stand-in for AChartEngine's XYMultipleSeriesRenderer, written for this project from its callers (GraphFragment).
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Settings of a whole XY chart: one series renderer per dataset series (same order), colours, titles, text
 * sizes, margins, the visible range and the limits of zooming and panning. An unset axis bound (NaN) is
 * fitted to the data when drawn.
 */
public class XYMultipleSeriesRenderer {
    private final List<XYSeriesRenderer> renderers = new ArrayList<>();
    private boolean applyBackgroundColor;
    private int backgroundColor = Color.BLACK;
    private int marginsColor = Color.TRANSPARENT;
    private String xTitle = "";
    private String yTitle = "";
    private boolean showLegend = true;
    private boolean showGrid;
    private Paint.Align xLabelsAlign = Paint.Align.CENTER;
    private Paint.Align yLabelsAlign = Paint.Align.RIGHT;
    private float labelsTextSize = 10;
    private float axisTitleTextSize = 12;
    private float legendTextSize = 12;
    private int legendHeight;
    private int[] margins = {20, 30, 10, 20};
    private boolean zoomEnabled = true;
    private final double[] range = {Double.NaN, Double.NaN, Double.NaN, Double.NaN};
    private int xLabels = 5;
    private int yLabels = 5;
    private int axesColor = Color.LTGRAY;
    private int xLabelsColor = Color.LTGRAY;
    private int[] yLabelsColors = {Color.LTGRAY};
    private double[] panLimits;
    private double[] zoomLimits;
    private boolean panXEnabled = true;
    private boolean panYEnabled = true;

    /** Adds the renderer of the next series. */
    public void a(XYSeriesRenderer r) {
        renderers.add(r);
    }

    /** Inserts the renderer of series index. */
    public void a(int index, XYSeriesRenderer r) {
        renderers.add(index, r);
    }

    /** Whether the background colour fills the plot area. */
    public void a(boolean apply) {
        applyBackgroundColor = apply;
    }

    /** Background colour of the plot area. */
    public void b(int color) {
        backgroundColor = color;
    }

    /** Colour of the margins around the plot area. */
    public void v(int color) {
        marginsColor = color;
    }

    /** X axis title. */
    public void a(String title) {
        xTitle = title;
    }

    /** Y axis title. */
    public void b(String title) {
        yTitle = title;
    }

    /** Shows or hides the legend. */
    public void b(boolean show) {
        showLegend = show;
    }

    /** Shows or hides the grid. */
    public void e(boolean show) {
        showGrid = show;
    }

    public boolean m() {
        return showGrid;
    }

    /** Alignment of the y labels against the y axis. */
    public void b(Paint.Align align) {
        yLabelsAlign = align;
    }

    /** Alignment of the x labels against their tick. */
    public void a(Paint.Align align) {
        xLabelsAlign = align;
    }

    /** Text size of the axis labels, in px. */
    public void e(float size) {
        labelsTextSize = size;
    }

    /** Text size of the axis titles, in px. */
    public void a(float size) {
        axisTitleTextSize = size;
    }

    /** Text size of the chart title, in px; this chart draws no title, so the size is not kept. */
    public void b(float size) {
    }

    /** Text size of the legend, in px. */
    public void c(float size) {
        legendTextSize = size;
    }

    /** Height of the legend, in px. */
    public void g(int height) {
        legendHeight = height;
    }

    /** Margins {top, left, bottom, right} in px. */
    public void a(int[] margins) {
        this.margins = margins;
    }

    /** Whether built-in zoom buttons are shown; this chart draws none (callers bring their own), so it is not kept. */
    public void f(boolean visible) {
    }

    /** Enables zooming. */
    public void g(boolean enabled) {
        zoomEnabled = enabled;
    }

    /** Size of the point markers; a line chart draws none, so the size is not kept. */
    public void f(float size) {
    }

    /** Visible range: x minimum. */
    public void a(double v) {
        range[0] = v;
    }

    /** Visible range: x maximum. */
    public void b(double v) {
        range[1] = v;
    }

    /** Visible range: y minimum. */
    public void c(double v) {
        range[2] = v;
    }

    /** Visible range: y maximum. */
    public void d(double v) {
        range[3] = v;
    }

    /** Approximate number of x labels. */
    public void u(int n) {
        xLabels = n;
    }

    /** Approximate number of y labels. */
    public void s(int n) {
        yLabels = n;
    }

    /** Colour of the axes. */
    public void c(int color) {
        axesColor = color;
    }

    /** Colour of the x labels. */
    public void A(int color) {
        xLabelsColor = color;
    }

    /** Colour of the y labels of a scale. */
    public void a(int scale, int color) {
        if (scale >= yLabelsColors.length)
            yLabelsColors = Arrays.copyOf(yLabelsColors, scale + 1);
        yLabelsColors[scale] = color;
    }

    /** Pan limits {minX, maxX, minY, maxY}: panning keeps the visible range inside them. */
    public void a(double[] limits) {
        panLimits = limits;
    }

    /** Zoom limits {minX, maxX, minY, maxY}: zooming out goes no further than them. */
    public void b(double[] limits) {
        zoomLimits = limits;
    }

    /** Enables panning along x and along y. */
    public void a(boolean x, boolean y) {
        panXEnabled = x;
        panYEnabled = y;
    }

    public int getSeriesRendererCount() {
        return renderers.size();
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    public boolean isApplyBackgroundColor() {
        return applyBackgroundColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getMarginsColor() {
        return marginsColor;
    }

    public String getXTitle() {
        return xTitle;
    }

    public String getYTitle() {
        return yTitle;
    }

    public boolean isShowLegend() {
        return showLegend;
    }

    public Paint.Align getXLabelsAlign() {
        return xLabelsAlign;
    }

    public Paint.Align getYLabelsAlign() {
        return yLabelsAlign;
    }

    public float getLabelsTextSize() {
        return labelsTextSize;
    }

    public float getAxisTitleTextSize() {
        return axisTitleTextSize;
    }

    public float getLegendTextSize() {
        return legendTextSize;
    }

    public int getLegendHeight() {
        return legendHeight;
    }

    public int[] getMargins() {
        return margins;
    }

    public boolean isZoomEnabled() {
        return zoomEnabled;
    }

    /** The visible range {minX, maxX, minY, maxY}, a copy; NaN where unset. */
    public double[] getRange() {
        return range.clone();
    }

    public int getXLabels() {
        return xLabels;
    }

    public int getYLabels() {
        return yLabels;
    }

    public int getAxesColor() {
        return axesColor;
    }

    public int getXLabelsColor() {
        return xLabelsColor;
    }

    public int getYLabelsColor(int scale) {
        return yLabelsColors[scale];
    }

    public double[] getPanLimits() {
        return panLimits;
    }

    public double[] getZoomLimits() {
        return zoomLimits;
    }

    public boolean isPanXEnabled() {
        return panXEnabled;
    }

    public boolean isPanYEnabled() {
        return panYEnabled;
    }
}
