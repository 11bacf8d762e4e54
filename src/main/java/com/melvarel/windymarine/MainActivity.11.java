package com.melvarel.windymarine;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.LinearLayout;
import java.util.Calendar;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Activity that builds the achartengine charts for the 6-hour direction and the 24-hour speed and
 * direction views. In the data arrays read here, 10000 (or any value above 9999) marks a sample
 * with no data.
 */
public class MainActivity extends Activity {

	private byte SP_unit;

	private GraphicalView mChartView6hs;

	private XYMultipleSeriesDataset mDataset6hs;

	private XYMultipleSeriesRenderer mRenderer24h;

	private XYMultipleSeriesRenderer mRenderer24hs;

	private XYMultipleSeriesRenderer mRenderer6hs;

	/**
	 * Shift between the stored sample index and the chart slot in smer6h. With the default -1, the
	 * group starting at i = 0 reads samples 1..4 and writes slot 5.
	 */
	int offsetSmerGraf6h = -1;

	/**
	 * Never filled here, so the 360 points stay 0. They are plotted as a transparent series that
	 * spans x 0..359 on the 24h charts.
	 */
	float[] dummy24h = new float[360];

	/**
	 * Series counts that the 24h renderer builders read. The dataset builders add one per gap, so
	 * a dataset must be built before its renderer.
	 */
	private int stevilo_serij_peak = 1, stevilo_serij_avg = 1;


	//															6 hours direction vector format

	void smer6h() {
		Globalni gl = (Globalni) getApplicationContext();

		// Every slot that is not written below stays 10000. The scatter chart then shows at most
		// one point per group of four samples.
		int[] vektorSmeri6h = new int[360];

		for (int i = 0; i < 359; i++) {
			vektorSmeri6h[i] = 10000;
		}

		int smer1, smer2, smer3, smer4;

		for (int i = 0; i < 359; i+=4) {
			smer1 = smer2 = smer3 = smer4 = 10000;

			// Groups whose first shifted index would be negative are skipped and stay 10000.
			if(i-offsetSmerGraf6h >= 0 && i+3<360){

				smer1 = gl.getDirection6hAvg(i-offsetSmerGraf6h);
				smer2 = gl.getDirection6hAvg(i+1-offsetSmerGraf6h);
				smer3 = gl.getDirection6hAvg(i+2-offsetSmerGraf6h);
				smer4 = gl.getDirection6hAvg(i+3-offsetSmerGraf6h);

				// The first valid sample in the group seeds the value, and each valid sample is
				// then folded in through povpSmer. An all-missing group stays 10000.
				int smer = 10000;

				if(smer1 != 10000){
					smer = smer1;
				} else if (smer2 != 10000){
					smer = smer2;
				} else if (smer3 != 10000){
					smer = smer3;
				} else if (smer4 != 10000){
					smer = smer4;
				}

				if(smer1 != 10000){
					smer = povpSmer(smer, smer1);
				}

				if(smer2 != 10000){
					smer = povpSmer(smer, smer2);
				}

				if(smer3 != 10000){
					smer = povpSmer(smer, smer3);
				}

				if(smer4 != 10000){
					smer = povpSmer(smer, smer4);
				}

				// The result goes four slots past the group start. Results above 359 are clamped
				// to 359 and negative ones to 0; 10000 is kept out so the slot stays empty.
				if(i+4-offsetSmerGraf6h>=0 && i+4-offsetSmerGraf6h<360){
					if(smer>=0 && smer<360){
						vektorSmeri6h[i+4-offsetSmerGraf6h] = smer;
					} else if(smer>359 && smer!=10000) {
						vektorSmeri6h[i+4-offsetSmerGraf6h] = 359;
					} else if(smer !=10000){
						vektorSmeri6h[i+4-offsetSmerGraf6h] = 0;
					}
				}
			}
		}

		// Counters restart at 1, one for the series that is open before any gap is found.
		stevilo_serij_peak = 1;
		stevilo_serij_avg = 1;

		mDataset6hs = getDataset6hs(vektorSmeri6h);
		mRenderer6hs = getRenderer6hs();

		setRendererStyling6hs();

		LinearLayout layout = (LinearLayout) findViewById(R.id.smer6h);

		layout.removeAllViews();
		layout.refreshDrawableState();


		mChartView6hs = ChartFactory.getScatterChartView(this, mDataset6hs, mRenderer6hs);
		mRenderer6hs.setSelectableBuffer(100);


		layout.removeAllViews();
		layout.addView(mChartView6hs);
		// The layout now holds the chart view, so this field is not needed to keep it.
		mChartView6hs = null;

	}

