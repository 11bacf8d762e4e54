/*
 * Stand-in for org.achartengine (not served by any registry here): only the members the app
 * calls. Builds the views that draw a line or a scatter chart.
 */
package org.achartengine;

import android.content.Context;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

    public static GraphicalView getCubeLineChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, float smoothness) {
        return new GraphicalView(context, dataset, renderer, false);
    }

    public static GraphicalView getScatterChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer) {
        return new GraphicalView(context, dataset, renderer, true);
    }
}
