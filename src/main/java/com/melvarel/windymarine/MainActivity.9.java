package com.melvarel.windymarine;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Draws two one-hour charts from 360 samples held in Globalni: wind speed as avg and peak lines,
 * and direction as a scatter plot. A sample value above 9999 (10000) marks missing data.
 */
public class MainActivity extends Activity {
	//graf smer za hitrost
	int offsetSmerGraf1h = -1;

	private XYMultipleSeriesRenderer mRenderer1h;
	private XYMultipleSeriesDataset mDataset1h;
	private GraphicalView mChartView1h;

	float[] dummy1h = new float[360];

	// dodane za gornji graf
	private int stevilo_serij_peak = 1;
	private int stevilo_serij_avg = 1;

	// spremenljivke za graf smeri
	private XYMultipleSeriesDataset mDataset1hs;
	private GraphicalView mChartView1hs;
	private XYMultipleSeriesRenderer mRenderer1hs;
	private byte SP_unit;

	private void setRendererStyling1h() {
		// Alpha 0 makes the chart background fully transparent.
		mRenderer1h.setBackgroundColor(Color.argb(0, 255, 0, 0));
		mRenderer1h.setAxisTitleTextSize(getResources().getDimension(
				R.dimen.graph_axis_title_text_size));
		mRenderer1h.setChartTitleTextSize(getResources().getDimension(
				R.dimen.graph_chart_title_text_size));
		mRenderer1h.setLabelsTextSize(getResources().getDimension(
				R.dimen.graph_labels_text_size));
		mRenderer1h.setLegendTextSize(getResources().getDimension(
				R.dimen.graph_legend_text_size));
		mRenderer1h.setMargins(new int[] {
				getResources().getDimensionPixelOffset(
						R.dimen.main_graph_margin_top),
				getResources().getDimensionPixelOffset(
						R.dimen.main_graph_margin_left),
				getResources().getDimensionPixelOffset(
						R.dimen.main_graph_margin_bottom),
				getResources().getDimensionPixelOffset(
						R.dimen.main_graph_margin_right) });
		mRenderer1h.setShowGridX(true);
		mRenderer1h.setGridColor(Color.argb(60, 123, 123, 123));
		mRenderer1h.setZoomButtonsVisible(false);
		mRenderer1h.setPanEnabled(false, false);
		mRenderer1h.setZoomEnabled(false, false);
		mRenderer1h.setXLabelsPadding(getResources().getDimension(
				R.dimen.graph_x_labels_padding));
		mRenderer1h.setYLabelsPadding(getResources().getDimension(
				R.dimen.graph_y_labels_padding));
		// No automatic x labels, so only the custom text labels added below appear.
		mRenderer1h.setXLabels(0);
		mRenderer1h.setYLabelsVerticalPadding(getResources().getDimension(
				R.dimen.graph_y__labels_vertical_padding));
		mRenderer1h.setXLabelsColor(Color.parseColor("#7b7b7b"));
		mRenderer1h.setXLabelsAlign(Paint.Align.LEFT);
		mRenderer1h.setYLabels(0);
		mRenderer1h.setYLabelsAlign(Paint.Align.RIGHT);
		// Replaces the graph_y_labels_padding value set above.
		mRenderer1h.setYLabelsPadding(30); // left, right
		mRenderer1h.setYAxisMin(0);

		Globalni global = ((Globalni) getApplicationContext());

		// poiskat peak

		float max = 0;
		// The peak scan skips the 10000 no-data marker. max stays in the stored unit and is 0 when
		// every sample is missing.
		for (int i = 0; i < 360; i++) {
			if (global.getSpeed1hPeak(i) < 10000) {
				if (global.getSpeed1hPeak(i) > max)
					max = global.getSpeed1hPeak(i);
			}
		}

		PrikazYosi.PrikaziOs(SP_unit, max, mRenderer1h);

		// niz labele

		mRenderer1h.addXTextLabel(0, "60");
		mRenderer1h.addXTextLabel(60, "50");
		mRenderer1h.addXTextLabel(120, "40");
		mRenderer1h.addXTextLabel(180, "30");
		mRenderer1h.addXTextLabel(240, "20");
		mRenderer1h.addXTextLabel(300, "10");
		mRenderer1h.addXTextLabel(359, "- min");

		mRenderer1h.setXLabelsAlign(Paint.Align.CENTER);
		mRenderer1h.setShowCustomTextGrid(true);

		mRenderer1h.setYLabelsColor(0, Color.parseColor("#7b7b7b"));
		mRenderer1h.setAxesColor(Color.parseColor("#7b7b7b"));

	}