	//															24 hours graph labels and styling

	void labele24h() {
		Calendar c = Calendar.getInstance();

		int uraTrenutna = c.get(Calendar.HOUR_OF_DAY);
		int minutaTrenutna = Calendar.getInstance().get(Calendar.MINUTE);

		int odmikX, odmikT = 11, temp = 1;

		String[] labelaUr = new String[12];

		// Shifts the labels left as the current hour goes on. At minute 30 this is round(12.0) =
		// 12 x units.
		odmikX = (int) Math.round(minutaTrenutna * 0.4);

		// Zero-padded so that every label reads as two digits plus "h", for example "07h".
		if (uraTrenutna < 10) {
			labelaUr[0] = "0" + String.valueOf(uraTrenutna) + "h";
		} else {
			labelaUr[0] = String.valueOf(uraTrenutna) + "h";
		}

		// Hour labels going back in 2-hour steps, wrapping past midnight
		for (int i = 1; i < 12; i++) {
			uraTrenutna -= 2;

			// Stepping down by 2 from 0..23 can only reach -1 or -2, so these two cases cover the
			// wrap.
			if (uraTrenutna == -1) {
				uraTrenutna = 23;
			}

			if (uraTrenutna == -2) {
				uraTrenutna = 22;
			}

			temp = i;

			if (uraTrenutna < 10) {
				labelaUr[temp] = "0" + String.valueOf(uraTrenutna) + "h";
			} else {
				labelaUr[temp] = String.valueOf(uraTrenutna) + "h";
			}
		}

		// Labels are 30 x units apart across 360 points, and the oldest hour comes first. At 13:30
		// the label "15h" is at x 18 and "13h" is at x 348.
		for (int i = 0; i < 12; i++) {
			mRenderer24h.addXTextLabel(i * 30 + 30 - odmikX, labelaUr[odmikT]);
			odmikT--;
		}
	}

	void labele24hs() {
		Calendar c = Calendar.getInstance();

		int uraTrenutna = c.get(Calendar.HOUR_OF_DAY);
		int minutaTrenutna = Calendar.getInstance().get(Calendar.MINUTE);

		int odmikX, odmikT = 11, temp = 1;

		String[] labelaUr = new String[12];

		odmikX = (int) Math.round(minutaTrenutna * 0.4);

		if (uraTrenutna < 10) {
			labelaUr[0] = "0" + String.valueOf(uraTrenutna) + "h";
		} else {
			labelaUr[0] = String.valueOf(uraTrenutna) + "h";
		}

		for (int i = 1; i < 12; i++) {

			uraTrenutna -= 2;

			if (uraTrenutna == -1) {
				uraTrenutna = 23;
			}

			if (uraTrenutna == -2) {
				uraTrenutna = 22;
			}

			temp = i;

			if (uraTrenutna < 10) {
				labelaUr[temp] = "0" + String.valueOf(uraTrenutna) + "h";
			} else {
				labelaUr[temp] = String.valueOf(uraTrenutna) + "h";
			}

		}

		for (int i = 0; i < 12; i++) {
			mRenderer24hs.addXTextLabel(i * 30 + 30 - odmikX, labelaUr[odmikT]);
			odmikT--;
		}
	}

