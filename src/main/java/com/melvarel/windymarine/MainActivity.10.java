package com.melvarel.windymarine;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint.Align;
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
 * Shows the speed (average and gust) and direction of the last 6 hours, each as a chart of 360
 * samples.
 */
public class MainActivity extends Activity {
	private GraphicalView mChartView6h;
	
	/*360 tock nevidne serije "dummy", ki doloci obseg osi X*/
	float[] dummy6h = new float[360];

	private XYMultipleSeriesDataset mDataset6h;
	

	private XYMultipleSeriesRenderer mRenderer6h;

	private XYMultipleSeriesRenderer mRenderer6hs;

	/**
	 * Speed unit used in getDataset6h: 0 m/s, 1 km/h, 2 knots, 3 mph. Any other value adds no
	 * points, though X still advances.
	 */
	private byte SP_unit;

	private int stevilo_serij_peak=1; //stevilo serij v datasetu, da getRenderer doda enako stevilo rendererjev
	private int stevilo_serij_avg=1;
	
		
	/*doda oznake ur na os X grafa hitrosti zadnjih 6 ur*/
		void labele6h() {

			int ura = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			int minute = Calendar.getInstance().get(Calendar.MINUTE);

			String[] labele_miruj = new String[6];

			// One X step is 2 minutes (360 steps over 6 hours), so minutes are turned into steps.
			minute = minute/2;

			if(ura < 10) {
				labele_miruj[0] = "0" + String.valueOf(ura)+"h";
			}
			else {
				labele_miruj[0] = String.valueOf(ura)+"h";
			}

			for(int i = 1; i < 6; i++){
				// Hours wrap past midnight, as in 01h, 00h, 23h.
				ura--;
				if(ura == -1)
					ura = 23;
				if(ura == -2)
					ura = 22;

				if(ura < 10) {
					labele_miruj[i] = "0" + String.valueOf(ura) + "h";
				}
				else {
					labele_miruj[i] = String.valueOf(ura) + "h";
				}
			}

			//oznake od najstarejse ure proti trenutni
			int j = 5;
			for(int i = 0; i < 6; i++) {
				// Each label sits at the start of its hour, counted back from step 360. At 14:30
				// minute is 15, so 09h lands at 45 and 14h at 345, which is 15 steps (30 minutes)
				// before the end.
				final int DAY = i * 60+60-minute;
				mRenderer6h.addXTextLabel(DAY, labele_miruj[j]);
				j--;
			}

		}
	
	
	/*doda oznake ur na os X grafa smeri zadnjih 6 ur*/
	void labele6hs() {

		int ura = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		int minute = Calendar.getInstance().get(Calendar.MINUTE);

		String[] labele_miruj = new String[6];

		minute = minute/2;

		if(ura < 10) {
			labele_miruj[0] = "0" + String.valueOf(ura)+"h";
		}
		else {
			labele_miruj[0] = String.valueOf(ura)+"h";
		}

		for(int i = 1; i < 6; i++){
			ura--;
			if(ura == -1)
				ura = 23;
			if(ura == -2)
				ura = 22;

			if(ura < 10) {
				labele_miruj[i] = "0" + String.valueOf(ura) + "h";
			}
			else {
				labele_miruj[i] = String.valueOf(ura) + "h";
			}
		}

		//oznake od najstarejse ure proti trenutni
		int j = 5;
		// Placement is the same as in labele6h.
		for(int i = 0; i < 6; i++) {
			final int DAY = i * 60+60-minute;
			mRenderer6hs.addXTextLabel(DAY, labele_miruj[j]);
			j--;
		}

	}

	
	/* nastavi izgled grafa hitrosti zadnjih 6 ur */
	private void setRendererStyling6h() {
		
	        mRenderer6h.setBackgroundColor(Color.argb(0, 255, 0, 0)); //transparent background
		mRenderer6h.setAxisTitleTextSize(getResources().getDimension(R.dimen.graph_axis_title_text_size));

		mRenderer6h.setChartTitleTextSize(getResources().getDimension(R.dimen.graph_chart_title_text_size));

		mRenderer6h.setLabelsTextSize(getResources().getDimension(R.dimen.graph_labels_text_size));
		mRenderer6h.setLegendTextSize(getResources().getDimension(R.dimen.graph_legend_text_size));

		mRenderer6h.setMargins(new int[]{	getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_top), 
							getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_left), 
							getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_bottom), 
							getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_right)});

		mRenderer6h.setYLabels(0); 
		mRenderer6h.setYAxisMin(0);
		mRenderer6h.setYLabelsAlign(Align.RIGHT);
		mRenderer6h.setYLabelsPadding(30);
		//najvecja veljavna sunkovita hitrost doloci obseg osi Y
		Globalni c = ((Globalni)getApplicationContext());
		// Values of 10000 and above mark missing samples and are left out. With no valid sample
		// the maximum stays 0. This is the stored value before unit conversion; the unit is passed
		// separately.
		float maxhitrost=0;
		for (int i=0; i<360; i++)
			if (c.getSpeed6hPeak(i) < 10000  && c.getSpeed6hPeak(i) > maxhitrost)
				maxhitrost = c.getSpeed6hPeak(i);
		
		PrikazYosi.PrikaziOs(SP_unit, maxhitrost, mRenderer6h);
	        
		mRenderer6h.setShowGridX(true);
		mRenderer6h.setGridColor(Color.argb(60,123,123,123));
		mRenderer6h.setZoomButtonsVisible(false);
		mRenderer6h.setPanEnabled(false, false);
		mRenderer6h.setZoomEnabled(false, false);
		mRenderer6h.setXLabelsPadding(getResources().getDimension(R.dimen.graph_x_labels_padding));
		mRenderer6h.setYLabelsPadding(getResources().getDimension(R.dimen.graph_y_labels_padding));
		// With automatic X labels turned off, only the hour labels from labele6h appear.
		mRenderer6h.setXLabels(0); 

		mRenderer6h.setYLabelsVerticalPadding(getResources().getDimension(R.dimen.graph_y__labels_vertical_padding));
		mRenderer6h.setXLabelsColor(Color.parseColor("#7b7b7b"));
		mRenderer6h.setYAxisMin(0);
		mRenderer6h.setXLabelsAlign(Align.LEFT);
		mRenderer6h.setXLabelsPadding(getResources().getDimension(R.dimen.graph_x_labels_padding));
		mRenderer6h.setXLabelsAngle(-45); 

		// This needs mRenderer6h already built by getRenderer6h.
		labele6h();

		mRenderer6h.setXLabelsAlign(Align.CENTER);
		mRenderer6h.setShowCustomTextGrid(true);

		mRenderer6h.setYLabelsColor(0, Color.parseColor("#7b7b7b"));
		mRenderer6h.setAxesColor(Color.parseColor("#7b7b7b"));

	}
	
		
		/* nastavi izgled grafa smeri zadnjih 6 ur, os Y od 0 do 360 stopinj */
		private void setRendererStyling6hs() {
		
		mRenderer6hs.setBackgroundColor(Color.argb(0, 255, 0, 0)); //transparent background
		mRenderer6hs.setAxisTitleTextSize(getResources().getDimension(R.dimen.graph_axis_title_text_size));

		mRenderer6hs.setChartTitleTextSize(getResources().getDimension(R.dimen.graph_chart_title_text_size));

		mRenderer6hs.setLabelsTextSize(getResources().getDimension(R.dimen.graph_labels_text_size));
		mRenderer6hs.setLegendTextSize(getResources().getDimension(R.dimen.graph_legend_text_size));

		mRenderer6hs.setMargins(new int[]{	getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_top), 
							getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_left), 
							getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_bottom), 
							getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_right)});

        mRenderer6hs.setZoomButtonsVisible(false);
        mRenderer6hs.setPanEnabled(false, false);
        mRenderer6hs.setZoomEnabled(false, false);

		mRenderer6hs.setXLabelsPadding(getResources().getDimension(R.dimen.graph_x_labels_padding));
		mRenderer6hs.setYLabelsPadding(getResources().getDimension(R.dimen.graph_y_labels_padding));
		mRenderer6hs.setYLabels(0); 
		mRenderer6hs.setXLabels(0); 
		mRenderer6hs.setGridColor(Color.argb(60,123,123,123));
		mRenderer6hs.setYLabelsVerticalPadding(getResources().getDimension(R.dimen.graph_y__labels_vertical_padding));
		mRenderer6hs.setYLabelsColor(0, Color.parseColor("#7f7f7f"));
		mRenderer6hs.setXLabelsColor(Color.parseColor("#7f7f7f"));
		mRenderer6hs.setYAxisMin(0);
		mRenderer6hs.setYLabelsAlign(Align.LEFT);
		mRenderer6hs.setYLabelsPadding(30);
		mRenderer6hs.setXLabelsPadding(getResources().getDimension(R.dimen.graph_x_labels_padding));
        mRenderer6hs.setXLabelsAngle(-45); 


		labele6hs();



		// The direction axis is fixed at 0 to 360 with a label every 45 degrees. The leading
		// spaces even out the label widths.
		mRenderer6hs.addYTextLabel(0 , "    0");
		mRenderer6hs.addYTextLabel(45, "   45");
		mRenderer6hs.addYTextLabel(90, "   90");
		mRenderer6hs.addYTextLabel(135,"  135");
		mRenderer6hs.addYTextLabel(180,"  180");
		mRenderer6hs.addYTextLabel(225,"  225");
		mRenderer6hs.addYTextLabel(270,"  270");
		mRenderer6hs.addYTextLabel(315,"  315");
		mRenderer6hs.addYTextLabel(360,"  360");

		mRenderer6hs.setYLabelsColor(0, Color.parseColor("#029452"));

		mRenderer6hs.setYAxisMax(360);
		mRenderer6hs.setShowCustomTextGrid(true);

		mRenderer6hs.setAxesColor(Color.parseColor("#7b7b7b"));

		//vecje tocke na zaslonih z vecjo gostoto
		if (this.getResources().getDisplayMetrics().density>=2.5)
			mRenderer6hs.setPointSize(3f);
		else mRenderer6hs.setPointSize(2.4f);

	}
	
	/* napolni dataset za graf hitrosti zadnjih 6 ur.
	   vrednosti nad 9999 pomenijo manjkajoc podatek; tam se serija prekine in zacne nova
	 */
	private XYMultipleSeriesDataset getDataset6h(double[] peak, double[] avg) {

		// Series order is all avg series, then all peak series, then dummy. getRenderer6h adds
		// renderers in the same order, so the series counts must match the renderer counts.
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		
		XYSeries serija = new XYSeries("avg");

		int count=0;
		boolean last_skipped = false;
		// A run of missing values closes the current series once and opens a new one, so no line
		// is drawn across the gap. count still advances, which keeps X equal to the array index.
		// If the array starts with a gap, an empty series is added and still counted.
		for (int i = 0; i < avg.length; i++) {
			if (avg[i] > 9999) {
				if (!last_skipped) { //prvi manjkajoc podatek zakljuci serijo in zacne novo
					dataset.addSeries(serija);
					serija = new XYSeries("avg");
					stevilo_serij_avg++;
				}
				last_skipped = true;
				// When the array ends in a gap, the open series gets one point at 0, so it is not
				// empty when it is added after the loop.
				if (i + 1 == avg.length) serija.add(count, 0);
				count++;
			} else {
				// Stored values are in m/s. For example, 10 m/s shows as 36 km/h, 19.4 knots or
				// 22.4 mph.
				switch (SP_unit) {
				case 0: //m/s
					serija.add(count, avg[i]);
					break;
				case 1: //km/h
					serija.add(count, avg[i] * 3.6);
					break;
				case 2: //vozli
					serija.add(count, avg[i] * 1.94);
					break;
				case 3: //mph
					serija.add(count, avg[i] * 2.24);
					break;
				}
				last_skipped = false;
				count++;
			}
		}
		dataset.addSeries(serija);
		
		//add_peak
		serija = new XYSeries("peak");

		count=0;
		last_skipped = false;
		for (int i = 0; i < peak.length; i++) {
			if (peak[i] > 9999) {
				if (!last_skipped) { //prvi manjkajoc podatek zakljuci serijo in zacne novo
					dataset.addSeries(serija);
					serija = new XYSeries("peak");
					stevilo_serij_peak++;
				}
				last_skipped = true;
				if(i+1==peak.length) serija.add(count, 0);
				count++;
			} else {
				switch (SP_unit) {
				case 0: //m/s
					serija.add(count, peak[i]);
					break;
				case 1: //km/h
					serija.add(count, peak[i] * 3.6);
					break;
				case 2: //vozli
					serija.add(count, peak[i] * 1.94);
					break;
				case 3: //mph
					serija.add(count, peak[i] * 2.24);
					break;
				}
				last_skipped = false;
				count++;
			}
		}
		dataset.addSeries(serija);
		//add peak end

		serija = new XYSeries("dummy");
		// The dummy series spans X 0 to 359, so the axis keeps its full 6 hours even when the data
		// ends early or in a gap.
		for (int i = 0; i < dummy6h.length; i++) {
			serija.add(i,dummy6h[i]);
		}
		dataset.addSeries(serija);




		return dataset;
	}

	/* napolni dataset za graf smeri zadnjih 6 ur; vrednosti nad 9999 prekinejo serijo */
	private XYMultipleSeriesDataset getDataset6hs(int vzemi[]) {
	    XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
	    
	    boolean last_skipped=false;

	    
	    
	    XYSeries serijaT = new XYSeries("avg");

	    int count=0;
	    // This uses the same gap rule as getDataset6h. It raises stevilo_serij_avg, which the
	    // speed graph also uses, so that counter must be reset to 1 before this call and
	    // getRenderer6hs called after it.
	    for (int i = 0; i < vzemi.length; i++)
		if (vzemi[i] > 9999) {
		    if (!last_skipped) { //prvi manjkajoc podatek zakljuci serijo in zacne novo
			dataset.addSeries(serijaT);
			serijaT = new XYSeries("avg");
			stevilo_serij_avg++;
		    }
		    last_skipped = true;
		    if(i+1==vzemi.length) serijaT.add(count, 0);
		    count++;
		}
	    else {
		serijaT.add(count, vzemi[i]);
		last_skipped = false;
		count++;
	    }
	    dataset.addSeries(serijaT);
	    serijaT = new XYSeries("dummy");
	    for (int i = 0; i < dummy6h.length; i++) {
		serijaT.add(i,dummy6h[i]);
	    }
	    dataset.addSeries(serijaT);
	    
	    
	    
	    
	    return dataset;
	}

	private XYMultipleSeriesRenderer getRenderer6h() {
		
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		int len = 0;
		renderer.setMargins(new int[]{	getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_top), 
			getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_left), 
			getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_bottom), 
			getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_right)});

		XYSeriesRenderer r = new XYSeriesRenderer();

		//en renderer za vsako serijo povprecne hitrosti
		while(len < stevilo_serij_avg){
			r.setColor(Color.parseColor("#0070c0"));
			r.setShowLegendItem(false);
			r.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
			renderer.addSeriesRenderer(r);

			if (stevilo_serij_avg-1 != len)
				r = new XYSeriesRenderer();

			len++;

		}
		

		len = 0;
		r = new XYSeriesRenderer();

		//en renderer za vsako serijo sunkov
		while(len < stevilo_serij_peak){
			r.setColor(Color.parseColor("#c00000"));
			r.setShowLegendItem(false);
			r.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
			renderer.addSeriesRenderer(r);

			if (stevilo_serij_peak-1 != len)
				r = new XYSeriesRenderer();
			len++;

		}
		//nevidni renderer za serijo "dummy"
		r = new XYSeriesRenderer();
		// #00000000 has alpha 0, so the dummy series is never visible.
		r.setColor(Color.parseColor("#00000000"));
		r.setShowLegendItem(false);
		r.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
		renderer.addSeriesRenderer(r);


		renderer.setAxesColor(Color.argb(35, 255, 255, 255));
		renderer.setLabelsColor(Color.parseColor("#7f7f7f"));
		renderer.setMarginsColor(Color.argb(0, 255, 0, 0));

		renderer.setYAxisAlign(Align.LEFT,0);

		return renderer;
	}
	
	
	private XYMultipleSeriesRenderer getRenderer6hs() {

		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		int len = 0;
		renderer.setMargins(new int[]{	getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_top), 
										getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_left), 
										getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_bottom), 
										getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_right)});
		
		XYSeriesRenderer r = new XYSeriesRenderer();

		//en renderer za vsako serijo smeri
		while (len < stevilo_serij_avg) {
			r.setColor(Color.parseColor("#029452"));
			r.setShowLegendItem(false);
			r.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));

			r.setPointStyle(PointStyle.CIRCLE);
			r.setFillPoints(true);
			renderer.addSeriesRenderer(r);
			if (stevilo_serij_avg - 1 != len)
				r = new XYSeriesRenderer();
			len++;

		}

		//nevidni renderer za serijo "dummy"
		r = new XYSeriesRenderer();
		r.setColor(Color.parseColor("#00000000"));
		r.setShowLegendItem(false);
		r.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
		renderer.addSeriesRenderer(r);
		


        renderer.setAxesColor(Color.argb(35, 255, 255, 255));
		renderer.setLabelsColor(Color.parseColor("#7f7f7f"));
		renderer.setMarginsColor(Color.argb(0, 255, 0, 0));

        
		renderer.setYAxisAlign(Align.RIGHT,0);
		
		return renderer;
	}
	

	void hitrost6h(){
		Globalni c = ((Globalni)getApplicationContext());

		double[] speed6h_avg = new double[360];
		double[] speed6h_peak = new double[360];

		for (int i = 0; i < 360; i++) {
			speed6h_peak[i] = c.getSpeed6hPeak(i);
			speed6h_avg[i] = c.getSpeed6hAvg(i);
		}
		// getDataset6h increments these counters starting from 1, so they are reset first. The
		// renderer is built only after the dataset, once the counts are known.
		stevilo_serij_peak=1;
		stevilo_serij_avg=1;

		mDataset6h = getDataset6h(speed6h_peak, speed6h_avg);
		mRenderer6h = getRenderer6h();
        setRendererStyling6h();
		LinearLayout layout = (LinearLayout) findViewById(R.id.graph6h);
		layout.removeAllViews();
		layout.refreshDrawableState();
		// 0.5f sets how smooth the curve of the cubic line chart is.
		mChartView6h = ChartFactory.getCubeLineChartView(this, mDataset6h, mRenderer6h,0.5f);
		mRenderer6h.setSelectableBuffer(100);	
		layout.removeAllViews();
		layout.addView(mChartView6h);
        // The layout keeps the chart view, so clearing the field leaves it on screen.
        mChartView6h = null;
        
	}
}