	private void setRendererStyling1hs() {
		mRenderer1hs.setBackgroundColor(Color.argb(0, 255, 0, 0));
		mRenderer1hs.setAxisTitleTextSize(getResources().getDimension(
				R.dimen.graph_axis_title_text_size));
		mRenderer1hs.setChartTitleTextSize(getResources().getDimension(
				R.dimen.graph_chart_title_text_size));
		mRenderer1hs.setLabelsTextSize(getResources().getDimension(
				R.dimen.graph_labels_text_size));
		mRenderer1hs.setLegendTextSize(getResources().getDimension(
				R.dimen.graph_legend_text_size));
		mRenderer1hs.setMargins(new int[] {
				getResources().getDimensionPixelOffset(
						R.dimen.main_graph_margin_top),
				getResources().getDimensionPixelOffset(
						R.dimen.main_graph_margin_left),
				getResources().getDimensionPixelOffset(
						R.dimen.main_graph_margin_bottom),
				getResources().getDimensionPixelOffset(
						R.dimen.main_graph_margin_right) });
		mRenderer1hs.setZoomButtonsVisible(false);
		mRenderer1hs.setPanEnabled(false, false);
		mRenderer1hs.setZoomEnabled(false, false);
		mRenderer1hs.setXLabelsPadding(getResources().getDimension(
				R.dimen.graph_x_labels_padding));
		mRenderer1hs.setYLabelsPadding(getResources().getDimension(
				R.dimen.graph_y_labels_padding));
		mRenderer1hs.setYLabels(0);
		mRenderer1hs.setXLabels(0);

		mRenderer1hs.setGridColor(Color.argb(60, 123, 123, 123));
		mRenderer1hs.setYLabelsVerticalPadding(getResources().getDimension(
				R.dimen.graph_y__labels_vertical_padding));
		mRenderer1hs.setYLabelsColor(0, Color.parseColor("#7f7f7f"));
		mRenderer1hs.setXLabelsColor(Color.parseColor("#7f7f7f"));

		mRenderer1hs.setYAxisMin(0);
		mRenderer1hs.setYLabelsAlign(Paint.Align.LEFT);
		// Replaces the graph_y_labels_padding value set above.
		mRenderer1hs.setYLabelsPadding(30); // left, right

		mRenderer1hs.addYTextLabel(0, "    0");
		mRenderer1hs.addYTextLabel(45, "   45");
		mRenderer1hs.addYTextLabel(90, "   90");
		mRenderer1hs.addYTextLabel(135, "  135");
		mRenderer1hs.addYTextLabel(180, "  180");
		mRenderer1hs.addYTextLabel(225, "  225");
		mRenderer1hs.addYTextLabel(270, "  270");
		mRenderer1hs.addYTextLabel(315, "  315");
		mRenderer1hs.addYTextLabel(360, "  360");

		// Replaces the grey set above, so the degree labels are drawn green.
		mRenderer1hs.setYLabelsColor(0, Color.parseColor("#029452"));
		// The direction axis is fixed to 0 to 360 degrees and labelled every 45.
		mRenderer1hs.setYAxisMax(360);

		mRenderer1hs.addXTextLabel(0, "60");
		mRenderer1hs.addXTextLabel(60, "50");
		mRenderer1hs.addXTextLabel(120, "40");
		mRenderer1hs.addXTextLabel(180, "30");
		mRenderer1hs.addXTextLabel(240, "20");
		mRenderer1hs.addXTextLabel(300, "10");
		mRenderer1hs.addXTextLabel(359, "- min");
		mRenderer1hs.setShowCustomTextGrid(true);
		mRenderer1hs.setAxesColor(Color.parseColor("#7b7b7b"));

		// debelina point na pravi velikosti zaslona
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float density = metrics.density;

		// Larger points on screens with a density of 2.5 or more.
		if (density >= 2.5)
			mRenderer1hs.setPointSize(3f);
		else
			mRenderer1hs.setPointSize(2.4f);

	}

