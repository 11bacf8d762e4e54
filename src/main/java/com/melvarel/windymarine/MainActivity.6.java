package com.melvarel.windymarine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends Activity {
	public static Logging logging;
	PowerManager.WakeLock wakeLock;
	float[] speed10minBufferPeaks = new float[300];
	float[] speed10minBufferAvgs = new float[300];
	int[] direction10minBufferAvgs = new int[300];
	float[] speedAver1minBuffer = new float[6];
	float[] speedPeak1minBuffer = new float[6];
	/**
	 * Static log buffers are shared by every instance and keep their contents while the process
	 * lives, even when the activity is recreated.
	 */
	public static double[] averSpeedLogBuff = new double[300];
	public static double[] peakSpeedLogBuff = new double[300];
	public static double[] tempLogBuff = new double[300];
	static int[] dirLogBuff = new int[300];
	String windMode = "app";
	private static MediaPlayer alarm_sound;
	private boolean ActIsRunning;
	private byte kateriGraf;
	private LocationListener locationListener;
	private LocationManager locationManager;
	private Handler mHandler;
	private boolean vrsta_senzorja;

	float trueWindSpeed(float boatSpeed, float apparentSpeed, short windAngle) {
		// Folds 181..359 into -179..-1. The cosine is the same either way, so the speed result
		// does not change.
		if (windAngle>180) {windAngle=(short)(windAngle-360);}
		// Law of cosines, scaled by 10. Boat 5, apparent 10 at 90° gives sqrt(100 + 25 - 0) =
		// 11.18, returned as 111.8; the same speeds at 0° give 50.
		return (float) Math.sqrt(Math.pow(apparentSpeed,2) + Math.pow(boatSpeed,2) - 2*apparentSpeed*boatSpeed*Math.cos(Math.toRadians(windAngle)))*10;
	}

	short trueWindAngle(float boatSpeed, float apparentSpeed, short windAngle) {
		if (windAngle>180) {windAngle=(short)(windAngle-360);}
		short result = windAngle;
		double pom = Math.toRadians(windAngle);
		float A = (float) Math.sqrt(Math.pow(apparentSpeed,2) + Math.pow(boatSpeed,2) - 2*apparentSpeed*boatSpeed*Math.cos(pom));
		// When boat and apparent speed cancel out (A is 0), the folded input angle is returned
		// unchanged, which avoids dividing by zero.
		if (A>0) {
			double kot = Math.acos((apparentSpeed*Math.cos(pom)-boatSpeed) /  A);
			// acos only returns 0..180°, so the side is taken from the folded input angle:
			// negative angles (port side) get a negative result.
			if ((((windAngle+360) % 360))>180) {
				// Boat 5, apparent 10 at 270° folds to -90°, A = 11.18, acos(-5 / 11.18) = 116.6°,
				// and the result is -116. The short cast truncates toward zero.
				result = (short) (Math.toDegrees(-kot));
			} else {
				result = (short) (Math.toDegrees(kot));
			}
		}
		return result;
	}

	void showAppTrue() {
		Button gumb = (Button) findViewById(com.melvarel.windymarine.R.id.btn2);
		TextView textDir = (TextView) findViewById(com.melvarel.windymarine.R.id.textView13);
		TextView textSpeed = (TextView) findViewById(com.melvarel.windymarine.R.id.textView35);
		SharedPreferences settings = getSharedPreferences(
				"UporabniskeNastavitve", 0);
		SharedPreferences.Editor editor = settings.edit();
		// Toggles by comparing the button's label, so the labels set here must stay exactly "APP"
		// and "TRUE". Any other label changes nothing, and an empty edit is committed.
		if (gumb.getText().equals("APP")) {
			gumb.setText("TRUE");
			textDir.setText("TWA");
			textSpeed.setText("TWS");
			windMode = "true";
			// The mode is persisted under the key "True" in UporabniskeNastavitve.
			editor.putBoolean("True", true);
			Toast.makeText(MainActivity.this,
					com.melvarel.windymarine.R.string.true_wind_selected, Toast.LENGTH_LONG)
					.show();
		} else if (gumb.getText().equals("TRUE")) {
			gumb.setText("APP");
			textDir.setText("AWA");
			textSpeed.setText("AWS");
			windMode = "app";
			editor.putBoolean("True", false);
			Toast.makeText(MainActivity.this,
					com.melvarel.windymarine.R.string.app_wind_selected, Toast.LENGTH_LONG).show();
		}
		editor.commit();
	}

	@Override
	protected void onStop() {
		// Cleared on every stop, so the flag lasts only while the activity is visible.
		zavrnemBT = false;
		super.onStop();
	}

	@Override
	protected void onPause() {
		((Globalni) getApplicationContext()).setKateriFullScreen(kateriGraf);

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		stopScanning();
		Logging.dropboxZapisi = "";
		ActIsRunning = false;
		// alarm_sound is static, so it is nulled after release. That way a later instance does not
		// release it a second time.
		if (alarm_sound != null) {
			alarm_sound.pause();
			alarm_sound.release();
			alarm_sound = null;
		}

		stopRepeatingTask();
		nehajrisati();
		wakeLock.release();
		if (checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, 1, 0) == PackageManager.PERMISSION_GRANTED) {
			if (locationManager != null) {
				locationManager.removeUpdates(locationListener);
			}
		}

		SharedPreferences settings = getSharedPreferences(
				"UporabniskeNastavitve", 0);
		SharedPreferences.Editor editor = settings.edit();
		// The sensor type is only saved here, so it is not written if the process is killed before
		// onDestroy.
		editor.putBoolean("vrsta_senzorja", vrsta_senzorja);
		editor.commit();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(com.melvarel.windymarine.R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = null;
		switch (item.getItemId()) {
		case com.melvarel.windymarine.R.id.help:
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/help.php"));
			startActivity(intent);
			return true;
		case com.melvarel.windymarine.R.id.settings:
			intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
			return true;
		case com.melvarel.windymarine.R.id.check4updates:
			check4updates();
			return true;
		case com.melvarel.windymarine.R.id.about:
			intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			return true;
		case com.melvarel.windymarine.R.id.buy:
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example"));
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void updateAvailable(String msg) {
		LayoutInflater layoutInflater = LayoutInflater.from(MainActivity.this);
		View promptView = layoutInflater.inflate(
				com.melvarel.windymarine.R.layout.upgrade_message, null);
		((TextView) promptView.findViewById(com.melvarel.windymarine.R.id.title))
				.setText(com.melvarel.windymarine.R.string.updatesTitle);
		((TextView) promptView.findViewById(com.melvarel.windymarine.R.id.message))
				.setText(msg);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				MainActivity.this);
		alertDialogBuilder.setView(promptView);
		// setup a dialog window
		alertDialogBuilder
				.setCancelable(true)
				.setNegativeButton(com.melvarel.windymarine.R.string.upgrade,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								// Opens the store page through a market: URI. This needs an app
								// that handles that scheme.
								Intent marketIntent = new Intent(
										Intent.ACTION_VIEW, Uri.parse("market://details?id=com.melvarel.windymarine"));
								startActivity(marketIntent);
							}
						})
				.setPositiveButton(com.melvarel.windymarine.R.string.close,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								dialog.cancel();
							}
						});

		// create an alert dialog
		AlertDialog decisionDialog = alertDialogBuilder.create();
		decisionDialog.show();
	}
	private void appUpToDate() {
		LayoutInflater layoutInflater = LayoutInflater.from(MainActivity.this);
		View promptView = layoutInflater.inflate(
				com.melvarel.windymarine.R.layout.upgrade_message, null);
		((TextView) promptView.findViewById(com.melvarel.windymarine.R.id.title))
				.setText(com.melvarel.windymarine.R.string.updatesTitle);
		((TextView) promptView.findViewById(com.melvarel.windymarine.R.id.message))
				.setText(com.melvarel.windymarine.R.string.appUpToDateMessage);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				MainActivity.this);
		alertDialogBuilder.setView(promptView);
		// setup a dialog window
		alertDialogBuilder
				.setCancelable(true)
				.setPositiveButton(com.melvarel.windymarine.R.string.OK,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								dialog.cancel();
							}
						});
		// create an alert dialog
		AlertDialog decisionDialog = alertDialogBuilder.create();
		decisionDialog.show();
	}
	private void NoDataFromServer() {
		LayoutInflater layoutInflater = LayoutInflater.from(MainActivity.this);
		View promptView = layoutInflater.inflate(
				com.melvarel.windymarine.R.layout.upgrade_message, null);
		((TextView) promptView.findViewById(com.melvarel.windymarine.R.id.title))
				.setText(com.melvarel.windymarine.R.string.noDataFromServerTitle);
		((TextView) promptView.findViewById(com.melvarel.windymarine.R.id.message))
				.setText(com.melvarel.windymarine.R.string.noDataFromServerMessage);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				MainActivity.this);
		alertDialogBuilder.setView(promptView);
		// setup a dialog window
		alertDialogBuilder
				.setCancelable(true)
				.setNegativeButton(com.melvarel.windymarine.R.string.tryAgain,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								check4updates();
							}
						})
				.setPositiveButton(com.melvarel.windymarine.R.string.OK,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								dialog.cancel();
							}
						});

		// create an alert dialog
		AlertDialog decisionDialog = alertDialogBuilder.create();
		decisionDialog.show();
	}

	private void check4updates() {
		// An AsyncTask instance can execute only once, so a new one is created for every check,
		// including "try again" from NoDataFromServer.
		new SendfeedbackJob().execute();
	}

	@Override
	public void onBackPressed() {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					// Yes button clicked
					izhodIzApp();
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					// No button clicked
					break;
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(com.melvarel.windymarine.R.string.are_you_sure_exit))
				.setPositiveButton(
						getResources().getString(com.melvarel.windymarine.R.string.yes),
						dialogClickListener)
				.setNegativeButton(
						getResources().getString(com.melvarel.windymarine.R.string.no),
						dialogClickListener).show();
	}

	public void izhodIzApp() {
		// Calls the superclass directly to bypass the confirmation dialog in onBackPressed.
		super.onBackPressed();
	}
	
	void addAverSpeedLogBuffer(double average) {
		// & binds tighter than ||, so this reads (0..65) or exactly 10000. A value outside the
		// range is dropped without shifting the buffer, so the history does not advance.
		if (average>=0 & average<=65 || average==10000) {
			// Oldest value at index 0 is discarded, and the newest goes to index 299.
			for (int i=0; i<299; i++) {
				averSpeedLogBuff[i] = averSpeedLogBuff[i+1];
			}
			averSpeedLogBuff[299] = average;
		}
	}

	void addPeakSpeedLogBuffer(double peak) {
		if (peak>=0 & peak<=65 || peak==10000) {
		for (int i=0; i<299; i++) {
			peakSpeedLogBuff[i] = peakSpeedLogBuff[i+1];
		}
		peakSpeedLogBuff[299] = peak;
		}
	}

	void addTempLogBuffer(double temp) {
		// Temperature is accepted from -40 to 80 or as 10000.
		if (temp>=-40 & temp<=80 || temp==10000) {
			for (int i=0; i<299; i++) {
				tempLogBuff[i] = tempLogBuff[i+1];
			}
			tempLogBuff[299] = temp;
		}
	}

	void addDirLogBuffer(int dir) {
		// Directions must be whole degrees from 0 to 359, or 10000.
		if (dir>=0 & dir<=359 || dir==10000) {
			for (int i=0; i<299; i++) {
				dirLogBuff[i] = dirLogBuff[i+1];
			}
			dirLogBuff[299] = dir;
		}
	}

	void addBufferPeak(float peak) {
		if (peak>=0 & peak<=65 || peak==10000) {
			for (int i=0; i<299; i++) {
				speed10minBufferPeaks[i] = speed10minBufferPeaks[i+1];
			}
			speed10minBufferPeaks[299] = peak;
		}
	}

	void addBufferAvg(float average) {
		if (average>=0 & average<=65 || average==10000) {
			for (int i=0; i<299; i++) {
				speed10minBufferAvgs[i] = speed10minBufferAvgs[i+1];
			}
			speed10minBufferAvgs[299] = average;
		}
	}

	void addBufferDir(int dir) {
		if (dir>=0 & dir<=359 || dir==10000) {
			for (int i=0; i<299; i++) {
				direction10minBufferAvgs[i] = direction10minBufferAvgs[i+1];
			}
			direction10minBufferAvgs[299] = dir;
		}
	}

	void addSpeedAver1minBuffer(float average) {
		if (average>=0 & average<=65 || average==10000) {
			// The one-minute buffers hold six entries, so index 5 is always the newest.
			for (int i=0; i<5; i++) {
				speedAver1minBuffer[i] = speedAver1minBuffer[i+1];
			}
			speedAver1minBuffer[5] = average;
		}
	}
	void addSpeedPeak1minBuffer(float max) {
		if (max>=0 & max<=65 || max==10000) {
			for (int i=0; i<5; i++) {
				speedPeak1minBuffer[i] = speedPeak1minBuffer[i+1];
			}
			speedPeak1minBuffer[5] = max;
		}
	}

	float getSpeedAver1minBuffer(int i) {
		return speedAver1minBuffer[i];
	}

	float getSpeedPeak1minBuffer(int i) {
		return speedPeak1minBuffer[i];
	}

	double getAverSpeedLogBuffer(int i) {
		return averSpeedLogBuff[i];
	}

	double getPeakSpeedLogBuffer(int i) {
		return peakSpeedLogBuff[i];
	}

	double getTempLogBuffer(int i) {
		return tempLogBuff[i];
	}

	int getDirLogBuffer(int i) {
		return dirLogBuff[i];
	}

	float getBufferPeak(int i) {
		return speed10minBufferPeaks[i];
	}

	float getBufferAvg(int i) {
		return speed10minBufferAvgs[i];
	}

	int getBufferDir(int i) {
		return direction10minBufferAvgs[i];
	}

	public static int povpSmer(int smer1, int smer2) {
		int smer3 = (int)0;
		if ((Math.abs(smer1-smer2))>180) {
			// Headings more than 180° apart wrap through north. 350 and 10 give (350 + 10 + 360) /
			// 2 = 360, not 0.
			smer3 = (int)Math.round((smer1+smer2+360)/2);
		} else {
			// The integer division runs before Math.round, so halves are truncated: 10 and 21 give
			// 15.
			smer3 = (int)Math.round((smer1+smer2)/2);
		}
		return smer3;
	}


	void startRepeatingTask() {
		// Each runnable runs once right away on the calling thread. stopRepeatingTask can only
		// remove what is still queued on mHandler.
		mStatusChecker.run();
		vsaki2sekundi.run();
		vsakih10sekund.run();
		vsako1minuto.run();
		vsake4minute.run();
		vsakoMinuto.run();
		vsake3Minute.run();
		vsakoSekundo.run();
	}

	void stopRepeatingTask() {
		mHandler.removeCallbacks(mStatusChecker);
		mHandler.removeCallbacks(vsaki2sekundi);
		mHandler.removeCallbacks(vsakih10sekund);
		mHandler.removeCallbacks(vsako1minuto);
		mHandler.removeCallbacks(vsake4minute);
		mHandler.removeCallbacks(vsakoMinuto);
		mHandler.removeCallbacks(vsake3Minute);
		mHandler.removeCallbacks(vsakoSekundo);
	}

	boolean smerNiPodatka = true;
	float smer_od = 0;
	float smer_do = 0;

	private void ni_podatka() {
		TextView textSpeedApp = (TextView) findViewById(com.melvarel.windymarine.R.id.textView1);
		TextView textSpeedGust = (TextView) findViewById(com.melvarel.windymarine.R.id.textView2);
		TextView textDirection = (TextView) findViewById(com.melvarel.windymarine.R.id.orientir);
		TextView textCurrentSpeed = (TextView) findViewById(com.melvarel.windymarine.R.id.textView11);
		TextView textSpeedAvg = (TextView) findViewById(com.melvarel.windymarine.R.id.textView4);
		TextView textSpeedPeak = (TextView) findViewById(com.melvarel.windymarine.R.id.textView15);
		TextView textDirAvg = (TextView) findViewById(com.melvarel.windymarine.R.id.textView8);

		textSpeedGust.setText("");
		textCurrentSpeed.setText("-/-");
		textSpeedAvg.setText("-/-");
		textSpeedPeak.setText("");
		textDirAvg.setText("-/-");
		// Marks direction as unknown and clears the stored from/to range, so the next reading
		// starts a new range.
		smerNiPodatka = true;
		smer_do = 0;
		smer_od = 0;
		textSpeedApp.setText("-/-");
		textDirection.setText("");
		((Globalni) getApplicationContext()).setCurrTemp("");
	}

	// Function to convert hex digits to binary digits
	String hex2bin(String s) {
		// Throws NumberFormatException on empty or non-hex input and on values above 7FFFFFFF.
		// Leading zeros are lost: "0F" gives "1111".
		int n = Integer.parseInt(s, 16);
		String binary = Integer.toBinaryString(n);
		return binary;
	}

	private byte Avg_int;
	float avg = (int) 0;

	// Averages the peak buffer over the range chosen by Avg_int
	void izracunAVG() {
		int stDodanih = 0;
		float avgPom = 0;
		switch (Avg_int) {
		case 0:
			// Case 0 averages the newest 30 entries, case 1 the newest 90, case 2 all 300. Any
			// other Avg_int adds nothing.
			for (int i = (300 - 30); i < 300; i++) {
				// Entries equal to 10000 are skipped. Zeros from slots that were never filled are
				// still counted.
				if (speed10minBufferPeaks[i] != 10000) {
					avgPom += speed10minBufferPeaks[i];
					stDodanih++;
				}
			}
			break;
		case 1:
			for (int i = (300 - 90); i < 300; i++) {
				if (speed10minBufferPeaks[i] != 10000) {
					avgPom += speed10minBufferPeaks[i];
					stDodanih++;
				}
			}
			break;
		case 2:
			for (int i = 0; i < 300; i++) {
				if (speed10minBufferPeaks[i] != 10000) {
					avgPom += speed10minBufferPeaks[i];
					stDodanih++;
				}
			}
			break;
		}
		// If every entry was skipped, avg keeps its previous value instead of dividing by zero.
		if (stDodanih != 0) {
			avg = avgPom / stDodanih;
		}
	}

	boolean zavrnemBT = false;

}