	private void setRendererStyling24h() {

		mRenderer24h.setBackgroundColor(Color.argb(0, 255, 0, 0));

		mRenderer24h.setAxisTitleTextSize(getResources().getDimension(R.dimen.graph_axis_title_text_size));
		mRenderer24h.setChartTitleTextSize( getResources().getDimension(R.dimen.graph_chart_title_text_size));
		mRenderer24h.setLabelsTextSize(getResources().getDimension( R.dimen.graph_labels_text_size));
		mRenderer24h.setLegendTextSize( getResources().getDimension(R.dimen.graph_legend_text_size));

		mRenderer24h.setMargins(new int[] {
				getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_top),
				getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_left),
				getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_bottom),
				getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_right)
		});

		mRenderer24h.setYLabels(0);
		mRenderer24h.setYAxisMin(0);
		mRenderer24h.setYLabelsAlign(Paint.Align.RIGHT);
		mRenderer24h.setYLabelsPadding(30);

		float yMax = 0;
		
		Globalni gl = (Globalni) getApplicationContext();

		// Samples marked missing are skipped. yMax is the raw stored value, before any SP_unit
		// conversion, and it stays 0 if every sample is missing.
		for (int i = 0; i < 360; i++) {
			if (gl.getSpeed24hPeak(i) < 10000
					&& gl.getSpeed24hPeak(i) > yMax) {
				yMax = gl.getSpeed24hPeak(i);
			}
		}

		PrikazYosi.PrikaziOs(SP_unit, yMax, mRenderer24h);

		mRenderer24h.setShowGridX(true);
		mRenderer24h.setGridColor(Color.argb(60, 123, 123, 123));

		mRenderer24h.setZoomButtonsVisible(false); // Disable the zoom button
		mRenderer24h.setPanEnabled(false, false); // Disable different panning
		mRenderer24h.setZoomEnabled(false, false); // Disable the different zooms

		mRenderer24h.setXLabelsPadding(getResources().getDimension(R.dimen.graph_x_labels_padding)); // Ravenjati paddingom labelov v grafu
		mRenderer24h.setYLabelsPadding(getResources().getDimension(R.dimen.graph_y_labels_padding)); // Ravenjati paddingom labelov v grafu
		mRenderer24h.setXLabels(0);
		mRenderer24h.setYLabelsVerticalPadding(getResources().getDimension(R.dimen.graph_y__labels_vertical_padding));

		mRenderer24h.setXLabelsColor(Color.parseColor("#7b7b7b"));

		mRenderer24h.setYAxisMin(0);

		mRenderer24h.setXLabelsAlign(Paint.Align.LEFT);
		mRenderer24h.setXLabelsPadding(getResources().getDimension(R.dimen.graph_x_labels_padding));
		mRenderer24h.setXLabelsAngle(-45.0f);

		labele24h();

		mRenderer24h.setXLabelsAlign(Paint.Align.CENTER);
		mRenderer24h.setShowCustomTextGrid(true);
		mRenderer24h.setYLabelsColor(0, Color.parseColor("#7b7b7b"));
		mRenderer24h.setAxesColor(Color.parseColor("#7b7b7b"));
	}

	private void setRendererStyling24hs() {

		mRenderer24hs.setBackgroundColor(Color.argb(0, 255, 0, 0));

		mRenderer24hs.setAxisTitleTextSize(getResources().getDimension(R.dimen.graph_axis_title_text_size));
		mRenderer24hs.setChartTitleTextSize(getResources().getDimension(R.dimen.graph_chart_title_text_size));
		mRenderer24hs.setLabelsTextSize(getResources().getDimension(R.dimen.graph_labels_text_size));
		mRenderer24hs.setLegendTextSize(getResources().getDimension(R.dimen.graph_legend_text_size));

		mRenderer24hs.setMargins(new int[] {
				getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_top),
				getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_left),
				getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_bottom),
				getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_right)
		});

		mRenderer24hs.setZoomButtonsVisible(false); // Disable the zoom button
		mRenderer24hs.setPanEnabled(false, false); // Disable different panning
		mRenderer24hs.setZoomEnabled(false, false); // Disable the different zooms

		mRenderer24hs.setXLabelsPadding(getResources().getDimension(R.dimen.graph_x_labels_padding)); // Ravenjati paddingom labelov v grafu
		mRenderer24hs.setYLabelsPadding(getResources().getDimension(R.dimen.graph_y_labels_padding)); // Ravenjati paddingom labelov v grafu
		mRenderer24hs.setYLabels(0);
		mRenderer24hs.setXLabels(0);

		mRenderer24hs.setGridColor(Color.argb(60, 123, 123, 123));

		mRenderer24hs.setYLabelsVerticalPadding(getResources().getDimension(R.dimen.graph_y__labels_vertical_padding));

		mRenderer24hs.setYLabelsColor(0, Color.parseColor("#7f7f7f"));
		mRenderer24hs.setXLabelsColor(Color.parseColor("#7f7f7f"));

		mRenderer24hs.setYAxisMin(0);

		mRenderer24hs.setYLabelsAlign(Paint.Align.LEFT);
		mRenderer24hs.setYLabelsPadding(30);


		mRenderer24hs.setXLabelsPadding(getResources().getDimension(R.dimen.graph_x_labels_padding));
		mRenderer24hs.setXLabelsAngle(-45.0f);

		labele24hs();

		// The Y axis is fixed at 0..360 with a label every 45. The labels are left-padded to the
		// same width so they line up.
		mRenderer24hs.addYTextLabel(0, "    0");
		mRenderer24hs.addYTextLabel(45, "   45");
		mRenderer24hs.addYTextLabel(90, "   90");
		mRenderer24hs.addYTextLabel(135, "  135");
		mRenderer24hs.addYTextLabel(180, "  180");
		mRenderer24hs.addYTextLabel(225, "  225");
		mRenderer24hs.addYTextLabel(270, "  270");
		mRenderer24hs.addYTextLabel(315, "  315");
		mRenderer24hs.addYTextLabel(360, "  360");
		mRenderer24hs.setYLabelsColor(0, Color.parseColor("#029452"));
		mRenderer24hs.setYAxisMax(360);

		mRenderer24hs.setShowCustomTextGrid(true);

		mRenderer24hs.setAxesColor(Color.parseColor("#7b7b7b"));

		float density = getResources().getDisplayMetrics().density;

		// Points are drawn larger on screens with a density of 2.5 or more.
		if(density >= 2.5){
			mRenderer24hs.setPointSize(3);
		} else {
			mRenderer24hs.setPointSize(2.4f);
		}
	}

	private XYMultipleSeriesDataset getDataset24h(double[] peakSpeed,
			double[] avgSpeed) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

		XYSeries xy1 = new XYSeries("avg");
		boolean zaporednaNicli = false;
		int indexNicle = 0;

		// Each run of missing samples ends the current series, so the line breaks at the gap. The
		// x index keeps counting through the gap, so it keeps its width.
		for (int j = 0; j < avgSpeed.length; j++) {

			if (avgSpeed[j] > 9999) {

				// A new series is added only on the first missing sample of a run. A gap at j = 0
				// still adds an empty series.
				if (!zaporednaNicli) {
					dataset.addSeries(xy1);
					xy1 = new XYSeries("avg");
					stevilo_serij_avg++;
				}

				// If the last sample is missing, a 0 point is placed at the final x.
				if (j + 1 == avgSpeed.length) {
					xy1.add(indexNicle, 0);
				}

				indexNicle++;
				zaporednaNicli = true;

			} else {

				// An SP_unit outside 0..3 adds no point but still advances x, which leaves a hole.
				switch (SP_unit) {
				case 0:
					xy1.add(indexNicle, avgSpeed[j]);
					break;
				case 1:
					xy1.add(indexNicle, (avgSpeed[j] * 3.6));
					break;
				case 2:
					xy1.add(indexNicle, (avgSpeed[j] * 1.94));
					break;
				case 3:
					xy1.add(indexNicle, (avgSpeed[j] * 2.24));
					break;

				}

				indexNicle++;
				zaporednaNicli = false;
			}
		}

		// The series order is every avg series, then every peak series, then the dummy.
		// getRenderer24h adds its renderers in this same order and count, and the renderers are
		// paired with the series by index.
		dataset.addSeries(xy1);

		XYSeries xy2 = new XYSeries("peak");

		zaporednaNicli = false;
		indexNicle = 0;

		for (int i = 0; i < peakSpeed.length; i++) {

			if (peakSpeed[i] > 9999) {

				if (!zaporednaNicli) {
					dataset.addSeries(xy2);
					xy2 = new XYSeries("peak");
					stevilo_serij_peak++;
				}

				if (i + 1 == peakSpeed.length) {
					xy2.add(indexNicle, 0);
				}

				indexNicle++;
				zaporednaNicli = true;

			} else {

				switch (SP_unit) {
				case 0:
					xy2.add(indexNicle, peakSpeed[i]);
					break;
				case 1:
					xy2.add(indexNicle, (peakSpeed[i] * 3.6));
					break;
				case 2:
					xy2.add(indexNicle, (peakSpeed[i] * 1.94));
					break;
				case 3:
					xy2.add(indexNicle, (peakSpeed[i] * 2.24));
					break;

				}

				indexNicle++;
				zaporednaNicli = false;
			}
		}

		dataset.addSeries(xy2);

		XYSeries xy3 = new XYSeries("dummy");
		for (int i = 0; i < dummy24h.length; i++) {
			xy3.add(i, dummy24h[i]);
		}
		dataset.addSeries(xy3);

		return dataset;
	}

	/**
	 * Same gap splitting as getDataset24h, for direction values with no unit conversion. The order
	 * is the avg series and then the dummy, to match getRenderer24hs.
	 */
	private XYMultipleSeriesDataset getDataset24hs(int[] avgSpeed) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();


		XYSeries xy1 = new XYSeries("avg");
		int indexNicle = 0;

		boolean zaporednaNicli = false;

		for (int j = 0; j < avgSpeed.length; j++) {

			if (avgSpeed[j] > 9999) {

				if (!zaporednaNicli) {
					dataset.addSeries(xy1);
					xy1 = new XYSeries("avg");
					stevilo_serij_avg++;
				}

				if (j + 1 == avgSpeed.length) {
					xy1.add(indexNicle, 0);
				}

				indexNicle++;
				zaporednaNicli = true;

			} else {

				xy1.add(indexNicle, avgSpeed[j]);
				indexNicle++;
				zaporednaNicli = false;
			}
		}

		dataset.addSeries(xy1);

		XYSeries xy3 = new XYSeries("dummy");
		for (int i = 0; i < dummy24h.length; i++) {
			xy3.add(i, dummy24h[i]);
		}
		dataset.addSeries(xy3);

		return dataset;
	}

	private XYMultipleSeriesRenderer getRenderer24h() {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

		renderer.setMargins(new int[] {
				getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_top),
				getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_left),
				getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_bottom),
				getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_right) });

		XYSeriesRenderer r20 = new XYSeriesRenderer();

		// Each series gets its own renderer. A new one is made only between iterations, so none is
		// left unused.
		for (int i = 0; i < stevilo_serij_avg; i++) {

			r20.setColor(Color.parseColor("#0070c0"));
			r20.setShowLegendItem(false);
			r20.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
			renderer.addSeriesRenderer(r20);
			if ((stevilo_serij_avg - 1) != i) {
				r20 = new XYSeriesRenderer();
			}

		}

		XYSeriesRenderer r21 = new XYSeriesRenderer();

		for (int i = 0; i < stevilo_serij_peak; i++) {

			r21.setColor(Color.parseColor("#c00000"));
			r21.setShowLegendItem(false);
			r21.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
			renderer.addSeriesRenderer(r21);
			if ((stevilo_serij_peak - 1) != i) {
				r21 = new XYSeriesRenderer();
			}
		}

		// This renderer belongs to the dummy series. It is transparent, so that series only fixes
		// the x range.
		XYSeriesRenderer r22 = new XYSeriesRenderer();
		r22.setColor(Color.TRANSPARENT);
		r22.setShowLegendItem(false);
		r22.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
		renderer.addSeriesRenderer(r22);

		renderer.setAxesColor(Color.argb(35, 255, 255, 255));
		renderer.setLabelsColor(Color.parseColor("#7f7f7f"));
		renderer.setMarginsColor(Color.argb(0, 255, 0, 0));

		renderer.setYAxisAlign(Paint.Align.LEFT, 0);

		return renderer;
	}

	private XYMultipleSeriesRenderer getRenderer24hs() {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

		renderer.setMargins(new int[] { getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_top),
				getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_left),
				getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_bottom),
				getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_right) });

		XYSeriesRenderer r20 = new XYSeriesRenderer();

		for (int i = 0; i < stevilo_serij_avg; i++) {

			r20.setColor(Color.parseColor("#029452"));
			r20.setShowLegendItem(false);
			r20.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
			r20.setPointStyle(PointStyle.CIRCLE);
			r20.setFillPoints(true);

			renderer.addSeriesRenderer(r20);

			if ((stevilo_serij_avg - 1) != i) {
				r20 = new XYSeriesRenderer();
			}
		}

		XYSeriesRenderer r22 = new XYSeriesRenderer();
		r22.setColor(Color.TRANSPARENT);
		r22.setShowLegendItem(false);
		r22.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
		renderer.addSeriesRenderer(r22);

		renderer.setAxesColor(Color.argb(35, 255, 255, 255));
		renderer.setLabelsColor(Color.parseColor("#7f7f7f"));
		renderer.setMarginsColor(Color.argb(0, 255, 0, 0));

		// The direction axis sits on the right, and the speed chart puts its axis on the left.
		renderer.setYAxisAlign(Paint.Align.RIGHT, 0);

		return renderer;
	}
}