	private XYMultipleSeriesDataset getDataset1h(double[] speed1hPeak,
			double speed1hAvg[]) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

		// break line
		int avgindeks = 0;
		boolean prazna = false;
		XYSeries avg = new XYSeries("avg");

		for (int i = 0; i < speed1hAvg.length; i++) {
			// A value above 9999 marks a missing sample. Each run of missing samples closes the
			// current series and starts a new one, so the line breaks instead of bridging the gap.
			// The counter grows once per break so getRenderer1h adds a matching number of
			// renderers. A gap at index 0 adds an empty series, which is still counted.
			if (speed1hAvg[i] > 9999) {
				// prekini seriejo

				if (!prazna) {
					dataset.addSeries(avg);
					avg = new XYSeries("avg");
					stevilo_serij_avg++;
				}

				// When the last sample is missing, the open series gets one zero point at the last
				// index.
				if (i + 1 == speed1hAvg.length)
					avg.add(avgindeks, 0);

				avgindeks++;
				// trenutno smo prazni
				prazna = true;
			} else {
				// Converts from the stored unit: 0 keeps the value, 1 multiplies by 3.6 (5 becomes
				// 18), 2 by 1.94 and 3 by 2.24. Any other unit adds no point, but the index still
				// advances.
				switch (SP_unit) {
				case 0:
					avg.add(avgindeks, speed1hAvg[i]);
					break;
				case 1:
					avg.add(avgindeks, speed1hAvg[i] * 3.6);
					break;
				case 2:
					avg.add(avgindeks, speed1hAvg[i] * 1.94);
					break;
				case 3:
					avg.add(avgindeks, speed1hAvg[i] * 2.24);
					break;
				}
				avgindeks++;
				// trenutno niso prazni
				prazna = false;
			}
		}

		// Series order is all avg parts, then all peak parts, then dummy. getRenderer1h adds
		// renderers in the same order, and achartengine pairs series and renderers by index.
		dataset.addSeries(avg);

		int peakindeks = 0;
		XYSeries peak = new XYSeries("peak");

		prazna = false;

		for (int i = 0; i < speed1hPeak.length; i++) {
			if (speed1hPeak[i] > 9999) {
				// prekini seriejo

				if (!prazna) {
					dataset.addSeries(peak);
					peak = new XYSeries("peak");
					stevilo_serij_peak++;
				}

				if (i + 1 == speed1hPeak.length)
					peak.add(peakindeks, 0);

				peakindeks++;
				// trenutno smo prazni
				prazna = true;
			} else {
				switch (SP_unit) {
				case 0:
					peak.add(peakindeks, speed1hPeak[i]);
					break;
				case 1:
					peak.add(peakindeks, speed1hPeak[i] * 3.6);
					break;
				case 2:
					peak.add(peakindeks, speed1hPeak[i] * 1.94);
					break;
				case 3:
					peak.add(peakindeks, speed1hPeak[i] * 2.24);
					break;
				}
				peakindeks++;
				// trenutno niso prazni
				prazna = false;
			}
		}

		dataset.addSeries(peak);

		// 360 zero points, drawn with a transparent renderer, keep the x range at 0 to 359 even
		// when the real series are short or split.
		XYSeries dummy = new XYSeries("dummy");

		for (int i = 0; i < dummy1h.length; i++) {
			dummy.add(i, dummy1h[i]);
		}

		dataset.addSeries(dummy);

