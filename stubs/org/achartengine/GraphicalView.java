// Stand-in for AChartEngine's GraphicalView, written for this project from its callers (GraphFragment).
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Locale;

/**
 * A line chart: series i of the dataset is drawn with series renderer i, as a polyline broken where a y value
 * is a break marker (Double.MAX_VALUE, NaN, infinity), over its fills, inside the renderer's visible range.
 * Zoom buttons call a()/b()/c(); dragging pans within the pan limits.
 */
public class GraphicalView extends View {
    private static final double ZOOM_RATE = 1.5;
    private static final float FAR = 1e6f;

    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    /** The renderer's range when the view was built; zoom reset returns to it. */
    private final double[] initialRange;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float left, top, right, bottom;
    private double[] range;
    private float touchX, touchY;

    public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        this.initialRange = renderer.getRange();
    }

    public XYMultipleSeriesDataset getDataset() {
        return dataset;
    }

    public XYMultipleSeriesRenderer getRenderer() {
        return renderer;
    }

    /** Zooms in around the centre of the visible range. */
    public void a() {
        // The zoom factor is fixed at 1.5 in this stub, while AChartEngine takes the zoom rate
        // from the renderer.
        zoom(1 / ZOOM_RATE);
    }

    /** Zooms out around the centre of the visible range, no further than the zoom limits. */
    public void b() {
        zoom(ZOOM_RATE);
    }

    /** Returns to the range the chart was built with. */
    public void c() {
        // Reset goes back to the range the renderer held when this view was built, unlike
        // AChartEngine's zoomReset, which fits the range to the data.
        setRange(initialRange);
        invalidate();
    }

    /** Redraws the chart, e.g. after its settings changed. */
    public void d() {
        invalidate();
    }

    private void zoom(double factor) {
        if (!renderer.isZoomEnabled())
            return;
        double[] r = visibleRange();
        double[] lim = renderer.getZoomLimits();
        for (int i = 0; i < 4; i += 2) {
            double c = (r[i] + r[i + 1]) / 2, half = (r[i + 1] - r[i]) / 2 * factor;
            double min = c - half, max = c + half;
            if (factor > 1 && valid(lim, i)) {
                min = Math.max(min, Math.min(lim[i], r[i]));
                max = Math.min(max, Math.max(lim[i + 1], r[i + 1]));
            }
            r[i] = min;
            r[i + 1] = max;
        }
        setRange(r);
        invalidate();
    }

    private static boolean valid(double[] lim, int i) {
        return lim != null && lim.length > i + 1 && lim[i] < lim[i + 1];
    }

    private void setRange(double[] r) {
        renderer.a(r[0]);
        renderer.b(r[1]);
        renderer.c(r[2]);
        renderer.d(r[3]);
    }

    /** The renderer's range, with unset bounds fitted to the data. */
    public double[] visibleRange() {
        double[] r = renderer.getRange();
        double[] fit = {Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE};
        if (Double.isNaN(r[0] + r[1] + r[2] + r[3])) {
            for (int s = 0; s < dataset.getSeriesCount(); s++) {
                XYSeries series = dataset.getSeriesAt(s);
                for (int i = 0; i < series.getItemCount(); i++) {
                    double x = series.getX(i), y = series.getY(i);
                    if (XYSeries.isBreak(y))
                        continue;
                    fit[0] = Math.min(fit[0], x);
                    fit[1] = Math.max(fit[1], x);
                    fit[2] = Math.min(fit[2], y);
                    fit[3] = Math.max(fit[3], y);
                }
            }
        }
        for (int i = 0; i < 4; i += 2) {
            if (fit[i] > fit[i + 1]) {
                fit[i] = -10;
                fit[i + 1] = 10;
            }
            if (Double.isNaN(r[i]))
                r[i] = fit[i];
            if (Double.isNaN(r[i + 1]))
                r[i + 1] = fit[i + 1];
            if (!(r[i] < r[i + 1])) {
                r[i] -= 1;
                r[i + 1] = r[i] + 2;
            }
        }
        return r;
    }

    private float sx(double x) {
        return (float) Math.max(-FAR, Math.min(FAR, left + (x - range[0]) / (range[1] - range[0]) * (right - left)));
    }

    private float sy(double y) {
        return (float) Math.max(-FAR, Math.min(FAR, bottom - (y - range[2]) / (range[3] - range[2]) * (bottom - top)));
    }

    private float legendHeight() {
        if (!renderer.isShowLegend())
            return 0;
        return renderer.getLegendHeight() > 0 ? renderer.getLegendHeight() : renderer.getLegendTextSize() * 2;
    }

    private void layoutPlot() {
        int[] m = renderer.getMargins();
        left = m[1];
        top = m[0];
        right = getWidth() - m[3];
        bottom = getHeight() - m[2] - legendHeight();
        range = visibleRange();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // This stub draws the whole chart itself and draws no chart title and no point markers,
        // which AChartEngine's line chart does draw.
        super.onDraw(canvas);
        layoutPlot();
        if (right <= left || bottom <= top)
            return;
        if (Color.alpha(renderer.getMarginsColor()) != 0)
            canvas.drawColor(renderer.getMarginsColor());
        paint.setStyle(Paint.Style.FILL);
        if (renderer.isApplyBackgroundColor()) {
            paint.setColor(renderer.getBackgroundColor());
            canvas.drawRect(left, top, right, bottom, paint);
        }

        double[] xt = ticks(range[0], range[1], renderer.getXLabels());
        double[] yt = ticks(range[2], range[3], renderer.getYLabels());
        if (renderer.m()) {
            paint.setColor(Color.argb(60, 0, 0, 0));
            paint.setStrokeWidth(1);
            for (double t : xt)
                canvas.drawLine(sx(t), top, sx(t), bottom, paint);
            for (double t : yt)
                canvas.drawLine(left, sy(t), right, sy(t), paint);
        }

        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        int n = Math.min(dataset.getSeriesCount(), renderer.getSeriesRendererCount());
        for (int s = 0; s < n; s++)
            drawSeries(canvas, dataset.getSeriesAt(s), renderer.getSeriesRendererAt(s));
        canvas.restore();

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        paint.setColor(renderer.getAxesColor());
        canvas.drawLine(left, bottom, right, bottom, paint);
        canvas.drawLine(left, top, left, bottom, paint);

        float ls = renderer.getLabelsTextSize();
        paint.setTextSize(ls);
        paint.setColor(renderer.getXLabelsColor());
        Paint.Align xa = renderer.getXLabelsAlign();
        paint.setTextAlign(xa);
        float xo = xa == Paint.Align.LEFT ? 2 : xa == Paint.Align.RIGHT ? -2 : 0;
        double xStep = xt.length > 1 ? xt[1] - xt[0] : range[1] - range[0];
        for (double t : xt)
            canvas.drawText(label(t, xStep), sx(t) + xo, bottom + ls * 1.2f, paint);
        paint.setColor(renderer.getYLabelsColor(0));
        Paint.Align ya = renderer.getYLabelsAlign();
        paint.setTextAlign(ya);
        float yo = ya == Paint.Align.LEFT ? 4 : ya == Paint.Align.RIGHT ? -4 : 0;
        double yStep = yt.length > 1 ? yt[1] - yt[0] : range[3] - range[2];
        for (double t : yt)
            canvas.drawText(label(t, yStep), left + yo, sy(t) + ls / 3, paint);

        // axis titles at the far ends of the axes
        paint.setTextSize(renderer.getAxisTitleTextSize());
        paint.setColor(renderer.getAxesColor());
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(renderer.getXTitle(), right - 4, bottom - 4, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(renderer.getYTitle(), left + 4 + (ya == Paint.Align.LEFT ? ls * 3 : 0),
                top + renderer.getAxisTitleTextSize(), paint);

        if (renderer.isShowLegend())
            drawLegend(canvas, n);
    }

    private void drawSeries(Canvas canvas, XYSeries series, XYSeriesRenderer r) {
        Path line = new Path();
        Path fill = r.getFillOutsideLines().isEmpty() ? null : new Path();
        float axisY = sy(0);
        float lastX = 0;
        boolean open = false;
        for (int i = 0; i < series.getItemCount(); i++) {
            double y = series.getY(i);
            if (XYSeries.isBreak(y)) {
                if (open && fill != null) {
                    fill.lineTo(lastX, axisY);
                    fill.close();
                }
                open = false;
                continue;
            }
            float px = sx(series.getX(i)), py = sy(y);
            if (open) {
                line.lineTo(px, py);
                if (fill != null)
                    fill.lineTo(px, py);
            } else {
                line.moveTo(px, py);
                if (fill != null) {
                    fill.moveTo(px, axisY);
                    fill.lineTo(px, py);
                }
                open = true;
            }
            lastX = px;
        }
        if (open && fill != null) {
            fill.lineTo(lastX, axisY);
            fill.close();
        }
        if (fill != null) {
            paint.setStyle(Paint.Style.FILL);
            for (XYSeriesRenderer.FillOutsideLine f : r.getFillOutsideLines()) {
                paint.setColor(f.getColor());
                canvas.drawPath(fill, paint);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(r.getLineWidth());
        paint.setColor(r.getColor());
        canvas.drawPath(line, paint);
    }

    private void drawLegend(Canvas canvas, int n) {
        float ts = renderer.getLegendTextSize();
        float y = getHeight() - legendHeight() / 2 + ts / 3;
        float x = left + 4;
        paint.setTextSize(ts);
        paint.setTextAlign(Paint.Align.LEFT);
        for (int s = 0; s < n; s++) {
            XYSeriesRenderer r = renderer.getSeriesRendererAt(s);
            if (!r.isShowLegendItem())
                continue;
            String title = String.valueOf(dataset.getSeriesAt(s).getTitle());
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(r.getLineWidth());
            paint.setColor(r.getColor());
            canvas.drawLine(x, y - ts / 3, x + ts * 1.5f, y - ts / 3, paint);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawText(title, x + ts * 2, y, paint);
            x += ts * 3 + paint.measureText(title);
        }
    }

    /** Round values about count apart covering [min, max]. */
    private static double[] ticks(double min, double max, int count) {
        if (count <= 0 || !(max > min))
            return new double[0];
        double raw = (max - min) / count;
        double mag = Math.pow(10, Math.floor(Math.log10(raw)));
        double f = raw / mag;
        double step = (f < 1.5 ? 1 : f < 3 ? 2 : f < 7 ? 5 : 10) * mag;
        long first = (long) Math.ceil(min / step), last = (long) Math.floor(max / step);
        double[] t = new double[(int) Math.max(0, Math.min(1000, last - first + 1))];
        for (int i = 0; i < t.length; i++)
            t[i] = (first + i) * step;
        return t;
    }

    private static String label(double v, double step) {
        if (Math.abs(v) < Math.abs(step) * 1e-6)
            v = 0;
        int decimals = (int) Math.max(0, Math.min(10, -Math.floor(Math.log10(Math.abs(step)) + 1e-9)));
        return String.format(Locale.US, "%." + decimals + "f", v);
    }

    /** Dragging pans the visible range, staying inside the pan limits. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a single-finger drag is handled, so it only pans; AChartEngine's touch handling
        // also zooms on a two-finger pinch when zooming is enabled.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                layoutPlot();
                if (right > left && bottom > top) {
                    double[] r = range.clone();
                    double[] lim = renderer.getPanLimits();
                    if (renderer.isPanXEnabled())
                        pan(r, 0, (touchX - event.getX()) / (right - left) * (r[1] - r[0]), lim);
                    if (renderer.isPanYEnabled())
                        pan(r, 2, (event.getY() - touchY) / (bottom - top) * (r[3] - r[2]), lim);
                    setRange(r);
                    invalidate();
                }
                touchX = event.getX();
                touchY = event.getY();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private static void pan(double[] r, int i, double d, double[] lim) {
        if (valid(lim, i)) {
            if (d < 0)
                d = Math.min(0, Math.max(d, lim[i] - r[i]));
            else
                d = Math.max(0, Math.min(d, lim[i + 1] - r[i + 1]));
        }
        r[i] += d;
        r[i + 1] += d;
    }
}
