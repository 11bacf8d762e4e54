package com.melvarel.windymarine;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.LinearLayout;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Main activity.
 * <p>
 * The <code>MainActivity</code> class extends <code>Activity</code> class.
 * </p>
 */
public class MainActivity extends Activity {

    int offsetSmerGraf10min = -1;

    private byte SP_unit;

    float dummy10min[] = new float [300];

    private XYMultipleSeriesDataset mDataset1;
    private XYMultipleSeriesDataset mDataset2;



    private XYMultipleSeriesRenderer mRenderer1;
    private XYMultipleSeriesRenderer mRenderer2;



    private GraphicalView mChartView1;
    private GraphicalView mChartView2;

    private int stevilo_serij_peak = 1;
    private int stevilo_serij_avg = 1;

    private void setRendererStyling1() {

        mRenderer1.setBackgroundColor(Color.argb(0, 255, 0, 0));

        mRenderer1.setAxisTitleTextSize(getResources().getDimension(R.dimen.graph_axis_title_text_size));
        mRenderer1.setChartTitleTextSize(getResources().getDimension(R.dimen.graph_chart_title_text_size));
        mRenderer1.setLabelsTextSize(getResources().getDimension((R.dimen.graph_labels_text_size)));
        mRenderer1.setLegendTextSize(getResources().getDimension(R.dimen.graph_legend_text_size));
        mRenderer1.setMargins(new int[]{
                getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_top),
                getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_left),
                getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_bottom),
                getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_right)});
        mRenderer1.setShowGridX(true);
        mRenderer1.setGridColor(Color.argb(60,123,123,123));
        mRenderer1.setZoomButtonsVisible(false);
        mRenderer1.setPanEnabled(false, false);
        mRenderer1.setZoomEnabled(false, false);
        mRenderer1.setXLabelsPadding((float) getResources().getDimension((R.dimen.graph_x_labels_padding)));
        mRenderer1.setYLabelsPadding((float) getResources().getDimension((R.dimen.graph_y_labels_padding)));
        mRenderer1.setXLabels(0);
        mRenderer1.setYLabelsVerticalPadding(getResources().getDimension(R.dimen.graph_y__labels_vertical_padding));
        mRenderer1.setXLabelsColor(Color.parseColor("#7b7b7b"));

        mRenderer1.setYLabelsAlign(Paint.Align.RIGHT);
        // This fixed 30 replaces the dimension-based padding set a few lines above.
        mRenderer1.setYLabelsPadding(30);

        // Numeric axis labels are turned off. Only the custom text labels added here are drawn.
        mRenderer1.setYLabels(0);

        Globalni tmpGlo;
        tmpGlo = ((Globalni) getApplicationContext());
        float myPeak10min = 0;

        //find MAX value in dataset
        for (int i = 0; i < 300; i++) {
            // Values of 10000 and above are missing-sample markers and must not become the
            // maximum. If every sample is missing, the maximum stays 0.
            if (tmpGlo.getSpeed10minPeak(i) < 10000 && tmpGlo.getSpeed10minPeak(i) > myPeak10min) {
                myPeak10min = tmpGlo.getSpeed10minPeak(i);
            }
        }

        PrikazYosi.PrikaziOs(SP_unit, myPeak10min, mRenderer1);

        // There are 300 samples over 10 minutes, so 60 samples span 2 minutes (2 s each). The
        // label at x 0 reads "10": the oldest sample is 10 minutes back, and index 299 is the
        // newest.
        mRenderer1.addXTextLabel(0, "10");
        mRenderer1.addXTextLabel(60, "8");
        mRenderer1.addXTextLabel(120, "6");
        mRenderer1.addXTextLabel(180, "4");
        mRenderer1.addXTextLabel(240, "2");
        mRenderer1.addXTextLabel(299, "- min");
        mRenderer1.setXLabelsAlign(Paint.Align.CENTER);

        mRenderer1.setShowCustomTextGrid(true);

        //axis labels color
        mRenderer1.setYLabelsColor(0, Color.parseColor("#7b7b7b"));
        mRenderer1.setAxesColor(Color.parseColor("#7b7b7b"));


    }

    private void setRendererStyling2() {

        mRenderer2.setBackgroundColor(Color.argb(0, 255, 0, 0));

        mRenderer2.setAxisTitleTextSize(getResources().getDimension(R.dimen.graph_axis_title_text_size));
        mRenderer2.setChartTitleTextSize(getResources().getDimension(R.dimen.graph_chart_title_text_size));
        mRenderer2.setLabelsTextSize(getResources().getDimension((R.dimen.graph_labels_text_size)));
        mRenderer2.setLegendTextSize(getResources().getDimension(R.dimen.graph_legend_text_size));
        mRenderer2.setMargins(new int[]{
                getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_top),
                getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_left),
                getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_bottom),
                getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_right)});
        mRenderer2.setZoomButtonsVisible(false);
        mRenderer2.setPanEnabled(false, false);
        mRenderer2.setZoomEnabled(false, false);
        mRenderer2.setXLabelsPadding((float) getResources().getDimension((R.dimen.graph_x_labels_padding)));
        mRenderer2.setYLabelsPadding((float) getResources().getDimension((R.dimen.graph_y_labels_padding)));

        mRenderer2.setYLabels(0);
        mRenderer2.setXLabels(0);
        mRenderer2.setGridColor(Color.argb(60,123,123,123));

        mRenderer2.setYLabelsVerticalPadding(getResources().getDimension(R.dimen.graph_y__labels_vertical_padding));
        mRenderer2.setYLabelsColor(0, Color.parseColor("#7f7f7f"));

        mRenderer2.setXLabelsColor(Color.parseColor("#7f7f7f"));

        // The direction axis is fixed at 0–360 degrees, with text labels every 45.
        mRenderer2.setYAxisMin(0);

        mRenderer2.setYLabelsAlign(Paint.Align.LEFT);
        mRenderer2.setYLabelsPadding(30);


        // Labels are left-padded with spaces so they line up when aligned LEFT.
        mRenderer2.addYTextLabel(0, "    0");
        mRenderer2.addYTextLabel(45, "   45");
        mRenderer2.addYTextLabel(90, "   90");
        mRenderer2.addYTextLabel(135,"  135");
        mRenderer2.addYTextLabel(180,"  180");
        mRenderer2.addYTextLabel(225,"  225");
        mRenderer2.addYTextLabel(270,"  270");
        mRenderer2.addYTextLabel(315,"  315");
        mRenderer2.addYTextLabel(360,"  360");

        //axis labels color
        mRenderer2.setYLabelsColor(0, Color.parseColor("#029452"));


        mRenderer2.setYAxisMax(360);

        mRenderer2.addXTextLabel(0, "10");
        mRenderer2.addXTextLabel(60, "8");
        mRenderer2.addXTextLabel(120, "6");
        mRenderer2.addXTextLabel(180, "4");
        mRenderer2.addXTextLabel(240, "2");
        mRenderer2.addXTextLabel(299, "- min");

        mRenderer2.setShowCustomTextGrid(true);

        //axes color
        mRenderer2.setAxesColor(Color.parseColor("#7b7b7b"));

        // Points are drawn larger on screens of density 2.5 and above.
        if (getResources().getDisplayMetrics().density >= 2.5) {
            mRenderer2.setPointSize(3);
        } else {

            mRenderer2.setPointSize((float) 2.4);
        }


    }

    private XYMultipleSeriesDataset getDataset1(double[] mySpeedArrayPeak, double[] mySpeedArrayAvg) {

        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        //add avg speed; values above 9999 are invalid and split the line into separate series
        XYSeries series = new XYSeries("avg");
        int i = 0;
        int i2 = 0;
        boolean prekritoNeveljavno = false;
        for (i = 0; i < mySpeedArrayAvg.length; i++) {

            if (mySpeedArrayAvg[i] > 9999) {

                if (!prekritoNeveljavno) {
                    prekritoNeveljavno = true;
                    dataset.addSeries(series);
                    series = new XYSeries("avg");
                    // Each extra series needs its own renderer: getRenderer1 adds one per counted
                    // series in the same order. The count must be reset to 1 before this method
                    // runs.
                    stevilo_serij_avg = stevilo_serij_avg + 1;
                }

                // When the array ends on a missing value, the newest series would otherwise stay
                // empty. It gets one point at y 0 instead.
                if (i + 1 == mySpeedArrayAvg.length) {
                    series.add(i2, 0);
                }
                i2++;
            } else {

                // Unit 0 is plotted as stored. The other units scale it: 10 becomes 36 (×3.6),
                // 19.4 (×1.94) or 22.4 (×2.24). Any other unit value adds no point but still
                // advances i2.
                switch (SP_unit) {
                    case 0:
                        series.add(i2, mySpeedArrayAvg[i]);
                        break;
                    case 1:
                        series.add(i2, mySpeedArrayAvg[i] * 3.6);
                        break;
                    case 2:
                        series.add(i2, mySpeedArrayAvg[i] * 1.94);
                        break;
                    case 3:
                        series.add(i2, mySpeedArrayAvg[i] * 2.24);
                        break;
                }

                i2++;
                prekritoNeveljavno = false;
            }

        }

        dataset.addSeries(series);

        //add peak speed

        series = new XYSeries("peak");
        i2 = 0;
        prekritoNeveljavno = false;
        for (i = 0; i < mySpeedArrayPeak.length; i++) {

            if (mySpeedArrayPeak[i] > 9999) {

                if (!prekritoNeveljavno) {
                    prekritoNeveljavno = true;
                    dataset.addSeries(series);
                    series = new XYSeries("peak");
                    stevilo_serij_peak = stevilo_serij_peak + 1;
                }

                if (i + 1 == mySpeedArrayPeak.length) {
                    series.add(i2, 0);
                }
                i2++;

            } else {

                switch (SP_unit) {
                    case 0:
                        series.add(i2, mySpeedArrayPeak[i]);
                        break;
                    case 1:
                        series.add(i2, mySpeedArrayPeak[i] * 3.6);
                        break;
                    case 2:
                        series.add(i2, mySpeedArrayPeak[i] * 1.94);
                        break;
                    case 3:
                        series.add(i2, mySpeedArrayPeak[i] * 2.24);
                        break;
                }

                i2++;
                prekritoNeveljavno = false;
            }
        }

        dataset.addSeries(series);

        //dummy series
        series = new XYSeries("dummy");

        for (i = 0; i < dummy10min.length; i++) {
            series.add(i, dummy10min[i]);
        }
        dataset.addSeries(series);

        return dataset;
    }

    private XYMultipleSeriesDataset getDataset2(int[] myArraySmer) {

        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        //add direction; values above 9999 are invalid and split the data into separate series
        XYSeries series = new XYSeries("avg");
        int i = 0;
        int i2 = 0;
        boolean prekritoNeveljavno = false;
        for (i = 0; i < myArraySmer.length; i++) {

            // Each run of missing directions starts a new series and raises stevilo_serij_avg.
            // Because only every fourth slot is filled, this usually yields about one series per
            // point, each needing its own renderer in getRenderer_smer.
            if (myArraySmer[i] > 9999) {

                if (!prekritoNeveljavno) {
                    prekritoNeveljavno = true;
                    dataset.addSeries(series);
                    series = new XYSeries("avg");
                    stevilo_serij_avg = stevilo_serij_avg + 1;
                }

                if (i + 1 == myArraySmer.length) {
                    series.add(i2, 0);
                }
                i2++;
            } else {

                series.add(i2, myArraySmer[i]);

                i2++;
                prekritoNeveljavno = false;
            }

        }

        dataset.addSeries(series);

        //dummy series
        series = new XYSeries("dummy");

        for (i = 0; i < dummy10min.length; i++) {
            series.add(i, dummy10min[i]);
        }
        dataset.addSeries(series);

        return dataset;
    }

    private XYMultipleSeriesRenderer getRenderer1() {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

        renderer.setMargins(new int[]{
                getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_top),
                getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_left),
                getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_bottom),
                getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_right)});

        //average RENDERER

        XYSeriesRenderer r = new XYSeriesRenderer();
        // One distinct renderer is added per avg series. A new object is created only between
        // iterations, so exactly stevilo_serij_avg renderers are added before the peak ones.
        for (int i = 0; i < stevilo_serij_avg; i++) {
            r.setColor(Color.parseColor("#0070c0"));
            r.setShowLegendItem(false);
            r.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
            renderer.addSeriesRenderer(r);
            if (stevilo_serij_avg - 1 != i) {
                r = new XYSeriesRenderer();
            }
        }

        //peak renderer

        XYSeriesRenderer r2 = new XYSeriesRenderer();
        for (int i = 0; i < stevilo_serij_peak; i++) {
            r2.setColor(Color.parseColor("#c00000"));
            r2.setShowLegendItem(false);
            r2.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
            renderer.addSeriesRenderer(r2);
            if (stevilo_serij_peak - 1 != i) {
                r2 = new XYSeriesRenderer();
            }
        }

        //transparent renderer for the dummy series

        XYSeriesRenderer r3 = new XYSeriesRenderer();

        r3.setColor(Color.TRANSPARENT);
        r3.setShowLegendItem(false);
        r3.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
        renderer.addSeriesRenderer(r3);

        renderer.setAxesColor(Color.argb(35, 255, 255, 255));

        renderer.setLabelsColor(Color.parseColor("#7f7f7f"));

        renderer.setMarginsColor(Color.argb(0, 255, 0, 0));

        renderer.setYAxisAlign(Paint.Align.LEFT, 0);
        return renderer;

    }

    private XYMultipleSeriesRenderer getRenderer_smer() {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

        renderer.setMargins(new int[]{
                getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_top),
                getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_left),
                getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_bottom),
                getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_right)});

        //average RENDERER

        XYSeriesRenderer r = new XYSeriesRenderer();
        // Series use the avg renderers in order, and the transparent dummy renderer must come last
        // to match getDataset2.
        for (int i = 0; i < stevilo_serij_avg; i++) {
            r.setColor(Color.parseColor("#029452"));
            r.setShowLegendItem(false);
            r.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
            r.setPointStyle(PointStyle.CIRCLE);
            r.setFillPoints(true);
            renderer.addSeriesRenderer(r);
            if (stevilo_serij_avg - 1 != i) {
                r = new XYSeriesRenderer();
            }
        }

        //transparent renderer for the dummy series

        XYSeriesRenderer r3 = new XYSeriesRenderer();

        r3.setColor(Color.TRANSPARENT);
        r3.setShowLegendItem(false);
        r3.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
        renderer.addSeriesRenderer(r3);

        renderer.setAxesColor(Color.argb(35, 255, 255, 255));

        renderer.setLabelsColor(Color.parseColor("#7f7f7f"));

        renderer.setMarginsColor(Color.argb(0, 255, 0, 0));

        renderer.setYAxisAlign(Paint.Align.RIGHT, 0);
        return renderer;
    }

    void hitrost10min() {

        Globalni tmpGlo;
        tmpGlo = ((Globalni) getApplicationContext());

        double mySpeedArrayPeak[] = new double[300];
        double mySpeedArrayAvg[] = new double[300];
        float myAvg = 0;
        int counter = 0;

        for (int i = 0; i < 300; i++) {
            mySpeedArrayPeak[i] = tmpGlo.getSpeed10minPeak(i);
            // Only valid samples enter the sum. With no valid sample, counter stays 0 and the
            // float division fills every entry with NaN.
            if (mySpeedArrayPeak[i] < 9999) {
                myAvg = (float) (myAvg + mySpeedArrayPeak[i]);
                counter++;
            }
        }

        //average of the valid peak values, drawn as a flat line
        for (int i = 0; i < 300; i++) {
            mySpeedArrayAvg[i] = myAvg / counter;
        }

        // The series counts must be reset before each dataset build, because getDataset1 and
        // getDataset2 only ever increment them.
        stevilo_serij_peak = 1;
        stevilo_serij_avg = 1;

        mDataset1 = getDataset1(mySpeedArrayPeak, mySpeedArrayAvg);
        mRenderer1 = getRenderer1();
        setRendererStyling1();

        LinearLayout graph10min = findViewById(R.id.graph10min);

        // Clean up all children if any
        graph10min.removeAllViews();
        graph10min.refreshDrawableState();

        // 0.5f is the curve smoothness passed to the cubic line chart.
        mChartView1 = ChartFactory.getCubeLineChartView(MainActivity.this, mDataset1,
                mRenderer1, 0.5f);

        mRenderer1.setSelectableBuffer(100);
        graph10min.removeAllViews();
        graph10min.addView(mChartView1);
        // The layout now holds the view, so the field is not kept.
        mChartView1 = null;


    }


    void smer10min() {


        Globalni tmpGlo;
        tmpGlo = ((Globalni) getApplicationContext());

        int myArraySmer[] = new int[300];

        // Every slot starts as missing (10000). The loop stops before index 299, which keeps
        // Java's default 0 unless written below.
        for (int i = 0; i < 299; i++) {
            myArraySmer[i] = 10000;
        }

        //average directions in groups of four samples
        for (int i = 0; i < 299; i = i + 4) {

            int smeri[] = new int[4];

            for (int ii = 0; ii < 4; ii++) {
                smeri[ii] = 10000;
            } //10000 marks a missing value

            if ((i - offsetSmerGraf10min) >= 0 && (i + 3) < 360
                    ) {
                    smeri[0] = tmpGlo.getDirection10minAvg(i - offsetSmerGraf10min);
                    smeri[1] = tmpGlo.getDirection10minAvg(i + 1 - offsetSmerGraf10min);
                    smeri[2] = tmpGlo.getDirection10minAvg(i + 2 - offsetSmerGraf10min);
                    smeri[3] = tmpGlo.getDirection10minAvg(i + 3 - offsetSmerGraf10min);


                // The fold is seeded with the first valid direction of the group. All valid
                // entries, that one included, are then folded through povpSmer.
                int myVectorSum1 = 10000;

                if (smeri[0] != 10000) {
                    myVectorSum1 = smeri[0];
                } else if (smeri[1] != 10000) {
                    myVectorSum1 = smeri[1];
                } else if (smeri[2] != 10000) {
                    myVectorSum1 = smeri[2];
                } else if (smeri[3] != 10000) {
                    myVectorSum1 = smeri[3];
                }

                for (int i3 = 0; i3 < 4; i3++) {
                    if (smeri[i3] != 10000) {
                        myVectorSum1 = povpSmer(myVectorSum1, smeri[i3]);
                    }
                }

                // This skips writes that fall outside the 300-slot array; with offset -1 that is
                // the last group, which targets 301.
                if (i + 4 - offsetSmerGraf10min >= 0 && i + 4 - offsetSmerGraf10min < 300) {
                    // Results of 360 or more are clamped to 359, and negatives to 0. If all four
                    // samples were missing, the result stays 10000, so the slot remains a gap.
                    if (myVectorSum1 >= 0 && myVectorSum1 < 360) {
                        myArraySmer[i + 4 - offsetSmerGraf10min] = myVectorSum1;
                    } else if (myVectorSum1 > 359 && myVectorSum1 != 10000) {
                        myArraySmer[i + 4 - offsetSmerGraf10min] = 359;
                    } else if (myVectorSum1 != 10000) {
                        myArraySmer[i + 4 - offsetSmerGraf10min] = 0;
                    }
                }
            }
        }

        stevilo_serij_peak = 1;
        stevilo_serij_avg = 1;

        mDataset2 = getDataset2(myArraySmer);
        mRenderer2 = getRenderer_smer();
        setRendererStyling2();

        LinearLayout smer10min = findViewById(R.id.smer10min);

        // Clean up all children if any
        smer10min.removeAllViews();
        smer10min.refreshDrawableState();

        //scatter chart

        mChartView2 = ChartFactory.getScatterChartView(MainActivity.this, mDataset2,
                mRenderer2);

        // The chart view has already been created with this renderer, and the setting is applied
        // to that same object before the view is added.
        mRenderer2.setSelectableBuffer(100);
        smer10min.removeAllViews();
        smer10min.addView(mChartView2);
        mChartView2 = null;

    }
}
