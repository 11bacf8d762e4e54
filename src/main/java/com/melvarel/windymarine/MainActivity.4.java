package com.melvarel.windymarine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends Activity {

	private static MediaPlayer alarm_sound;
	public static boolean poskusPovezave;
	private byte LogDest;
	boolean gattVzpostavljen;
	private boolean rozaMacro;
	short staraWDadresa;
	short staraWSadresa;
	boolean stara_vrsta_senzorja;
	boolean alarm_aktiviran = false;

	// hitrost
	float vsotaSpeed2sAvg;
	int stevecSpeed2s;
	float speed2sPeak;
	float vsotaSpeed10sAvg;
	int stevecSpeed10s;
	float speed10sPeak;
	float speed10minBufferPeaks[] = new float[300];
	float speed10minBufferAvgs[] = new float[300];
	float speedAver1minBuffer[] = new float[6];
	float speedPeak1minBuffer[] = new float[6];
	int stevec10minBufferSpeed;
	float vsotaTemp4minAvg;
	int stevecTemp4min;
	//smer
	int vsotaDirection2sAvg;
	int stevecDirection2s;
	int vsotaDirection10sAvg;
	int stevecDirection10s;
	int dirBuffer2s[]=new int[10];
	int stevecDirBuffer2s;
	int dirBuffer10s[]=new int[100];
	int stevecDirBuffer10s;
	int direction10minBufferAvgs[]=new int[300];
	int stevec10minBufferDirection;


	float max=0;

	PowerManager powerManager;
	PowerManager.WakeLock wakeLock;

	private Handler mHandler;  //This is for repeating tasks

	Kompas kompas;

	private Handler histTransHandler;
	boolean zgodovinaZahtevana;
	boolean prvaPovezava;

	public static Logging logging;

	float meritve_za_avg[] = new float[600];
	float [] live_data = new float[300];
	float [] average = new float[300];
	float [] izris_povp = new float[300];
	float [] dummy = new float[300]; //Dummy arrays
	float [] dummy10min = new float[300];
	float [] dummy1h = new float[360];
	float [] dummy6h = new float[360];
	float [] dummy24h = new float[360];
	float [] dummy24ht = new float[360];

	public void resetirajVseZaGrafeHitrost()
	{
		//hitrost
		speed2sPeak = -1;
		// The peaks start at -1, below any reading of zero or more, so any such reading compares
		// larger than the starting peak.
		vsotaSpeed2sAvg = 0;
		stevecSpeed2s = 0;
		speed10sPeak = -1;
		vsotaSpeed10sAvg = 0;
		stevecSpeed10s = 0;
		for(int i = 0; i<6; i++)
		{
			// Every slot of the speed buffers starts at the same value, 10000, as the direction
			// buffers and live_data do.
			speedAver1minBuffer[i] = 10000;
			speedPeak1minBuffer[i] = 10000;
		}
		for(int i = 0; i<300; i++)
		{
			speed10minBufferPeaks[i] = 10000;
			speed10minBufferAvgs[i] = 10000;
		}
		stevec10minBufferSpeed = 0;
		vsotaTemp4minAvg = 0;
		stevecTemp4min = 0;
	}
	public void resetirajVseZaGrafeSmer()
	{
		//smer
		vsotaDirection2sAvg = 0;
		stevecDirection2s = 0;
		vsotaDirection10sAvg = 0;
		stevecDirection10s = 0;
		stevecDirBuffer2s = 0;
		stevecDirBuffer10s = 0;
		for(int i = 0; i<10; i++)
		{
			dirBuffer2s[i] = 10000;
		}
		for(int i = 0; i<100; i++)
		{
			dirBuffer10s[i] = 10000;
		}
		for(int i = 0; i<300; i++)
		{
			direction10minBufferAvgs[i] = 10000;
		}
		stevec10minBufferDirection = 0;
	}

	//POMIK NIZA MERITEV ZA POVPREČJE
	public void dodajAVG_mer(float takratni) {
		for (int x = 0; x < 599; x++) {
			meritve_za_avg[x] = meritve_za_avg[x + 1];
		}
		meritve_za_avg[599] = takratni;
	}

	@Override
	protected void attachBaseContext(Context newBase)
	{
		// Wrapping the base context here is what lets the configured fonts reach views inflated by
		// this activity.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The default font has to be configured before setContentView inflates the layout, or the
		// views are created without it.
		CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
				.setDefaultFontPath("fonts/regular.ttf")
				.setFontAttrId(R.attr.fontPath)
				.build());

		setContentView(R.layout.marine_main);

		kompas = new Kompas(this);

		// The flag is static, so it outlives this instance and is cleared on every onCreate.
		poskusPovezave = false;

		logging = new Logging();
		logging.prvic(this);

		resetirajVseZaGrafeHitrost();
		resetirajVseZaGrafeSmer();
		resetirajVseZaLog();

		//Nastavitve MODA in LOG destinacije
		SharedPreferences settings = getSharedPreferences("UporabniskeNastavitve", 0);
		// The addresses are stored as ints but kept as short, so only the low 16 bits survive; a
		// stored 70000 reads back as 4464. A missing key gives 0.
		staraWSadresa = (short) settings.getInt("WS_add", 0);
		staraWDadresa = (short) settings.getInt("WD_add", 0);
		// Defaults to true when the preference was never saved.
		stara_vrsta_senzorja = settings.getBoolean("vrsta_senzorja", true);
		// The cast to byte keeps only the low 8 bits of the stored int.
		LogDest = (byte) settings.getInt("LogDest", 0);

		ImageView imageViewRoza = (ImageView) findViewById(R.id.imageView9);
		TextView hitrost = (TextView) findViewById(R.id.textView9);
		TextView hitrost2 = (TextView) findViewById(R.id.textView10);
		TextView decimalka = (TextView) findViewById(R.id.peak_speed_decimalka);
		TextView eno = (TextView) findViewById(R.id.textView1);
		TextView dve = (TextView) findViewById(R.id.textView2);
		ImageView alarm_logo1 = (ImageView) findViewById(R.id.imageView5);
		alarm_logo1.setImageResource(R.drawable.lowbat0);
		ImageView alarm_logo2 = (ImageView) findViewById(R.id.imageView2);

		// ----------POWERMANAGEMENT--------//

		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		// A partial wake lock keeps the CPU running while the screen is off. It is acquired
		// without a timeout, so it stays held until released.
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"windymarine:wakeUpTag");
		wakeLock.acquire();

		//-----------PowerManagement KONEC-------//

		//KLIKNJENI IN HOLDANI GUMBI

		//RESET AKTIVIRAN PO DOLGEM KIKU ANEMOMETRU HITROST
		hitrost.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View ArgO) {
				// prazna max hitrost
				max = 0;

				TextView b = (TextView) findViewById(R.id.textView9);
				TextView d = (TextView) findViewById(R.id.peak_speed_decimalka);

				b.setText("0");
				d.setText(".0");
				Toast info = Toast.makeText(MainActivity.this, R.string.max_reset,
						Toast.LENGTH_SHORT);
				info.show();
				return true;
			}

		});

		//KLIK VRTENJE VETRNICE AZIMUT
		imageViewRoza.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View ArgO) {

				ImageView kompas = (ImageView) findViewById(R.id.imageView9);

				SharedPreferences settings = getSharedPreferences("UporabniskeNastavitve", 0);

				// Each long press toggles between the macro and gauge images, and the new state is
				// written to "Macro". commit() writes synchronously, so the value is stored before
				// the handler returns.
				if (rozaMacro == false) {
					kompas.setImageResource(R.drawable.macro);
					rozaMacro = true;
				}
				else if (rozaMacro == true) {
					kompas.setImageResource(R.drawable.gauge);
					rozaMacro = false;
				}

				SharedPreferences.Editor editor = settings.edit();

				editor.putBoolean("Macro", rozaMacro);
				// Commit the edits!
				editor.commit();

				return true;
			}
		});

		//DVOJNI KLIK ZA RESET MAX HITROSTI
		class GestureListener extends GestureDetector.SimpleOnGestureListener {
			@Override

			public boolean onDoubleTap(MotionEvent e) {

				// prazna max hitrost
				max = 0;
				TextView b = (TextView) findViewById(R.id.textView9);
				TextView d = (TextView) findViewById(R.id.peak_speed_decimalka);
				b.setText("0");
				d.setText(".0");

				Toast info = Toast.makeText(MainActivity.this, R.string.max_reset,

						Toast.LENGTH_SHORT);
				info.show();
				return true;
			}
		}


		//instantiating gesturedetector
		final GestureDetector gestureDetector;
		// One detector is shared by the three speed views, so a double tap on any of them resets
		// the peak in the same way the long presses do.
		gestureDetector = new GestureDetector(new GestureListener());


		hitrost.setOnTouchListener(new View.OnTouchListener() {
			@Override

			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});

		hitrost2.setOnTouchListener(new View.OnTouchListener() {
			@Override

			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});

		decimalka.setOnTouchListener(new View.OnTouchListener() {
			@Override

			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});

		hitrost2.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View ArgO) {
				// prazna max hitrost
				max = 0;
				TextView b = (TextView) findViewById(R.id.textView9);
				TextView d = (TextView) findViewById(R.id.peak_speed_decimalka);
				b.setText("0");
				d.setText(".0");

				Toast info = Toast.makeText(MainActivity.this, R.string.max_reset,
						Toast.LENGTH_SHORT);
				info.show();
				return true;
			}

		});

		decimalka.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View ArgO) {
				// prazna max hitrost
				max = 0;

				TextView b = (TextView) findViewById(R.id.textView9);
				TextView d = (TextView) findViewById(R.id.peak_speed_decimalka);
				b.setText("0");
				d.setText(".0");

				Toast info = Toast.makeText(MainActivity.this, R.string.max_reset,
						Toast.LENGTH_SHORT);
				info.show();
				return true;
			}

		});

		//Da gre "ALARM" pri holdu SWAJPAJ ugasne

		eno.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				// Muting only pauses the player and keeps it, and nothing happens unless the alarm
				// is active. The null check covers the case where playAlarm has not run yet.
				if(alarm_aktiviran == true) {
					if (alarm_sound!=null) {
						alarm_sound.pause();
					}
					Toast info = Toast.makeText(MainActivity.this, R.string.alarm_muted,
							Toast.LENGTH_SHORT);
					info.show();
				}
				return true;
			}
		});
		dve.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				if(alarm_aktiviran == true) {
					if (alarm_sound!=null) {
						alarm_sound.pause();
					}
					Toast info = Toast.makeText(MainActivity.this, R.string.alarm_muted,
							Toast.LENGTH_SHORT);
					info.show();
				}
				return true;
			}
		});
		alarm_logo2.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				if(alarm_aktiviran == true) {
					if (alarm_sound!=null) {
						alarm_sound.pause();
					}
					Toast info = Toast.makeText(MainActivity.this, R.string.alarm_muted,
							Toast.LENGTH_SHORT);
					info.show();
				}
				return true;
			}
		});

		Button adr = (Button) findViewById(R.id.btn2);

		adr.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View ArgO) {
				// prikaz adr
				showAppTrue();
				return true;
			}

		});


		ni_podatka();

		//slika za signal
		ImageView signal = (ImageView)findViewById(R.id.signal1);

		signal.setImageResource(R.drawable.signal0);

		// This cast only succeeds if the manifest declares Globalni as the application class;
		// otherwise it throws ClassCastException.
		Globalni wideglobal = (Globalni) getApplicationContext(); // instace of data
		wideglobal.reset_hitrost();
		wideglobal.reset_smer();

		mHandler = new android.os.Handler(); //handler

		startRepeatingTask(); //start handler

		izrisujgrafe(); //start plotting

		// live_data and average start filled with 10000, while the drawing and dummy arrays start
		// at zero.
		for (int x=0; x<live_data.length; x++) {
			live_data[x] = 10000;
		}
		for (int x=0; x<average.length; x++) {
			average[x] = 10000;
			izris_povp[x] = (float) 0.0;
		}
		// Napolnimo z ničlami
		for (int x=0; x<dummy.length; x++) {
			dummy[x] = (float) 0.0;
		}
		for (int x=0; x<dummy10min.length; x++) {
			dummy10min[x] = (float) 0.0;
		}
		for (int x=0; x<dummy1h.length; x++) {
			dummy1h[x] = (float) 0.0;
		}
		for (int x=0; x<dummy6h.length; x++) {
			dummy6h[x] = (float) 0.0;
		}
		for (int x=0; x<dummy24h.length; x++) {
			dummy24h[x] = (float) 0.0;
		}
		for (int x=0; x<dummy24ht.length; x++) {
			dummy24ht[x] = (float) 0.0;
		}



		// Tukaj vstavimo OnClickListenere na predele grafov
		RelativeLayout V1 = (RelativeLayout) findViewById(R.id.graf1);
		RelativeLayout V2 = (RelativeLayout) findViewById(R.id.graf2);
		RelativeLayout V3 = (RelativeLayout) findViewById(R.id.graf3);
		RelativeLayout V4 = (RelativeLayout) findViewById(R.id.graf4);
		RelativeLayout V5 = (RelativeLayout) findViewById(R.id.graf5);

		// The five graph panels form a ring: swiping left moves to the next panel and swiping
		// right to the previous one, wrapping 5 to 1 and 1 to 5. A tap opens that panel's full
		// graph activity, and a long press requests the history transfer.
		V1.setOnTouchListener(new OnSwipeTouchListener(MainActivity.this){
			public void onSwipeLeft() {
				pokaziGraf2(null);
			}
			public void onSwipeRight() {
				pokaziGraf5(null);
			}
			public void onClick()
			{
				Intent i = new Intent(MainActivity.this, Graph10minActivity.class);
				startActivity(i);
			}
			public void onLongClick()
			{
				zahtevaZaPrenosZgodovine();
			}
		});

		V2.setOnTouchListener(new OnSwipeTouchListener(MainActivity.this){
			public void onSwipeLeft() {
				pokaziGraf3(null);
			}
			public void onSwipeRight() {
				pokaziGraf1(null);
			}
			public void onClick()
			{
				Intent i = new Intent(MainActivity.this, Graph1hActivity.class);
				startActivity(i);
			}
			public void onLongClick()
			{
				zahtevaZaPrenosZgodovine();
			}
		});

		V3.setOnTouchListener(new OnSwipeTouchListener(MainActivity.this){
			public void onSwipeLeft() {
				pokaziGraf4(null);
			}
			public void onSwipeRight() {
				pokaziGraf2(null);
			}
			public void onClick()
			{
				Intent i = new Intent(MainActivity.this, Graph6hActivity.class);
				startActivity(i);
			}
			public void onLongClick()
			{
				zahtevaZaPrenosZgodovine();
			}
		});

		V4.setOnTouchListener(new OnSwipeTouchListener(MainActivity.this){
			public void onSwipeLeft() {
				pokaziGraf5(null);
			}
			public void onSwipeRight() {
				pokaziGraf3(null);
			}
			public void onClick()
			{
				Intent i = new Intent(MainActivity.this, Graph24hActivity.class);

				startActivity(i);
			}
			public void onLongClick()
			{
				zahtevaZaPrenosZgodovine();
			}
		});

		V5.setOnTouchListener(new OnSwipeTouchListener(MainActivity.this){
			public void onSwipeLeft() {
				pokaziGraf1(null);
			}
			public void onSwipeRight() {
				pokaziGraf4(null);
			}
			public void onClick()
			{
				Intent i = new Intent(MainActivity.this, Graph24hTActivity.class);
				startActivity(i);
			}
			public void onLongClick()
			{
				zahtevaZaPrenosZgodovine();
			}
		});

		histTransHandler = new Handler();
		gattVzpostavljen = false;
		zgodovinaZahtevana = false;
		prvaPovezava = false;

	}//onCreate zaključen

	/**
	 * Same sliding shift as dodajAVG_mer, over 300 slots, with the newest value always at the last
	 * index.
	 */
	public void live_dodaj(float takratni) {
		for (int x=0; x<(live_data.length - 1); x++) {
			live_data[x] = live_data[x+1];
		}
		live_data[live_data.length - 1] = takratni;
	}

	/**
	 * Same shift-and-append as live_dodaj, for the averages buffer.
	 */
	public void average_dodaj(float takratni) {
		for (int x=0; x<(average.length - 1); x++) {
			average[x] = average[x+1];
		}
		average[average.length - 1] = takratni;
	}

	/**
	 * Each call creates a new looping player and stores it in the static field, replacing the
	 * reference the mute handlers pause.
	 */
	public void playAlarm() {

		alarm_sound = MediaPlayer.create(getApplicationContext(), R.raw.alarm);
		alarm_sound.setLooping(true);
		alarm_sound.start();
	}

}
