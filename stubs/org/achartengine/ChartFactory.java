// Stand-in for AChartEngine's ChartFactory, written for this project from its callers (GraphFragment).
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

    /** Builds a line chart view of the dataset, drawn as the renderer says. */
    public static GraphicalView a(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        return new GraphicalView(context, dataset, renderer);
    }
}
