package com.melvarel.windymarine;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.Calendar;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class MainActivity extends Activity {
	private byte T_unit;
	private byte kateriGraf;
	private GraphicalView mChartView24h;
	private GraphicalView mChartView24hs;
	private GraphicalView mChartView24ht;
	private XYMultipleSeriesDataset mDataset24h;
	private XYMultipleSeriesDataset mDataset24hs;
	private XYMultipleSeriesDataset mDataset24ht;
	private Handler mHandler;
	private XYMultipleSeriesRenderer mRenderer24h;
	private XYMultipleSeriesRenderer mRenderer24hs;
	private XYMultipleSeriesRenderer mRenderer24ht;
	int offsetSmerGraf24h = -1;
	float[] dummy24ht = new float[360];
	private int stevilo_serij_peak = 1;
	private int stevilo_serij_avg = 1;
	private int stevilo_serij_temp = 1;
	Runnable izris10min = new Runnable() {
		public void run() {
			hitrost10min();
			smer10min();
			mHandler.postDelayed(izris10min, 2500 / 5);
		}
	};
	Runnable izris1h = new Runnable() {
		public void run() {
			hitrost1h();
			smer1h();
			mHandler.postDelayed(izris1h, 2500 / 5);
		}
	};
	Runnable izris6h = new Runnable() {
		public void run() {
			hitrost6h();
			smer6h();
			mHandler.postDelayed(izris6h, 2500 / 5);
		}
	};
	Runnable izris24h = new Runnable() {
		public void run() {
			hitrost24h();
			smer24h();
			mHandler.postDelayed(izris24h, 2500 / 5);
		}
	};
	Runnable izris24ht = new Runnable() {
		public void run() {
			temp24ht();
			mHandler.postDelayed(izris24ht, 2500 / 5);
		}
	};

	/**
	 * Redraws the 24-hour speed chart from the 360 peak and 360 average samples. The series
	 * counters are reset before the dataset is built.
	 */
	void hitrost24h() {
		Globalni globalni = (Globalni) MainActivity.this.getApplicationContext();
		double[] speed = new double[360];
		double[] speedA = new double[360];

		for (int i = 0; i < speed.length; i++) {
			speed[i] = globalni.getSpeed24hPeak(i);
			speedA[i] = globalni.getSpeed24hAvg(i);
		}

		stevilo_serij_peak = 1;
		stevilo_serij_avg = 1;
		mDataset24h = getDataset24h(speed, speedA);

		mRenderer24h = getRenderer24h();
		setRendererStyling24h();

		LinearLayout layout = (LinearLayout) findViewById(R.id.graph24h);
		layout.removeAllViews();
		layout.refreshDrawableState();
		// A new chart view is built on every tick. The layout is emptied again just before the new
		// view is added, so it only ever holds one chart.
		mChartView24h = ChartFactory.getCubeLineChartView(this, mDataset24h, mRenderer24h, 0.5f);
		mRenderer24h.setSelectableBuffer(100);

		layout.removeAllViews();
		layout.addView(mChartView24h);		
		mChartView24h=null;
	}

	/**
	 * Redraws the 24-hour direction chart. Four readings are folded into one point. With
	 * offsetSmerGraf24h at -1 and i = 0, readings 1 to 4 give a point stored at index 5.
	 */
	void smer24h() {
		Globalni globalni = (Globalni) MainActivity.this.getApplicationContext();
		// 10000 marks a missing direction reading
		int[] smerSredina360 = new int[360];
		// The loop stops one short of the end, so the last slot keeps its default of 0 rather than
		// the sentinel.
		for (int iii = 0; iii < smerSredina360.length - 1; iii++) {
			smerSredina360[iii] = 10000;
		}

		// average each block of four readings into one plotted point
		for (int i = 0; i < smerSredina360.length - 1; i += 4) {
			int[] smerSredina = { 10000, 10000, 10000, 10000 };

			if ((i - offsetSmerGraf24h) >= 0 && (i + 3) < smerSredina360.length) {
				smerSredina[0] = globalni.getDirection24hAvg(i - offsetSmerGraf24h);
				smerSredina[1] = globalni.getDirection24hAvg((i + 1) - offsetSmerGraf24h);
				smerSredina[2] = globalni.getDirection24hAvg((i + 2) - offsetSmerGraf24h);
				smerSredina[3] = globalni.getDirection24hAvg((i + 3) - offsetSmerGraf24h);
			} else {
				continue;
			}

			// Start from the first reading that is present. If all four are missing the value
			// stays 10000, and no slot is written.
			int smerPoMeriSavg = 10000;
			if (smerSredina[0] != 10000) {
				smerPoMeriSavg = smerSredina[0];
			} else if (smerSredina[1] != 10000) {
				smerPoMeriSavg = smerSredina[1];
			} else if (smerSredina[2] != 10000) {
				smerPoMeriSavg = smerSredina[2];
			} else if (smerSredina[3] != 10000) {
				smerPoMeriSavg = smerSredina[3];
			} 
			// Every present reading is passed through povpSmer, including the one used as the
			// seed.
			for (int iii = 0; iii < smerSredina.length; iii++) {
				if (smerSredina[iii] != 10000) {
					smerPoMeriSavg = povpSmer(smerPoMeriSavg, smerSredina[iii]);
				}
			}
			// The target index is bounds-checked separately, because it is shifted four past the
			// block start. Results above 359 are clamped to 359 and negative ones to 0.
			if (((i + 4) - offsetSmerGraf24h) < 0 || ((i + 4) - offsetSmerGraf24h) >= smerSredina360.length) {
				continue;
			} else if (smerPoMeriSavg >= 0 && smerPoMeriSavg < 360) {
				smerSredina360[(i + 4) - offsetSmerGraf24h] = smerPoMeriSavg;
			} else if (smerPoMeriSavg > 359 && smerPoMeriSavg != 10000) {
				smerSredina360[(i + 4) - offsetSmerGraf24h] = 359;
			}

			else if (smerPoMeriSavg != 10000) {
				smerSredina360[(i + 4) - offsetSmerGraf24h] = 0;
			}

		}
		stevilo_serij_peak = 1;
		stevilo_serij_avg = 1;
		mDataset24hs = getDataset24hs(smerSredina360);

		mRenderer24hs = getRenderer24hs();
		setRendererStyling24hs();

		LinearLayout layout = (LinearLayout) findViewById(R.id.smer24h);
		layout.removeAllViews();
		layout.refreshDrawableState();
		mChartView24hs = ChartFactory.getScatterChartView(this, mDataset24hs, mRenderer24hs);
		mRenderer24hs.setSelectableBuffer(100);

		layout.removeAllViews();
		layout.addView(mChartView24hs);
		mChartView24hs=null;
	}
	
	/**
	 * Places the hour labels under the 24-hour temperature chart. There is one label every 30
	 * x-units, shifted left by round(minute × 0.4). At 14:45 the shift is 18, so "14h" lands at x
	 * = 342 and the other labels fall 30 units apart before it.
	 */
	void labele24ht(){
		String[] x24hLabele = new String[12];
		Calendar cal = Calendar.getInstance();
    	int ura = cal.get(Calendar.HOUR_OF_DAY);
    	cal = Calendar.getInstance();
    	int minuta = cal.get(Calendar.MINUTE);
    	int premik =  (int) Math.round((minuta * (2.0/5)));
    	String nLabel = ura<10? "0" + String.valueOf(ura) : String.valueOf(ura);
    	nLabel += "h";
    	x24hLabele[0] = nLabel;
    	// Hours step back by 2. From 1 or 0 this gives -1 or -2, and these wrap to 23 and 22. No
    	// other negative value can occur.
    	for(int i=1; i<12; i++){
    		ura = ura-2;
    		if(ura == -1){
    			ura = 23;
    		}
    		if(ura == -2){
    			ura = 22;
    		}
    		nLabel = ura<10? "0" + String.valueOf(ura) : String.valueOf(ura);
        	nLabel += "h";
    		x24hLabele[i] = nLabel;
    	}
    	for(int i=0; i<12; i++){
    		// The label array is reversed, so the current hour sits rightmost and the oldest hour
    		// sits leftmost.
    		mRenderer24ht.addXTextLabel((i*30)+30-premik, x24hLabele[11-i]);
    	}
	}

	private void setRendererStyling24ht() {
		mRenderer24ht.setBackgroundColor(Color.argb(0, 255, 0, 0));
		mRenderer24ht.setAxisTitleTextSize(getResources().getDimension(R.dimen.graph_axis_title_text_size));
		mRenderer24ht.setChartTitleTextSize(getResources().getDimension(R.dimen.graph_chart_title_text_size));
		mRenderer24ht.setLabelsTextSize(getResources().getDimension(R.dimen.graph_labels_text_size));
		mRenderer24ht.setLegendTextSize(getResources().getDimension(R.dimen.graph_legend_text_size));
		int graf_margin_top = getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_top);
		int graf_margin_left = getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_left);
		int graf_margin_right = getResources().getDimensionPixelOffset(R.dimen.mainT_graph_margin_right);
		int graf_margin_bottom = getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_bottom);
		mRenderer24ht.setMargins(new int[] { graf_margin_top, graf_margin_left, graf_margin_bottom, graf_margin_right });
		mRenderer24ht.setShowGridX(true);
		mRenderer24ht.setGridColor(Color.argb(100, 123, 123, 123));
		mRenderer24ht.setZoomButtonsVisible(false);
		mRenderer24ht.setPanEnabled(false, false);
		mRenderer24ht.setZoomEnabled(false, false);
		mRenderer24ht.setXLabelsPadding(getResources().getDimension(R.dimen.graph_x_labels_padding));
		mRenderer24ht.setYLabelsPadding(getResources().getDimension(R.dimen.graph_y_labels_padding));
		// Automatic x labels are turned off, so only the custom hour labels added by labele24ht
		// appear.
		mRenderer24ht.setXLabels(0);
		mRenderer24ht.setYLabelsVerticalPadding(getResources().getDimension(R.dimen.graph_y__labels_vertical_padding));
		mRenderer24ht.setXLabelsColor(Color.parseColor("#7b7b7b"));
		mRenderer24ht.setXLabelsAlign(Paint.Align.LEFT);
		mRenderer24ht.setXLabelsPadding(getResources().getDimension(R.dimen.graph_x_labels_padding));
		mRenderer24ht.setXLabelsAngle(-45f);
		// Only samples below the 10000 sentinel and above 0 count. If the maximum is under 1, the
		// axis top defaults to 10. The top gets 10% headroom, and for T_unit 1 it is converted to
		// Fahrenheit.
		double maxTemp = 0;
		final Globalni globalni = (Globalni) MainActivity.this.getApplicationContext();
		for (int i = 0; i < 360; i++) {
			if (globalni.getTemperature24hAvg(i) < 10000 && globalni.getTemperature24hAvg(i) > maxTemp)
				maxTemp = globalni.getTemperature24hAvg(i);
		}
		
		if (maxTemp < 1)
			maxTemp = 10;
		switch(T_unit){
		case 0:
			mRenderer24ht.setYAxisMax(maxTemp * 1.1);
			break;
		case 1:
			mRenderer24ht.setYAxisMax((maxTemp * 1.1) * 1.8 + 32);
			break;
		}
		
		// This must run after getRenderer24ht, because labele24ht writes into mRenderer24ht.
		labele24ht();
		mRenderer24ht.setXLabelsAlign(Paint.Align.CENTER);
		mRenderer24ht.setShowCustomTextGrid(true);
		mRenderer24ht.setYLabelsColor(0, Color.parseColor("#7b7b7b"));
		mRenderer24ht.setAxesColor(Color.parseColor("#7b7b7b"));
		mRenderer24ht.setYLabels(10);
	}

	/**
	 * Each run of missing samples (>9999) closes the current series and opens a new one, so the
	 * line breaks at gaps instead of bridging them. stevilo_serij_temp counts the series, and
	 * getRenderer24ht relies on that count.
	 */
	private XYMultipleSeriesDataset getDataset24ht(float[] sredina) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		XYSeries sredinaSeries;
		sredinaSeries = new XYSeries("temperature");
		boolean zadnjaDolga = false;
		int xx = 0;
		// values above 9999 are missing samples; each gap starts a new series
		for (int i = 0; i < sredina.length; i++) {
			if (sredina[i] > 9999) {
				if (!zadnjaDolga) {
					dataset.addSeries(sredinaSeries);
					sredinaSeries = new XYSeries("temperature");
					stevilo_serij_temp++;
				}
				// xx always equals i here. If the last sample is missing, the final series gets a
				// single point at (359, 0).
				if ((i+1) == sredina.length){
					sredinaSeries.add(xx, 0);
				}
				xx++;
				zadnjaDolga = true;
			} else {
				zadnjaDolga = false;
				// T_unit 1 converts to Fahrenheit. Any other value adds no point.
				switch(T_unit){
				case 0: sredinaSeries.add(i, sredina[i]);break;
				case 1: sredinaSeries.add(i, (sredina[i] * 1.8 + 32));break;
				}
				xx++;
			}
		}
		dataset.addSeries(sredinaSeries);
		// This series covers x 0 to 359, so the axis spans the whole 24-hour window even when the
		// data has gaps. Its renderer is transparent.
		XYSeries tmp = new XYSeries("dummy");
		for (int i = 0; i < dummy24ht.length; i++) {
			tmp.add(i, dummy24ht[i]);
		}
		dataset.addSeries(tmp);
		return dataset;
	}

	/**
	 * Must be called after getDataset24ht. It adds one renderer per temperature series plus one
	 * for the dummy series, so the renderers line up by index with the dataset's series.
	 */
	private XYMultipleSeriesRenderer getRenderer24ht() {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		int graf_margin_top = getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_top);
		int graf_margin_left = getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_left);
		int graf_margin_bottom = getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_bottom);
		int graf_margin_right = getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_right);
		renderer.setMargins(new int[] { graf_margin_top, graf_margin_left, graf_margin_bottom, graf_margin_right });
		XYSeriesRenderer r = new XYSeriesRenderer();

		for (int i = 0; i < stevilo_serij_temp; i++) {
			r.setColor(Color.parseColor("#00b0f0"));
			r.setShowLegendItem(false);
			r.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
			renderer.addSeriesRenderer(r);
			if ((stevilo_serij_temp - 1) != i) {
				r = new XYSeriesRenderer();
			}
		}
		r = new XYSeriesRenderer();
		r.setColor(Color.TRANSPARENT);
		r.setShowLegendItem(false);
		r.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
		renderer.addSeriesRenderer(r);
		renderer.setAxesColor(Color.argb(35, 255, 255, 255));
		renderer.setLabelsColor(Color.parseColor("#7f7f7f"));
		renderer.setMarginsColor(Color.argb(0, 255, 0, 0));
		renderer.setYAxisAlign(Paint.Align.LEFT, 0);
	    return renderer;
	}

	void temp24ht() {
		Globalni globalni = (Globalni) MainActivity.this.getApplicationContext();
		float[] sredina = new float[360];
		for (int i = 0; i < sredina.length; i++) {
			sredina[i] = globalni.getTemperature24hAvg(i);
		}
		// The order matters: the counter is reset, then the dataset is built (which sets the
		// count), then the renderer is built (which reads the count), then the styling is applied
		// (which needs the renderer).
		stevilo_serij_temp = 1;
		mDataset24ht = getDataset24ht(sredina);
		mRenderer24ht = getRenderer24ht();
		setRendererStyling24ht();
		LinearLayout layout = (LinearLayout) findViewById(R.id.graph24ht);
		layout.removeAllViews();
		layout.refreshDrawableState();
		mChartView24ht = ChartFactory.getCubeLineChartView(this, mDataset24ht, mRenderer24ht, 0.5f);
		mRenderer24ht.setSelectableBuffer(100);
		layout.removeAllViews();
		layout.addView(mChartView24ht);
		mChartView24ht=null;
	}

	/**
	 * Each runnable redraws its chart and then re-posts itself every 500 ms. Calling this twice
	 * starts a second chain for each chart.
	 */
	void izrisujgrafe() {
		izris10min.run();
		izris1h.run();
		izris6h.run();
		izris24h.run();
		izris24ht.run();
	}

	/**
	 * removeCallbacks drops every pending post of each runnable. This stops all the redraw chains.
	 */
	void nehajrisati() {
		mHandler.removeCallbacks(izris10min);
		mHandler.removeCallbacks(izris1h);
		mHandler.removeCallbacks(izris6h);
		mHandler.removeCallbacks(izris24h);
		mHandler.removeCallbacks(izris24ht);
	}

	/**
	 * Stores the raw text, then shows the value rounded to the nearest 0.5, split into a whole
	 * part and a fraction. For example, "21.37" becomes 21.5, shown as "21" and ".5". Text that is
	 * not a number makes parseFloat throw.
	 */
	void PrikaziTemp(String temp) {
		Globalni globalni;
		globalni = (Globalni) MainActivity.this.getApplicationContext();
		globalni.setCurrTemp(temp);
		String nekaj;
		String nekaj1;
		int n2 = Math.round(Float.parseFloat(temp) * 2);
		float a = (float) n2 / 2;
		String nekaj2 = String.valueOf(a);
		if(nekaj2.lastIndexOf(".")> -1){
			nekaj = nekaj2.substring(0, nekaj2.indexOf("."));
			nekaj1 = nekaj2.substring(nekaj2.indexOf("."), nekaj2.length());
		}
		else{
			nekaj = nekaj2.substring(0, nekaj2.indexOf(","));
			nekaj1 = nekaj2.substring(nekaj2.indexOf(","), nekaj2.length());
		}
		TextView nekaj10 = (TextView) findViewById(R.id.textView4);
		TextView nekaj11 = (TextView) findViewById(R.id.textView15);
		nekaj10.setText(String.valueOf(nekaj));
		nekaj11.setText(String.valueOf(nekaj1));
	}

	/**
	 * Shows panel 1 and hides the other four, fills its dot, and records index 0 in kateriGraf.
	 */
	public void pokaziGraf1(View v){
		RelativeLayout graf1 = (RelativeLayout) MainActivity.this.findViewById(R.id.graf1);
		RelativeLayout graf2 = (RelativeLayout) MainActivity.this.findViewById(R.id.graf2);
		RelativeLayout graf3 = (RelativeLayout) MainActivity.this.findViewById(R.id.graf3);
		RelativeLayout graf4 = (RelativeLayout) MainActivity.this.findViewById(R.id.graf4);
		RelativeLayout graf5 = (RelativeLayout) MainActivity.this.findViewById(R.id.graf5);
		ImageView pika1 = (ImageView) MainActivity.this.findViewById(R.id.pika1);
		ImageView pika2 = (ImageView) MainActivity.this.findViewById(R.id.pika2);
		ImageView pika3 = (ImageView) MainActivity.this.findViewById(R.id.pika3);
		ImageView pika4 = (ImageView) MainActivity.this.findViewById(R.id.pika4);
		ImageView pika5 = (ImageView) MainActivity.this.findViewById(R.id.pika5);
		
		graf1.setVisibility(View.VISIBLE);
		graf2.setVisibility(View.INVISIBLE);
		graf3.setVisibility(View.INVISIBLE);
		graf4.setVisibility(View.INVISIBLE);
		graf5.setVisibility(View.INVISIBLE);
		pika1.setImageResource(R.drawable.polna);
		pika2.setImageResource(R.drawable.prazna);
		pika3.setImageResource(R.drawable.prazna);
		pika4.setImageResource(R.drawable.prazna);
		pika5.setImageResource(R.drawable.prazna);
		kateriGraf = 0;
	}

	/**
	 * Same as pokaziGraf1, but for panel 2 and index 1.
	 */
	public void pokaziGraf2(View v){
		RelativeLayout graf1 = (RelativeLayout) MainActivity.this.findViewById(R.id.graf1);
		RelativeLayout graf2 = (RelativeLayout) MainActivity.this.findViewById(R.id.graf2);
		RelativeLayout graf3 = (RelativeLayout) MainActivity.this.findViewById(R.id.graf3);
		RelativeLayout graf4 = (RelativeLayout) MainActivity.this.findViewById(R.id.graf4);
		RelativeLayout graf5 = (RelativeLayout) MainActivity.this.findViewById(R.id.graf5);
		ImageView pika1 = (ImageView) MainActivity.this.findViewById(R.id.pika1);
		ImageView pika2 = (ImageView) MainActivity.this.findViewById(R.id.pika2);
		ImageView pika3 = (ImageView) MainActivity.this.findViewById(R.id.pika3);
		ImageView pika4 = (ImageView) MainActivity.this.findViewById(R.id.pika4);
		ImageView pika5 = (ImageView) MainActivity.this.findViewById(R.id.pika5);
		
		graf1.setVisibility(View.INVISIBLE);
		graf2.setVisibility(View.VISIBLE);
		graf3.setVisibility(View.INVISIBLE);
		graf4.setVisibility(View.INVISIBLE);
		graf5.setVisibility(View.INVISIBLE);
		pika1.setImageResource(R.drawable.prazna);
		pika2.setImageResource(R.drawable.polna);
		pika3.setImageResource(R.drawable.prazna);
		pika4.setImageResource(R.drawable.prazna);
		pika5.setImageResource(R.drawable.prazna);
		kateriGraf = 1;
	}

}