		return dataset;
	}

	private XYMultipleSeriesDataset getDataset1hs(int[] speed1hAvg) {

		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

		// break line
		int avgindeks = 0;
		boolean prazna = false;
		XYSeries avg = new XYSeries("avg");

		for (int i = 0; i < speed1hAvg.length; i++) {
			if (speed1hAvg[i] > 9999) {
				// prekini seriejo

				if (!prazna) {
					dataset.addSeries(avg);
					avg = new XYSeries("avg");
					stevilo_serij_avg++;
				}

				if (i + 1 == speed1hAvg.length)
					avg.add(avgindeks, 0);

				avgindeks++;
				// trenutno smo prazni
				prazna = true;
			} else {
				avg.add(avgindeks, (double) speed1hAvg[i]);

				avgindeks++;
				// trenutno niso prazni
				prazna = false;
			}
		}

		dataset.addSeries(avg);

		XYSeries dummy = new XYSeries("dummy");

		for (int i = 0; i < dummy1h.length; i++) {
			dummy.add(i, dummy1h[i]);
		}

		dataset.addSeries(dummy);

		return dataset;
	}

	private XYMultipleSeriesRenderer getRenderer1h() {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

		renderer.setMargins(new int[] {
				getResources().getDimensionPixelOffset(
						R.dimen.xx_graph_margin_top),
				getResources().getDimensionPixelOffset(
						R.dimen.xx_graph_margin_left),
				getResources().getDimensionPixelOffset(
						R.dimen.xx_graph_margin_bottom),
				getResources().getDimensionPixelOffset(
						R.dimen.xx_graph_margin_right) });

		// Adds one renderer per avg series counted in getDataset1h. Breaking on the last pass
		// avoids creating an extra renderer that is never added.
		XYSeriesRenderer r1 = new XYSeriesRenderer();
		for (int i = 0; i < stevilo_serij_avg; i++) {
			r1.setColor(Color.parseColor("#0070c0"));
			r1.setShowLegendItem(false);
			r1.setLineWidth(getResources().getDimension(
					R.dimen.graph_debelina_crte));
			renderer.addSeriesRenderer(r1);

			if (stevilo_serij_avg - 1 == i)
				break;
			else
				r1 = new XYSeriesRenderer();
		}

		XYSeriesRenderer r2 = new XYSeriesRenderer();
		for (int i = 0; i < stevilo_serij_peak; i++) {
			r2.setColor(Color.parseColor("#c00000"));
			r2.setShowLegendItem(false);
			r2.setLineWidth(getResources().getDimension(
					R.dimen.graph_debelina_crte));
			renderer.addSeriesRenderer(r2);

			if (stevilo_serij_peak - 1 == i)
				break;
			else
				r2 = new XYSeriesRenderer();
		}

		// Transparent renderer for the dummy series, which is always the last series.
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

	private XYMultipleSeriesRenderer getRenderer1hs() {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

		renderer.setMargins(new int[] {
				getResources().getDimensionPixelOffset(
						R.dimen.xx_graph_margin_top),
				getResources().getDimensionPixelOffset(
						R.dimen.xx_graph_margin_left),
				getResources().getDimensionPixelOffset(
						R.dimen.xx_graph_margin_bottom),
				getResources().getDimensionPixelOffset(
						R.dimen.xx_graph_margin_right) });

		XYSeriesRenderer r1 = new XYSeriesRenderer();
		for (int i = 0; i < stevilo_serij_avg; i++) {
			r1.setColor(Color.parseColor("#029452"));
			r1.setShowLegendItem(false);
			r1.setLineWidth(getResources().getDimension(
					R.dimen.graph_debelina_crte));
			r1.setPointStyle(PointStyle.CIRCLE);
			r1.setFillPoints(true);
			renderer.addSeriesRenderer(r1);

			if (stevilo_serij_avg - 1 == i)
				break;
			else
				r1 = new XYSeriesRenderer();
		}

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

	void hitrost1h() {
		Globalni global = ((Globalni) getApplicationContext());

		double[] speed1hAvg = new double[360];
		double[] speed1hPeak = new double[360];

		for (int i = 0; i < 360; i++) {
			speed1hPeak[i] = global.getSpeed1hPeak(i);
		}

		for (int i = 0; i < 360; i++) {
			speed1hAvg[i] = global.getSpeed1hAvg(i);
		}

		// nastavi število serij
		stevilo_serij_peak = 1;
		stevilo_serij_avg = 1;

		mDataset1h = getDataset1h(speed1hPeak, speed1hAvg);

		mRenderer1h = getRenderer1h();
		// Runs after getRenderer1h and replaces its xx_graph margins with the main_graph values.
		setRendererStyling1h();

		// dodaj graf
		LinearLayout chartContainer1h = (LinearLayout) findViewById(R.id.graph1h);
		chartContainer1h.removeAllViews();
		chartContainer1h.refreshDrawableState();
		mChartView1h = ChartFactory.getCubeLineChartView(this, mDataset1h,
				mRenderer1h, 0.5f);
		mRenderer1h.setSelectableBuffer(100);

		chartContainer1h.removeAllViews();
		chartContainer1h.addView(mChartView1h);
		mChartView1h = null;

	}

	void smer1h() {
		Globalni global = ((Globalni) getApplicationContext());

		int[] speed1hAvg = new int[360];

		for (int i = 0; i < 359; i++) {
			speed1hAvg[i] = 10000;
		}

		int avg[];

		// Directions are read in blocks of four, shifted by offsetSmerGraf1h. With the default -1,
		// i = 0 reads samples 1 to 4 and writes slot 5. Only one slot per block is filled; the
		// rest stay 10000 and are drawn as no point.
		for (int i = 0; i < 359; i += 4) {
			int smeri[] = { 10000, 10000, 10000, 10000 };

			if ((i - offsetSmerGraf1h) >= 0 && i + 3 < 360) {
				smeri[0] = global.getDirection1hAvg(i - offsetSmerGraf1h);
				smeri[1] = global.getDirection1hAvg(i + 1 - offsetSmerGraf1h);
				smeri[2] = global.getDirection1hAvg(i + 2 - offsetSmerGraf1h);
				smeri[3] = global.getDirection1hAvg(i + 3 - offsetSmerGraf1h);

				int privzeta;

				// The first valid sample of the block seeds the averaging. If all four samples are
				// missing, konecna stays 10000 and nothing is written.
				if (smeri[0] != 10000)
					privzeta = smeri[0];
				else if (smeri[1] != 10000)
					privzeta = smeri[1];
				else if (smeri[2] != 10000)
					privzeta = smeri[2];
				else if (smeri[3] != 10000)
					privzeta = smeri[3];
				else
					privzeta = 10000;

				int konecna = privzeta;

				for (int a = 0; a < 4; a++) {
					if (smeri[a] != 10000)
						konecna = povpSmer(konecna, smeri[a]);
				}

				if ((i + 4 - offsetSmerGraf1h) < 360
						&& (i + 4 - offsetSmerGraf1h) >= 0) {
					// Results above 359 are stored as 359 and negative ones as 0. The 10000 marker
					// is never written.
					if (konecna >= 0 && konecna < 360)
						speed1hAvg[i + 4 - offsetSmerGraf1h] = konecna;
					else if (konecna > 359 && konecna != 10000)
						speed1hAvg[(i + 4 - offsetSmerGraf1h)] = 359;
					else if (konecna != 10000)
						speed1hAvg[(i + 4 - offsetSmerGraf1h)] = 0;
				}
			}

		}

		avg = speed1hAvg;

		// nastavi število serij
		stevilo_serij_peak = 1;
		stevilo_serij_avg = 1;

		// nastavi dataset
		mDataset1hs = getDataset1hs(avg);

		// nastavi renderer
		mRenderer1hs = getRenderer1hs();
		setRendererStyling1hs();

		// dodaj graf
		LinearLayout chartContainer1hs = (LinearLayout) findViewById(R.id.smer1h);
		chartContainer1hs.removeAllViews();
		chartContainer1hs.refreshDrawableState();
		mChartView1hs = ChartFactory.getScatterChartView(this, mDataset1hs,
				mRenderer1hs);
		mRenderer1hs.setSelectableBuffer(100);

		chartContainer1hs.removeAllViews();
		chartContainer1hs.addView(mChartView1hs);
		mChartView1hs = null;
	}
}
