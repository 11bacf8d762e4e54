package com.melvarel.windymarine;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;

/**
 * Turns wind sensor adverts into 2-second samples. These cascade into 10-second, 1-minute and
 * 4-minute aggregates stored in Globalni, with 10000 marking missing data throughout.
 */
public class MainActivity extends Activity {

	ProgressDialog loading; // wait message when loading...

	private Handler mHandler;
	double vsotaTemp2s; // temperature sum for the 2s average
	int stevecTemp2s; // temperature sample counter for the 2s average

	private short WS_add;

	private String podatki;

	private static BluetoothGatt bluetoothGatt;
	private static HexBin converter = new HexBin();

	// graph redraw every 0,5 second:
	Runnable izris10min = new Runnable() {
		public void run() {
			hitrost10min();
			smer10min();

			// The redraw repeats every 500 ms until it is removed from mHandler.
			mHandler.postDelayed(izris10min, 500);
		}
	};

	Runnable izris1h = new Runnable() {
		public void run() {
			hitrost1h();
			smer1h();

			mHandler.postDelayed(izris1h, 500);
		}
	};

	Runnable izris6h = new Runnable() {
		public void run() {
			hitrost6h();
			smer6h();

			mHandler.postDelayed(izris6h, 500);
		}
	};

	Runnable izris24h = new Runnable() {
		public void run() {
			hitrost24h();
			smer24h();

			mHandler.postDelayed(izris24h, 500);
		}
	};

	Runnable izris24ht = new Runnable() {
		public void run() {
			temp24ht();

			mHandler.postDelayed(izris24ht, 500);
		}
	};

	int offsetSmerGraf10min = -1;
	int offsetSmerGraf1h = -1;
	int offsetSmerGraf6h = -1;
	int offsetSmerGraf24h = -1;

	float speed10minBufferPeaks[] = new float[300]; // buffer - 10min data = 300 x 2s (peak speed)
	float speed10minBufferAvgs[] = new float[300]; //  buffer - 10min data = 300 x 2s (avg speed)
	int direction10minBufferAvgs[] = new int[300]; //  buffer - 10min data = 300 x 2s (avg direction)

	float speed2sPeak; // new peak value every 2s will be assigned here
	float vsotaSpeed2sAvg = 0; // speed total
	int stevecSpeed2s = 0; // speed counter for averaging to reach 2s average

	int dirBuffer2s[] = new int[10]; // buffer for direction averaging to reach 2s average
	int stevecDirBuffer2s = 0; // counter for direction averaging to reach 2s average
	int dirBuffer10s[] = new int[100]; // buffer for direction averaging to reach 10s average
	int stevecDirBuffer10s = 0; // counter for direction averaging to reach 10s average

	float speedPeak1minBuffer[] = new float[6]; // buffer - 1min data = 6 x 10s (peak speed)
	float speedAver1minBuffer[] = new float[6]; //  buffer - 1min data = 6 x 10s (avg speed)
	int stevecSpeed10s = 0; // speed counter for averaging to reach 10s average

	float speed10sPeak; // new peak value every 10s will be assigned here
	float vsotaSpeed10sAvg = 0; // speed total

	int vsotaDirection10sAvg = 0; // direction total
	int stevecDirection10s = 0; // direction counter for averaging and reaching 10s average

	int histStatus; // download status flag

	boolean speedNiDosega = true; // while true, no speed data is available and buffers get the no-data value 10000
	boolean dirNiDosega = true; // same for direction

