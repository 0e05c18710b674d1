// Stand-in for AChartEngine's XYSeriesRenderer, written for this project from its callers (GraphFragment).
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/** How one series is drawn: line colour and width, legend entry, and the areas filled beside its curve. */
public class XYSeriesRenderer {

    /** An area to fill between the curve and the x axis (y = 0). */
    public static class FillOutsideLine {
        public enum Type {
            /** Fill above and below the axis, from the series' first point to its last. */
            BOUNDS_ALL
        }

        private int color = Color.argb(125, 0, 0, 200);

        /** type: the only one is BOUNDS_ALL, which is what is drawn, so it is not kept. */
        public FillOutsideLine(Type type) {
        }

        /** Sets the fill colour (with alpha). */
        public void a(int color) {
            this.color = color;
        }

        public int getColor() {
            return color;
        }
    }

    private int color = Color.BLUE;
    private float lineWidth = 2f;
    private boolean showLegendItem = true;
    private final List<FillOutsideLine> fills = new ArrayList<>();

    /** Sets the line colour. */
    public void a(int color) {
        this.color = color;
    }

    /** Shows or hides this series in the legend. */
    public void a(boolean showLegendItem) {
        this.showLegendItem = showLegendItem;
    }

    /** Fills the point markers; a line chart draws none, so the setting is not kept. */
    public void b(boolean fillPoints) {
    }

    /** Adds an area to fill beside the curve. */
    public void a(FillOutsideLine fill) {
        fills.add(fill);
    }

    public int getColor() {
        return color;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public boolean isShowLegendItem() {
        return showLegendItem;
    }

    public List<FillOutsideLine> getFillOutsideLines() {
        return fills;
    }
}
