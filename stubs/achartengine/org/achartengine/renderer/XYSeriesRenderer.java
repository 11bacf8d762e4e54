/*
 * Stand-in for org.achartengine (not served by any registry here): only the members the app
 * calls. How one series is drawn.
 */
package org.achartengine.renderer;

import android.graphics.Color;
import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {
    public int color = Color.BLUE;
    public float lineWidth = 1;
    public boolean fillPoints;
    public PointStyle pointStyle;

    public void setColor(int color) {
        this.color = color;
    }

    public void setShowLegendItem(boolean show) {
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setPointStyle(PointStyle style) {
        pointStyle = style;
    }

    public void setFillPoints(boolean fill) {
        fillPoints = fill;
    }
}