	// every 2 seconds, do:
	Runnable vsaki2sekundi = new Runnable() {
		public void run() {

			Globalni g = (Globalni) getApplicationContext();

			if(speed2sPeak > -1 && speedNiDosega == false){
				g.addSpeed10minPeak(speed2sPeak);
				addBufferPeak(speed2sPeak);
				addPeakSpeedLogBuffer(speed2sPeak);

			} else if(speed2sPeak < 0 && speedNiDosega == false) {
				// A speed source exists but no sample arrived this tick, so the newest stored
				// value (index 299) is repeated. 10000 is written only while speedNiDosega is set.
				g.addSpeed10minPeak(g.getSpeed10minPeak(299)); // old value
				addBufferPeak(getBufferPeak(299));
				addPeakSpeedLogBuffer(getPeakSpeedLogBuffer(299));

			} else {
				g.addSpeed10minPeak(10000F); // 10000 = no data
				addBufferPeak(10000);
				addPeakSpeedLogBuffer(10000);
			}

			if(stevecTemp2s > 0 && speedNiDosega == false){
				addTempLogBuffer(vsotaTemp2s / stevecTemp2s);

			} else if(stevecTemp2s < 1 && speedNiDosega == false){
				addTempLogBuffer(getTempLogBuffer(299));

			} else {
				addTempLogBuffer(10000);
			}

			if(stevecDirBuffer2s > 0 && dirNiDosega == false){
				// Directions are folded pairwise through povpSmer, starting with the first sample.
				// Folding order matters, so samples stay in arrival order.
				int n = dirBuffer2s[0];
				for(int k = 0; k < stevecDirBuffer2s - 1; k++){
					n = povpSmer(n, dirBuffer2s[k + 1]);
				}
				g.addDirection10minAvg(n);

			} else if(stevecDirBuffer2s == 0 && dirNiDosega == false){
				g.addDirection10minAvg(g.getDirection10minAvg(299)); // old value

			} else {
				g.addDirection10minAvg(10000);
			}

			if(stevecSpeed2s > 0 && speedNiDosega == false){
				addBufferAvg(vsotaSpeed2sAvg / stevecSpeed2s);
				addAverSpeedLogBuffer(vsotaSpeed2sAvg / stevecSpeed2s);

			} else if(stevecSpeed2s == 0 && speedNiDosega == false){
				addBufferAvg(getBufferAvg(299)); // old value
				addAverSpeedLogBuffer(getAverSpeedLogBuffer(299));


			} else {
				addBufferAvg(10000);
				addAverSpeedLogBuffer(10000);
			}

			if(stevecDirBuffer2s > 0 && dirNiDosega == false){
				int n = dirBuffer2s[0];
				for(int k = 0; k < stevecDirBuffer2s - 1; k++){
					n = povpSmer(n, dirBuffer2s[k + 1]);
				}
				addBufferDir(n);
				// stevecDirBuffer10s advances every 2s and is reset only by the 10s task. The
				// 100-slot buffer therefore relies on that reset arriving within 100 ticks.
				dirBuffer10s[stevecDirBuffer10s] = n;
				addDirLogBuffer(n);

			} else if(stevecDirBuffer2s == 0 && dirNiDosega == false){
				addBufferDir(getBufferDir(299)); // old value
				dirBuffer10s[stevecDirBuffer10s] = getBufferDir(299);
				addDirLogBuffer(getDirLogBuffer(299));

			} else {
				addBufferDir(10000);
				dirBuffer10s[stevecDirBuffer10s] = 10000;
				addDirLogBuffer(10000);
			}

			// prepare for next assignment:
			stevecDirBuffer10s++;

			// -1 marks "no peak yet", which sends the next tick to the old-value branch unless a
			// sample arrives.
			speed2sPeak = -1;
			vsotaSpeed2sAvg = 0;
			stevecSpeed2s = 0;
			stevecDirBuffer2s = 0;

			vsotaTemp2s = 0;
			stevecTemp2s = 0;

			// The offset cycles 0..3. Starting at -1 makes the first tick publish 0.
			if(offsetSmerGraf10min < 3) offsetSmerGraf10min++;
			else offsetSmerGraf10min = 0;
			g.setOffset10min(offsetSmerGraf10min);

			mHandler.postDelayed(vsaki2sekundi, 2000);
		}
	};

	// these two decide whether to connect to the sensor to download history:
	boolean zgodovinaZahtevana;
	boolean prvaPovezava;

