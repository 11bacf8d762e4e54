/*
 * Stand-in for org.achartengine (not served by any registry here): only the members the app
 * calls. Axes, labels, grid, margins and colours of one chart, and its series renderers.
 * Settings that only matter for interaction (zoom, pan, selection) are accepted and ignored.
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint.Align;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Collects the settings the app makes for one chart in public fields with the defaults set here,
 * and keeps series renderers in the order they are added.
 */
public class XYMultipleSeriesRenderer {
    public final List<XYSeriesRenderer> renderers = new ArrayList<>();
    public final Map<Double, String> xTextLabels = new TreeMap<>();
    public final Map<Double, String> yTextLabels = new TreeMap<>();
    public int backgroundColor = Color.TRANSPARENT, marginsColor = Color.TRANSPARENT;
    public int axesColor = Color.GRAY, gridColor = Color.GRAY, labelsColor = Color.GRAY;
    public int xLabelsColor = Color.GRAY, yLabelsColor = Color.GRAY;
    public float labelsTextSize = 10, pointSize = 3, xLabelsAngle, xLabelsPadding, yLabelsPadding, yLabelsVerticalPadding;
    public int[] margins = {20, 30, 10, 20};
    public boolean showGridX, showCustomTextGrid;
    public int xLabels = 5, yLabels = 5;
    public double yAxisMin = Double.NaN, yAxisMax = Double.NaN;
    public Align yAxisAlign = Align.LEFT, yLabelsAlign = Align.CENTER, xLabelsAlign = Align.CENTER;

    public void addSeriesRenderer(XYSeriesRenderer r) {
        renderers.add(r);
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setMarginsColor(int color) {
        marginsColor = color;
    }

    public void setAxesColor(int color) {
        axesColor = color;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public void setLabelsColor(int color) {
        labelsColor = color;
        xLabelsColor = color;
        yLabelsColor = color;
    }

    public void setXLabelsColor(int color) {
        xLabelsColor = color;
    }

    /**
     * The scale argument is ignored and one y label colour is kept, whereas AChartEngine keeps a y
     * label colour per scale.
     */
    public void setYLabelsColor(int scale, int color) {
        yLabelsColor = color;
    }

    /**
     * The axis title, chart title and legend text sizes are dropped here, whereas AChartEngine
     * stores them.
     */
    public void setAxisTitleTextSize(float size) {
    }

    public void setChartTitleTextSize(float size) {
    }

    public void setLegendTextSize(float size) {
    }

    public void setLabelsTextSize(float size) {
        labelsTextSize = size;
    }

    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public void setShowGridX(boolean show) {
        showGridX = show;
    }

    public void setShowCustomTextGrid(boolean show) {
        showCustomTextGrid = show;
    }

    public void setZoomButtonsVisible(boolean visible) {
    }

    public void setPanEnabled(boolean x, boolean y) {
    }

    public void setZoomEnabled(boolean x, boolean y) {
    }

    public void setSelectableBuffer(int buffer) {
    }

    public void setXLabelsPadding(float padding) {
        xLabelsPadding = padding;
    }

    public void setYLabelsPadding(float padding) {
        yLabelsPadding = padding;
    }

    public void setYLabelsVerticalPadding(float padding) {
        yLabelsVerticalPadding = padding;
    }

    public void setXLabels(int count) {
        xLabels = count;
    }

    public void setYLabels(int count) {
        yLabels = count;
    }

    public void setXLabelsAngle(float angle) {
        xLabelsAngle = angle;
    }

    public void setXLabelsAlign(Align align) {
        xLabelsAlign = align;
    }

    public void setYLabelsAlign(Align align) {
        yLabelsAlign = align;
    }

    /**
     * The scale argument is ignored, whereas AChartEngine keeps a y axis alignment per scale.
     */
    public void setYAxisAlign(Align align, int scale) {
        yAxisAlign = align;
    }

    public void setYAxisMin(double min) {
        yAxisMin = min;
    }

    public void setYAxisMax(double max) {
        yAxisMax = max;
    }

    public void setPointSize(float size) {
        pointSize = size;
    }

    public void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
    }

    public void addYTextLabel(double y, String text) {
        yTextLabels.put(y, text);
    }
}
