/*
 * Stand-in for org.achartengine (not served by any registry here): a view that draws one XY
 * chart: the series (as lines, or as points for a scatter chart) with their renderers' colours,
 * the axes, the grid and the custom text labels of both axes.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.view.View;
import java.util.Map;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Unlike achartengine's GraphicalView, which wraps a chart object and passes pan and zoom touches
 * to it, this stub draws the chart itself in onDraw, has no touch handling and draws no legend or
 * chart title.
 */
public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final boolean scatter;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
            boolean scatter) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        this.scatter = scatter;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        XYMultipleSeriesRenderer r = renderer;
        int[] m = r.margins;
        float left = m[1], top = m[0], right = getWidth() - m[3], bottom = getHeight() - m[2];
        if (right <= left || bottom <= top) {
            return;
        }
        canvas.drawColor(r.marginsColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(r.backgroundColor);
        canvas.drawRect(left, top, right, bottom, paint);

        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                minX = Math.min(minX, series.getX(i));
                maxX = Math.max(maxX, series.getX(i));
                minY = Math.min(minY, series.getY(i));
                maxY = Math.max(maxY, series.getY(i));
            }
        }
        if (minX > maxX) {
            minX = 0;
            maxX = 1;
            minY = 0;
            maxY = 1;
        }
        if (!Double.isNaN(r.yAxisMin)) minY = r.yAxisMin;
        if (!Double.isNaN(r.yAxisMax)) maxY = r.yAxisMax;
        if (maxX == minX) maxX = minX + 1;
        if (maxY <= minY) maxY = minY + 1;
        Skala skala = new Skala(left, top, right, bottom, minX, maxX, minY, maxY);

        // grid and x labels
        paint.setTextSize(r.labelsTextSize);
        paint.setStrokeWidth(1);
        for (Map.Entry<Double, String> e : r.xTextLabels.entrySet()) {
            float x = skala.x(e.getKey());
            if ((r.showGridX || r.showCustomTextGrid)) {
                paint.setColor(r.gridColor);
                canvas.drawLine(x, top, x, bottom, paint);
            }
            paint.setColor(r.xLabelsColor);
            paint.setTextAlign(Align.CENTER);
            canvas.save();
            canvas.rotate(r.xLabelsAngle, x, bottom + r.labelsTextSize);
            canvas.drawText(e.getValue(), x, bottom + r.labelsTextSize + r.xLabelsPadding, paint);
            canvas.restore();
        }

        // y labels: the custom text labels, or evenly spaced numbers when asked for
        boolean desno = r.yAxisAlign == Align.RIGHT;
        float osX = desno ? right : left;
        paint.setTextAlign(desno ? Align.LEFT : Align.RIGHT);
        float textX = desno ? right + 2 : left - 2;
        for (Map.Entry<Double, String> e : r.yTextLabels.entrySet()) {
            narisiOznakoY(canvas, skala, e.getKey(), e.getValue().trim(), textX, left, right);
        }
        for (int i = 0; i < r.yLabels && r.yTextLabels.isEmpty(); i++) {
            double y = minY + (maxY - minY) * i / Math.max(1, r.yLabels - 1);
            narisiOznakoY(canvas, skala, y, String.valueOf(Math.round(y)), textX, left, right);
        }

        // axes
        paint.setColor(r.axesColor);
        canvas.drawLine(left, bottom, right, bottom, paint);
        canvas.drawLine(osX, top, osX, bottom, paint);

        // series
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            XYSeriesRenderer sr = r.renderers.get(Math.min(s, r.renderers.size() - 1));
            paint.setColor(sr.color);
            paint.setStrokeWidth(sr.lineWidth);
            if (scatter) {
                paint.setStyle(sr.fillPoints ? Paint.Style.FILL : Paint.Style.STROKE);
                for (int i = 0; i < series.getItemCount(); i++) {
                    canvas.drawCircle(skala.x(series.getX(i)), skala.y(series.getY(i)), r.pointSize, paint);
                }
            } else if (series.getItemCount() > 0) {
                paint.setStyle(Paint.Style.STROKE);
                Path path = new Path();
                // Points are joined by straight segments, so the smoothness passed to
                // getCubeLineChartView has no effect here. Achartengine's cubic line chart bends
                // the line between points instead.
                path.moveTo(skala.x(series.getX(0)), skala.y(series.getY(0)));
                for (int i = 1; i < series.getItemCount(); i++) {
                    path.lineTo(skala.x(series.getX(i)), skala.y(series.getY(i)));
                }
                canvas.drawPath(path, paint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
    }

    private void narisiOznakoY(Canvas canvas, Skala skala, double y, String text, float textX, float left,
            float right) {
        float py = skala.y(y);
        if (renderer.showCustomTextGrid) {
            paint.setColor(renderer.gridColor);
            canvas.drawLine(left, py, right, py, paint);
        }
        paint.setColor(renderer.yLabelsColor);
        canvas.drawText(text, textX, py + renderer.labelsTextSize / 3, paint);
    }

    /** Maps chart values to pixels inside the margins. */
    private static final class Skala {
        final float left, top, right, bottom;
        final double minX, maxX, minY, maxY;

        Skala(float left, float top, float right, float bottom, double minX, double maxX, double minY, double maxY) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            this.minX = minX;
            this.maxX = maxX;
            this.minY = minY;
            this.maxY = maxY;
        }

        float x(double value) {
            return (float) (left + (value - minX) / (maxX - minX) * (right - left));
        }

        float y(double value) {
            return (float) (bottom - (value - minY) / (maxY - minY) * (bottom - top));
        }
    }
}