	// every 10s:
	Runnable vsakih10sekund = new Runnable() {
		public void run() {

			Globalni g = (Globalni) getApplicationContext();

			if(speed10sPeak > -1 && speedNiDosega == false){
				addSpeedPeak1minBuffer(speed10sPeak);
			} else if(speed10sPeak < 0 && speedNiDosega == false) {
				addSpeedPeak1minBuffer(getSpeedPeak1minBuffer(5)); // old value
			} else {
				addSpeedPeak1minBuffer(10000F); // 10000 = no data
			}

			// A start of -1 means that when all six slots are 10000, max stays negative and the
			// old hour peak is repeated.
			float max = -1.0F;
			for(int k = 0; k < speedPeak1minBuffer.length; k++){
				if(speedPeak1minBuffer[k] != 10000F && speedPeak1minBuffer[k] > max){
					max = speedPeak1minBuffer[k];
				}
			}
			if(max > -1.0F && speedNiDosega == false){ // add peak to hour buffer
				g.addSpeed1hPeak(max);
			} else if(max < 0 && speedNiDosega == false) {
				g.addSpeed1hPeak(g.getSpeed1hPeak(359)); // old value
			} else {
				g.addSpeed1hPeak(10000F); // 10000 = no data
			}

			if(stevecSpeed10s > 0 && speedNiDosega == false){
				addSpeedAver1minBuffer(vsotaSpeed10sAvg / stevecSpeed10s);
			} else if(stevecSpeed10s == 0 && speedNiDosega == false){
				addSpeedAver1minBuffer(getSpeedAver1minBuffer(5)); // old value
			} else {
				addSpeedAver1minBuffer(10000);
			}

			// The mean skips no-data slots. For example, slots 4, 6, 10000, 5 give (4+6+5)/3 = 5.
			int temp = 0; float hitrost1h = 0;
			for(int k = 0; k < speedAver1minBuffer.length; k++){
				if(speedAver1minBuffer[k] != 10000){
					hitrost1h += speedAver1minBuffer[k];
					temp++;
				}
			}
			if(temp > 0 && speedNiDosega == false){
				g.addSpeed1hAvg(hitrost1h / temp);
			} else if(temp == 0 && speedNiDosega == false){
				g.addSpeed1hAvg(g.getSpeed1hAvg(359)); // old value
			} else {
				g.addSpeed1hAvg(10000);
			}

			if(stevecDirBuffer10s > 0 && dirNiDosega == false){
				int n = dirBuffer10s[0];
				for(int k = 0; k < stevecDirBuffer10s - 1; k++){
					n = povpSmer(n, dirBuffer10s[k + 1]);
				}
				g.addDirection1hAvg(n);

			} else if(stevecDirBuffer10s == 0 && dirNiDosega == false){
				g.addDirection1hAvg(g.getDirection1hAvg(359)); // old value

			} else {
				g.addDirection1hAvg(10000);
			}

			// prepare for next assignment:
			speed10sPeak = -1;
			vsotaSpeed10sAvg = 0;
			stevecSpeed10s = 0;

			vsotaDirection10sAvg = 0;
			stevecDirection10s = 0;

			stevecDirBuffer10s = 0;

			if(offsetSmerGraf1h < 3) offsetSmerGraf1h++;
			else offsetSmerGraf1h = 0;
			g.setOffset1h(offsetSmerGraf1h);

			mHandler.postDelayed(vsakih10sekund, 10000);
		}
	};

	// temperature sum and counter for the 4-minute average:
	float vsotaTemp4minAvg;
	int stevecTemp4min;

	// every 60s do:
	Runnable vsako1minuto = new Runnable() {
		public void run() {

			Globalni g = (Globalni) getApplicationContext();

			float max = 0;
			int temp = 0;
			// Slots 270..299 are the newest 30 two-second peaks, i.e. the last 60 s. Because of
			// >=, a run of zero peaks still counts as data.
			for(int k = 270; k < speed10minBufferPeaks.length; k++){
				if(speed10minBufferPeaks[k] != 10000F && speed10minBufferPeaks[k] >= max){
					max = speed10minBufferPeaks[k];
					temp++;
				}
			}

			float hitrost6h = 0;
			int tempAvg = 0;
			for(int k = 0; k < speed10minBufferAvgs.length; k++){
				if(speed10minBufferAvgs[k] != 10000){
					hitrost6h += speed10minBufferAvgs[k];
					tempAvg++;
				}
			}

			// The fold starts from the newest direction, slot 299.
			int smer6h = direction10minBufferAvgs[direction10minBufferAvgs.length - 1];
			int tempSmer = 0;
			for(int k = 0; k < direction10minBufferAvgs.length - 1; k++){
				if(direction10minBufferAvgs[k] != 10000){
					smer6h = povpSmer(smer6h, direction10minBufferAvgs[k + 1]);
					tempSmer++;
				}
			}

			if(temp > 0){
				g.addSpeed6hPeak(max);
			} else {
				g.addSpeed6hPeak(10000);
			}
			if(tempAvg > 0){
				g.addSpeed6hAvg(hitrost6h / tempAvg);
			} else {
				g.addSpeed6hAvg(10000);
			}
			if(tempSmer > 0){
				g.addDirection6hAvg(Math.round(smer6h));
			} else {
				g.addDirection6hAvg(10000);
			}

			if(offsetSmerGraf6h < 3) offsetSmerGraf6h++;
			else offsetSmerGraf6h = 0;
			g.setOffset6h(offsetSmerGraf6h);

			mHandler.postDelayed(vsako1minuto, 60000);
		}
	};

	// every 240s do:
	Runnable vsake4minute = new Runnable() {
		public void run() {

			// The scan is restarted every 240 s, before the aggregates are computed.
			stopScanning();
			startScanning();

			Globalni g = (Globalni) getApplicationContext();

			float max = 0;
			int temp = 0;
			// Slots 180..299 are the newest 120 two-second peaks, i.e. the last 240 s, matching
			// this task's period.
			for(int k = 180; k < speed10minBufferPeaks.length; k++){
				if(speed10minBufferPeaks[k] != 10000F && speed10minBufferPeaks[k] >= max){
					max = speed10minBufferPeaks[k];
					temp++;
				}
			}
			float hitrost24h = 0;
			int tempAvg = 0;
			for(int k = 0; k < speed10minBufferAvgs.length; k++){
				if(speed10minBufferAvgs[k] != 10000){
					hitrost24h += speed10minBufferAvgs[k];
					tempAvg++;
				}
			}
			int smer24h = direction10minBufferAvgs[direction10minBufferAvgs.length - 1];
			int tempSmer = 0;
			for(int k = 0; k < direction10minBufferAvgs.length - 1; k++){
				if(direction10minBufferAvgs[k] != 10000){
					smer24h = povpSmer(smer24h, direction10minBufferAvgs[k + 1]);
					tempSmer++;
				}
			}
			if(temp > 0){
				g.addSpeed24hPeak(max);
			} else {
				g.addSpeed24hPeak(10000);
			}
			if(tempAvg > 0){
				g.addSpeed24hAvg(hitrost24h / tempAvg);
			} else {
				g.addSpeed24hAvg(10000);
			}
			if(tempSmer > 0){
				g.addDirection24hAvg(Math.round(smer24h));
			} else {
				g.addDirection24hAvg(10000);
			}
			if(offsetSmerGraf24h < 3) offsetSmerGraf24h++;
			else offsetSmerGraf24h = 0;
			g.setOffset24h(offsetSmerGraf24h);
			// This is the mean of the temperatures summed since the last 4-minute tick. 10000
			// marks a period with no readings.
			if(stevecTemp4min > 0){
				g.addTemperature24hAvg(vsotaTemp4minAvg/stevecTemp4min);
			} else {
				g.addTemperature24hAvg(10000);
			}
			vsotaTemp4minAvg = 0;
			stevecTemp4min = 0;

			// Each periodic runnable re-posts itself. Posting one a second time would start a
			// parallel chain at double rate.
			mHandler.postDelayed(vsake4minute, 240000);
		}
	};

	float smerStart = 0, smerCilj = 0;

	private ScanCallback scanCallback = new ScanCallback() { // if device is found...

		public void onScanResult(int callbackType,
								 ScanResult result) {

			String paket = converter.encode(result.getScanRecord().getBytes());
			podatki = paket;
			NewDataReceived("");
			if (paket.length() >= 60){ // advertising packet contains all the needed data

				// Hex offsets 18..50 are 16 bytes of the advert, checked as the sensor UUID. The
				// 60-character guard above ensures this and the 50..58 slice exist.
				if (uuidIsSensor(paket.substring(18,50))) { // if this is indeed the wind sensor

					histStatus = 1; // History download flag set to 'found'

					String bin = hexToBin(paket.substring(50,58));

					while(bin.length() < 32){
						bin = "0" + bin;
					}

					// The first 10 bits of the 4-byte field at hex 50..58 form the device address
					// compared with WS_add. Other sensors of the same type still set histStatus
					// but are otherwise ignored.
					int device = Integer.parseInt(hexToBin(paket.substring(50,58)).substring(0,10),2);

					if(device == WS_add){ // ..and this is the sensor we want to show

						// Check if history download is needed:
						if(zgodovinaZahtevana && prvaPovezava){ // history was requested and this is the first connection

							// Cleared before connecting, so further adverts from the same scan
							// cannot open a second connection.
							prvaPovezava = false;

							// The previous connection is handed to zapriGatt before the static
							// bluetoothGatt is overwritten.
							zapriGatt();
							bluetoothGatt = result.getDevice().connectGatt(context, true, readGattCallback,
									BluetoothDevice.TRANSPORT_LE);
							// loadingMsg is read only when changeMessage runs, so it must be
							// assigned before runOnUiThread.
							loadingMsg = getResources().getString(R.string.connecting2sensor);
							runOnUiThread(changeMessage);
							// ...connect to it and download history
						}
					}
				}
			}
		}
	};

	boolean prenosKoncan = false;

	public String loadingMsg = "";

	private Runnable changeMessage  = new Runnable() {
		public void run() {
			loading.setMessage(loadingMsg);
		}
	};

	private boolean downloadStarted = false;

	private Context context = this;

}
