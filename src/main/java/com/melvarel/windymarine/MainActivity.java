/*
 * Receives Bluetooth LE advertisements from wind sensors, decodes speed, direction and temperature
 * from a 32-bit data word in each one, and shows them with an alarm, a Beaufort value, a peak, an
 * average and two needles for apparent and true wind. Handler tasks running every 1 s, 2 s, 10 s,
 * 20 s, 1 min, 3 min and 4 min fold the readings into rolling buffers, held both here and in the
 * Globalni application object, with 10000 marking a slot with no data. Other handler tasks rebuild
 * the AChartEngine charts every 500 ms from those buffers. A long press on a chart starts a
 * download of stored data: scanning finds the selected sensor, a GATT connection subscribes to
 * notifications, and 384 packets fill local arrays, which are then copied into Globalni and
 * redrawn. onResume reloads every setting from shared preferences and resets the buffers when the
 * sensor address or type changes; onDestroy stops the tasks, scanning, GPS and the wake lock.
 */
package com.melvarel.windymarine;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.graphics.Color;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.PowerManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;
import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import com.dropbox.core.v2.users.FullAccount;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.graphics.Paint;
import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYSeriesRenderer;
import android.util.DisplayMetrics;
import android.graphics.Paint.Align;
import java.util.Calendar;
import android.Manifest;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Build;
import android.view.animation.LinearInterpolator;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import android.location.Location;
import android.location.LocationProvider;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Main screen. Holds the shared state, the Bluetooth and timing fields, and the
 * periodic tasks that refresh readings, logging and the direction animations.
 */
public class MainActivity extends Activity {

    /**
     * Zero time and zero distance are passed to requestLocationUpdates, so the GPS listener
     * receives every fix the provider delivers, with no limit by interval or by distance moved.
     */
    private static final int MINIMUM_DISTANCE = 0;
    private static final int MINIMUM_TIME = 0;
    /**
     * Request codes for the runtime location permission prompts in inicializacijaLokacije;
     * onRequestPermissionsResult has a case only for the code 123.
     */
    public static final int MY_PERMISSION_ACCESS_COARSE_LOCATION = 11;
    public static final int MY_PERMISSION_ACCESS_FINE_LOCATION = 12;

    BluetoothAdapter btAdapter;
    BluetoothLeScanner btScanner;
    /**
     * REQUEST_ENABLE_BT and PERMISSION_REQUEST_COARSE_LOCATION share the value 123. The first
     * comes back through onActivityResult and the second through onRequestPermissionsResult, so
     * the two are never tested in the same switch.
     */
    private static final int REQUEST_ENABLE_BT = 123;
    public static final int PERMISSION_REQUEST_COARSE_LOCATION = 123;

    /**
     * Name of the private shared preferences file that holds every setting read here: sensor
     * addresses, units, alarm, logging flags, correction factors, the wind mode, the rose image,
     * the sensor type and the stored access token.
     */
    public static final String PREFS_NAME = "UporabniskeNastavitve"; // globalne nastavitve uporabnika

    /**
     * uuidIsSensor compares each entry as an exact string against characters 18 to 50 of the hex
     * text of an advertisement, so the encoder's output has to match character for character,
     * including letter case.
     */
    private static final String[] allSensorUuids = {"1D136AFBCD7A4A4EBAE0D0BFC7FBCE06","1D136AFBCD7A4A4EBAE0D0BFC7FBCE07","1D136AFBCD7A4A4EBAE0D0BFC7FBCE08"};
    private static final UUID serviceUuid = UUID.fromString("1D136AFB-CD7A-4A4E-BAE0-D0BFC7FBCE11");

    private static final UUID characteristicUuid1 = UUID.fromString("e7add780-b042-4876-aae1-112855353cd1");
    private static final UUID characteristicUuid2 = UUID.fromString("e7add780-b042-4876-aae1-112855353cd2");
    private static final UUID characteristicUuid3 = UUID.fromString("e7add780-b042-4876-aae1-112855353cd3");
    /**
     * Client configuration descriptor that subscribeToCharacteristics writes with
     * ENABLE_NOTIFICATION_VALUE when it subscribes the live characteristics one after another.
     */
    private static final UUID descriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * onServicesDiscovered looks up this service and characteristic when a download was requested;
     * notifications on the characteristic deliver the 384 history packets.
     */
    private static final UUID HistServiceUuid = UUID.fromString("1D136AFB-CD7A-4A4E-BAE0-D0BFC7FBCE01");
    private static final UUID HistCharacteristicUuid = UUID.fromString("e7add780-b042-4876-aae1-112855353cc1");
    private static final UUID HistDescriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * How long searchSensor waits before its timeout closes the progress dialog and shows an alert
     * chosen from histStatus. A finished download cancels this timeout through zapriGatt, so the
     * alert never follows a complete transfer.
     */
    private static final long histMaxTrajanjeProcedure = 60000; //v ms!

    // GLOBALNE SPREMENLJIVKE ZA LOGIRANJE HITROSTI --------------------------------------------------------------------
    static public Logging logging;
    /**
     * Rolling logging buffers of 300 slots. vsaki2sekundi shifts one value into each every two
     * seconds, so each holds the last ten minutes, with the oldest value at index 0, the newest at
     * 299 and 10000 in a slot without data.
     */
    public static double[] peakSpeedLogBuff = new double[300];
    public static double[] tempLogBuff = new double[300];
    static int[] dirLogBuff = new int[300];

    //--------------------------------------------------------------------------------------------------------


    private static BluetoothGatt bluetoothGatt;

    /**
     * Loaded from preferences on every onResume and cleared by logOut; getUserAccount returns at
     * once while it is null.
     */
    public static String ACCESS_TOKEN;
    public static boolean mLoggedIn;

    public static boolean poskusPovezave;

    /**
     * Low-battery flags taken from bit 10 of the last matching advertisement. mStatusChecker
     * clears them when a sensor stays silent for a whole 20-second window, and NewDataReceived
     * shows the low-battery icon while either one is true.
     */
    public static boolean WS_lowbatt = false;
    public static boolean WD_lowbatt = false;
    private static int WSstPaketov = 0;
    private static int WDstPaketov = 0;
    private static int TEMPstPaketov = 0;

    public static final int REQUEST_CHECK_SETTINGS = 199;

    /**
     * Set true when the GATT client reports STATE_CONNECTED and false on STATE_DISCONNECTED.
     */
    boolean gattVzpostavljen; //ko je GATT povezava vzpostavljena

    /**
     * True from zahtevaZaPrenosZgodovine until the first advertisement from the selected sensor
     * opens the GATT connection. The scan callback clears it before connecting, so later adverts
     * during the same request do not open further connections.
     */
    boolean prvaPovezava;

    /**
     * Sensor type as it was at the previous onResume, first read from preferences; when it differs
     * from vrsta_senzorja, the speed, direction and log buffers are all reset.
     */
    boolean stara_vrsta_senzorja;

    /**
     * Settings mirrored from preferences in onResume and NewDataReceived. vrsta_senzorja is true
     * for the combined packet family and false for the separate speed and direction families;
     * onDestroy writes it back so the next start compares against it.
     */
    private boolean ActIsRunning;
    private boolean AlarmON;
    private short AlarmV;
    private byte Avg_int;
    private byte BSPD_unit;
    private boolean DispAutoOff;
    private byte LogDest;
    private boolean LogON;
    private byte T_unit;
    private short WD_add;
    private int WDadresa;
    private short WS_add;
    private int WSadresa;
    private boolean cloudLive;
    private byte dir_range;
    private boolean rozaMacro;
    private boolean vrsta_senzorja;
    private byte tempFac;
    private short wdFac;
    private byte wsFac;

    /**
     * Partial wake lock, acquired in onCreate and released in onDestroy. It keeps the CPU running
     * so the handler tasks, scanning and logging continue while the screen is off.
     */
    PowerManager.WakeLock wakeLock;

    PowerManager powerManager;

    /**
     * Addresses seen at the previous onResume. A different WS_add or WD_add there resets the speed
     * or the direction buffers, so readings from two sensors are never mixed in one series.
     */
    short staraWSadresa;
    short staraWDadresa;

    AlertDialog alert;

    /**
     * Supplies the heading for animirajSmerTWD when the boat moves slower than 1 m/s and the GPS
     * bearing is not used.
     */
    Kompas kompas;

    /**
     * Hex text of the most recent scan record. The scan callback stores it just before it calls
     * NewDataReceived, which parses it from this field.
     */
    private String podatki;

    private LocationManager locationManager;
    private String providerName;
    private LocationListener locationListener;

    private GraphicalView mChartView1;
    private GraphicalView mChartView2;
    private GraphicalView mChartView6h;
    private GraphicalView mChartView6hs;
    private GraphicalView mChartView1h;
    private GraphicalView mChartView1hs;
    private GraphicalView mChartView24h;
    private GraphicalView mChartView24ht;
    private GraphicalView mChartView24hs;
    /**
     * Targets of the download. onCharacteristicChanged fills them from the last index toward 0,
     * ureditevPodatkov replaces out-of-range values with 10000, izrisGrafov copies them into
     * Globalni, and resetGrafov fills them with 10000 before each request.
     */
    private static double[] peakSp10min = new double[300];
    private static int[] dir10min = new int[300];

    private static double[] averSp1h = new double[360];
    private static double[] peakSp1h = new double[360];
    private static int[] dir1h = new int[360];

    private static double[] averSp6h = new double[360];
    private static double[] peakSp6h = new double[360];
    private static int[] dir6h = new int[360];

    private static double[] averSp48h = new double[720];
    private static double[] peakSp48h = new double[720];
    private static double[] temp48h = new double[720];
    private static int[] dir48h = new int[720];

    int stevec10minBufferSpeed;

    /**
     * Index 0 to 4 of the chart panel on screen. The pokaziGraf methods set it, onPause stores it
     * in Globalni, and onResume shows that panel again.
     */
    private byte kateriGraf;

    /**
     * Latest accepted speed in m/s, or 10000 when there is none. vsakoSekundo pushes it into
     * live_data and average every second, so a silent sensor repeats its last value until
     * mStatusChecker sets it back to 10000.
     */
    private float live_meritev;
    /**
     * Last accepted speed in m/s; onResume compares it with AlarmV to restore or clear the alarm
     * display.
     */
    private float zadnja_meritev;

    /**
     * Correction values computed in onResume from the stored factors. hitrost_popravek multiplies
     * the raw speed, temp_popravek is added to the raw temperature count, and smer_popravek is
     * added to the raw direction in degrees.
     */
    float hitrost_popravek = 0;
    float temp_popravek = 0;
    int smer_popravek = 0;

    /**
     * Start and target angles of the apparent-wind needle animation. smer_do is the latest
     * direction, and smer_od is read from the needle's current rotation each time an animation
     * starts.
     */
    float smer_od = 0;
    float smer_do = 0;
    /**
     * Last apparent wind angle in degrees. It is kept apart from smer_do because in true-wind mode
     * animirajSmer overwrites smer_do with a computed true angle.
     */
    float smerZaTWD = 0;

    /**
     * Highest speed in m/s since the user last reset it by double tap or long press, or since the
     * sensor changed; prikaziWindSpeedPeak shows it.
     */
    float max = 0;
    /**
     * Packets from the selected speed and direction sensors since the last mStatusChecker run.
     * That task treats zero as a lost sensor and sets both back to zero each time.
     */
    int stevec_hitrost = 0;
    int stevec_smer = 0;
    /**
     * Sum, count and peak of the speeds in the current minute, which vsakoMinuto reads and clears.
     * The _combi counter counts combined-sensor temperatures for vsake3Minute.
     */
    int stevec_prejetih_za_graf = 0;
    int stevec_prejetih_za_graf_combi = 0;
    float vsota_hitrosti_za_graf = 0;
    float max_za_graf = 0;

    /**
     * The same accumulators over three minutes, which vsake3Minute reads and clears.
     */
    int stevec_prejetih_za_graf_3min = 0;
    float vsota_hitrosti_za_graf_3min = 0;
    float max_za_graf_3min = 0;
    /**
     * Temperature sums. vsota_temperatur collects separate-sensor readings for the current minute,
     * vsota_3_temperatur collects the minute means for the three-minute value, and
     * vsota_temperatur_combi collects combined-sensor readings.
     */
    float vsota_temperatur = 0;
    int stevec_3_temperatur = 0;
    float vsota_3_temperatur = 0;
    float vsota_temperatur_combi = 0;
    /**
     * Last temperature text in °C or in °F, whichever unit was active when it arrived. onResume
     * converts from the other unit when the setting has changed. An empty string means no reading
     * yet.
     */
    String temp_String_C = "";
    String temp_String_F = "";
    /**
     * Number of accepted speeds since the last reset; while it is zero, onResume shows "-/-" in
     * place of an average.
     */
    int stevilo_meritev_za_avg = 0;
    float max_za_live = 0;
    /**
     * All-zero series of 300 and 360 points. Each chart adds one with a transparent renderer, so
     * the X axis always spans the full sample range even when the real series are short or broken
     * into pieces.
     */
    float[] dummy10min  = new float[300];
    float[] dummy1h  = new float[360];

    /**
     * hitrost_prisotna and smer_prisotna say whether the last 20-second window saw each sensor.
     * alarm_aktiviran stays true while the alarm colours and sound are on, so the sound starts
     * only when the alarm first turns on. prvaT lets the first temperature mean be charted at
     * once.
     */
    boolean hitrost_prisotna = false;
    boolean smer_prisotna = false;
    boolean alarm_aktiviran = false;
    int stevecTemp4min;
    boolean prvaT = true;

    boolean zavrnemBT = false;

    /**
     * Periods in milliseconds: 20 s for the presence check, and one and three minutes for the
     * chart series.
     */
    private int mInterval = 20000; // 20 sec
    private int minuta = 60000;
    private int tri_minute = 180000;
    private int stevilo_serij_temp = 1;

    String versionDataFromServer = "";

    /**
     * Holds either "app" or "true". NewDataReceived and animirajSmer compare it with ==, which
     * matches only because these string literals are the only values ever assigned.
     */
    String windMode = "app";

    /**
     * Runs every 20 s. A counter still at zero means no packet came from that sensor since the
     * last run, so its reading is cleared on screen and in Globalni; otherwise the counter is set
     * back to zero to start the next window. startRepeatingTask runs it before any packet has
     * arrived, so the screen starts in the no-data state.
     */
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {

            Globalni globalni = (Globalni) getApplicationContext();
            final TextView speedView = (TextView) findViewById(R.id.textView1);
            final TextView speedDecimal = (TextView) findViewById(R.id.textView2);
            final TextView SMER = (TextView) findViewById(R.id.orientir);
            final TextView beaufort = (TextView) findViewById(R.id.textView11);
            final TextView tempView = (TextView) findViewById(R.id.textView4);
            TextView tempViewDeg = (TextView) findViewById(R.id.textView15);
            final TextView PovpHitrost = (TextView) findViewById(R.id.textView5);
            TextView PovpSmer = (TextView) findViewById(R.id.textView8);

            // No speed packet in the window: Globalni gets 10000, the no-data value, the display
            // shows "-/-", the averages start again from zero, and a running alarm is paused with
            // its colours restored.
            if (stevec_hitrost < 1){
                speedNiDosega = true;
                globalni.setCurrHitrost(10000);
                globalni.setCurrTemp("");
                live_meritev = 10000;
                speedDecimal.setText("");
                beaufort.setText("-/-");
                PovpHitrost.setText("-/-");
                tempView.setText("-/-");
                tempViewDeg.setText("");
                speedView.setText("-/-");
                SMER.setText("");
                temp_String_C = "";
                temp_String_F = "";
                stevilo_meritev_za_avg = 0;
                zadnja_meritev = 0;
                live_meritev = 10000;
                ImageView signalView = (ImageView) findViewById(R.id.signal1);
                // The signal icon is turned off only when direction is also missing, since
                // direction packets can flash it on their own.
                if (!smer_prisotna){
                    signalView.setImageResource(R.drawable.signal0);
                }
                hitrost_prisotna = false;
                WS_lowbatt = false;
                speedView.clearAnimation();
                speedDecimal.clearAnimation();
                speedView.setTextColor(Color.parseColor("#148fc5"));
                speedDecimal.setTextColor(Color.parseColor("#148fc5"));
                alarm_aktiviran = false;
                if (alarm_sound != null) {
                    alarm_sound.pause();
                }

            } else {
                stevec_hitrost = 0;
                hitrost_prisotna = true;
            }

            // No direction packet in the window: the average direction shows "-/-", Globalni gets
            // 10000, and both needles are stopped and turned back to north.
            if (stevec_smer < 1){
                dirNiDosega = true;
                PovpSmer.setText("-/-");
                smerNiPodatka = true;
                smer_do = 0;
                smer_od = 0;
                globalni.setCurrSmer(10000);
                ImageView kazalec = (ImageView) findViewById(R.id.imageView4);
                // The needles turn by their rotation property, so their animators stop and the
                // property is set back to north; the zero-length rotation with fill-after holds the
                // view animation there too.
                if (animation != null) animation.cancel();
                if (animationTWD != null) animationTWD.cancel();
                kazalec.setRotation(0f);
                RotateAnimation anim = new RotateAnimation(0f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setDuration(0);
                anim.setFillAfter(true);
                kazalec.startAnimation(anim);

                ImageView twdKazalec = (ImageView) findViewById(R.id.twd_kazalec);
                RotateAnimation anim1 = new RotateAnimation(0f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                anim1.setDuration(0);
                anim1.setFillAfter(true);
                twdKazalec.setRotation(0f);
                twdKazalec.startAnimation(anim);
                smer_prisotna = false;
                WD_lowbatt = false;

            } else {
                stevec_smer = 0;
                smer_prisotna = true;
            }

            // The low-battery icon is cleared here only when both flags are false; NewDataReceived
            // turns it on.
            if (!WS_lowbatt && !WD_lowbatt) {
                ImageView twLowBatIV = (ImageView) findViewById(R.id.imageView5);
                twLowBatIV.setImageResource(R.drawable.lowbat0);
            }
            // Posting itself again keeps the check running every mInterval until stopRepeatingTask
            // removes it.
            mHandler.postDelayed(mStatusChecker, mInterval); //Preverja za manjkajoče smeri/hitrosti
        }
    };

    /**
     * Once a minute, pushes the minute's average and peak speed into Globalni's AVG and MAX
     * series, or 10000 for both when no packet arrived, and then clears the minute accumulators.
     */
    Runnable vsakoMinuto = new Runnable() {
        @Override
        public void run() {

            Globalni globalni = (Globalni) getApplicationContext();

            // The average is rounded to one decimal: a sum of 123.4 over 10 packets gives
            // round(123.4) = 123, then 12.3. It is only used in the branch where at least one
            // packet arrived.
            float povprecje = (Math.round(vsota_hitrosti_za_graf / stevec_prejetih_za_graf * 10))/(float)10;
            if (stevec_prejetih_za_graf < 1){
                globalni.dodajAVG(10000);
                globalni.dodajMAX(10000);
            } else {
                globalni.dodajAVG(povprecje);
                globalni.dodajMAX(max_za_graf);

                // For the separate-sensor family, the minute's mean temperature is added to the
                // three-minute sum. prvaT sends the very first minute's mean to TEMP3 straight
                // away, so the temperature series gets a point before the first three-minute tick.
                if (!vrsta_senzorja) {
                    vsota_3_temperatur = vsota_3_temperatur + vsota_temperatur / stevec_prejetih_za_graf;
                    stevec_3_temperatur++;
                    if (prvaT) {
                        globalni.dodajTEMP3(vsota_temperatur / stevec_prejetih_za_graf);
                        prvaT = false;
                    }
                    vsota_temperatur = 0;
                }
            }

            stevec_prejetih_za_graf = 0;
            vsota_hitrosti_za_graf = 0;
            max_za_graf = 0;

            mHandler.postDelayed(vsakoMinuto, minuta);
        }
    };

    /**
     * Runs every second. It feeds live_data and average with the current speed, refreshes the log
     * icons, lets Logging take its per-second sample when local logging or live upload is on, and
     * points both needles at their newest angles.
     */
    Runnable vsakoSekundo =  new Runnable() {
        @Override
        public void run() {
            live_dodaj(live_meritev);
            average_dodaj(live_meritev);
            logLivePrikazIkon();
            if (LogON || cloudLive) {
                logging.vsakoSekundo(MainActivity.this);
            }
            // Each needle animation lasts two seconds but is restarted every second. Each start
            // cancels the running one and begins from the current rotation, so the needle glides
            // toward the newest angle without jumping.
            animirajSmer();
            animirajSmerTWD();

            mHandler.postDelayed(vsakoSekundo, 1000);
        }
    };

    /**
     * Every three minutes, pushes one temperature value into TEMP3 and one average and one peak
     * speed into the 12-series, then clears the three-minute accumulators.
     */
    Runnable vsake3Minute = new Runnable() {
        @Override
        public void run() {
            Globalni globalni = (Globalni) getApplicationContext();

            // Separate sensor: the value is the mean of the minute means collected by vsakoMinuto.
            // Minute means of 20.1, 20.3 and 20.5 give 20.3; with no minute means it pushes 10000.
            if (!vrsta_senzorja) {

                if (stevec_3_temperatur < 1){
                    globalni.dodajTEMP3(10000);
                } else {
                    globalni.dodajTEMP3((Math.round((vsota_3_temperatur/ stevec_3_temperatur)*10))/(float)10);
                }
            } else {
                vsota_3_temperatur = vsota_3_temperatur + vsota_temperatur_combi/stevec_prejetih_za_graf_combi;
                if (prvaT && stevec_prejetih_za_graf_combi > 0) {
                    globalni.dodajTEMP3(vsota_temperatur_combi/stevec_prejetih_za_graf_combi);
                    prvaT = false;
                }

                // Combined sensor: the value is the mean of all temperature readings from the
                // three minutes, rounded to one decimal, or 10000 when none arrived.
                if (stevec_prejetih_za_graf_combi < 1){
                    globalni.dodajTEMP3(10000);
                } else {
                    globalni.dodajTEMP3((Math.round((vsota_temperatur_combi/stevec_prejetih_za_graf_combi)*10))/(float)10);
                }
                vsota_temperatur_combi = 0;
                stevec_prejetih_za_graf_combi = 0;

            }
            stevec_3_temperatur = 0;
            vsota_3_temperatur = 0;

            // The same rounding as the one-minute average, applied to three minutes of packets.
            float povprecje = (Math.round(vsota_hitrosti_za_graf_3min / stevec_prejetih_za_graf_3min * 10))/(float)10;
            if (stevec_prejetih_za_graf_3min < 1){
                globalni.dodajAVG12(10000);
                globalni.dodajMAX12(10000);
            } else {
                globalni.dodajAVG12(povprecje);
                globalni.dodajMAX12(max_za_graf_3min);
            }

            stevec_prejetih_za_graf_3min = 0;
            vsota_hitrosti_za_graf_3min = 0;
            max_za_graf_3min = 0;


            mHandler.postDelayed(vsake3Minute, tri_minute);
        }
    };

	ProgressDialog loading; // wait message when loading...
	double vsotaTemp2s; // temperature sum for the 2s average
	int stevecTemp2s; // temperature sample counter for the 2s average

	// graph redraw every 0,5 second:
	Runnable izris10min = new Runnable() {
		// Rebuilds the 10-minute speed and direction charts from Globalni every 500 ms.
		public void run() {
			hitrost10min();
			smer10min();

			mHandler.postDelayed(izris10min, 500);
		}
	};

	/**
	 * Phase of the four-sample direction blocks in the charts. Each tick of the matching task
	 * moves it on by one and wraps it from 3 back to 0, which matches the block size of four used
	 * by the direction chart builders; the start value of -1 makes the first tick give 0.
	 */
	int offsetSmerGraf10min = -1;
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

	/**
	 * Its values are 0 after searchSensor starts, 1 once any sensor advert is seen, 2 once
	 * notifications are enabled, 3 while packets arrive and 4 when all have arrived. The
	 * searchSensor timeout chooses its alert from values 0 to 3.
	 */
	int histStatus; // download status flag

	boolean speedNiDosega = true; // while true, no speed data is available and buffers get the no-data value 10000
	boolean dirNiDosega = true; // same for direction

	// every 2 seconds, do:
	Runnable vsaki2sekundi = new Runnable() {
		// Every two seconds, closes the two-second window. Each quantity follows one rule: a value
		// measured in the window is pushed; a sensor that is present but sent no packet in this
		// window repeats the newest stored slot, 299; a missing sensor pushes 10000. The window
		// accumulators are then cleared for the next window.
		public void run() {

			Globalni g = (Globalni) getApplicationContext();

			// speed2sPeak is set to -1 after each window, so any value above -1 means at least one
			// speed arrived in it.
			if(speed2sPeak > -1 && speedNiDosega == false){
				g.addSpeed10minPeak(speed2sPeak);
				addBufferPeak(speed2sPeak);
				addPeakSpeedLogBuffer(speed2sPeak);

			} else if(speed2sPeak < 0 && speedNiDosega == false) {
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

			// The window's directions are combined pairwise with povpSmer, each new one averaged
			// with the running result, so later samples weigh more: 10, 20 and 30 give 15 and then
			// 22.
			if(stevecDirBuffer2s > 0 && dirNiDosega == false){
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

			// Mean of the window's speeds; for example, a sum of 24.6 over 2 packets gives 12.3.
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
				// The two-second direction is also stored in dirBuffer10s at stevecDirBuffer10s,
				// the same counter NewDataReceived uses when it stores raw directions;
				// vsakih10sekund folds that buffer and sets the counter back to zero.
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

			speed2sPeak = -1;
			vsotaSpeed2sAvg = 0;
			stevecSpeed2s = 0;
			stevecDirBuffer2s = 0;

			vsotaTemp2s = 0;
			stevecTemp2s = 0;

			// Moves the 10-minute direction chart phase on by one and hands it to Globalni.
			if(offsetSmerGraf10min < 3) offsetSmerGraf10min++;
			else offsetSmerGraf10min = 0;
			g.setOffset10min(offsetSmerGraf10min);

			mHandler.postDelayed(vsaki2sekundi, 2000);
		}
	};

	// these two decide whether to connect to the sensor to download history:
	boolean zgodovinaZahtevana;

	// every 10s:
	Runnable vsakih10sekund = new Runnable() {
		// Every ten seconds, puts the 10-second peak and mean into six-slot one-minute buffers and
		// adds one new peak, mean and direction to the one-hour series in Globalni. 360 entries at
		// ten seconds each span exactly one hour.
		public void run() {

			Globalni g = (Globalni) getApplicationContext();

			if(speed10sPeak > -1 && speedNiDosega == false){
				addSpeedPeak1minBuffer(speed10sPeak);
			} else if(speed10sPeak < 0 && speedNiDosega == false) {
				addSpeedPeak1minBuffer(getSpeedPeak1minBuffer(5)); // old value
			} else {
				addSpeedPeak1minBuffer(10000F); // 10000 = no data
			}

			// A local max, not the field shown as the peak speed. It takes the highest valid value
			// of the last six 10-second peaks, so each one-hour peak covers the last minute.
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

			// Mean of the valid one-minute buffer entries, skipping slots that hold 10000; for
			// example, 5.0, 6.0 and four missing slots give 5.5.
			int stevecAvg = 0; float hitrost1h = 0;
			for(int k = 0; k < speedAver1minBuffer.length; k++){
				if(speedAver1minBuffer[k] != 10000){
					hitrost1h += speedAver1minBuffer[k];
					stevecAvg++;
				}
			}
			if(stevecAvg > 0 && speedNiDosega == false){
				g.addSpeed1hAvg(hitrost1h / stevecAvg);
			} else if(stevecAvg == 0 && speedNiDosega == false){
				g.addSpeed1hAvg(g.getSpeed1hAvg(359)); // old value
			} else {
				g.addSpeed1hAvg(10000);
			}

			// Folds the directions gathered since the last tick and skips 10000 entries. If the
			// first entry is 10000, the first present one takes its place before the fold.
			if(stevecDirBuffer10s > 0 && dirNiDosega == false){
				int n = dirBuffer10s[0];
				for(int k = 0; k < stevecDirBuffer10s - 1; k++){
					if(dirBuffer10s[k + 1] == 10000) continue;
					if(n == 10000) n = dirBuffer10s[k + 1];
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

			// Moves the one-hour direction chart phase on by one and hands it to Globalni.
			if(offsetSmerGraf1h < 3) offsetSmerGraf1h++;
			else offsetSmerGraf1h = 0;
			g.setOffset1h(offsetSmerGraf1h);

			mHandler.postDelayed(vsakih10sekund, 10000);
		}
	};

	// temperature sum and counter for the 4-minute average:
	float vsotaTemp4minAvg;

	// every 60s do:
	Runnable vsako1minuto = new Runnable() {
		// Every minute, adds one entry to each six-hour series in Globalni, 360 entries at one
		// minute each. The peak comes from the last 30 two-second slots, which is one minute of
		// data; the mean and the direction come from the whole 10-minute buffer.
		public void run() {

			Globalni g = (Globalni) getApplicationContext();

			float max = 0;
			int stevecPeak = 0;
			// stevecPeak counts each new running maximum. Because max starts at 0, the first valid
			// value always counts, so the counter stays zero only when all 30 slots hold 10000.
			for(int k = 270; k < speed10minBufferPeaks.length; k++){
				if(speed10minBufferPeaks[k] != 10000F && speed10minBufferPeaks[k] >= max){
					max = speed10minBufferPeaks[k];
					stevecPeak++;
				}
			}

			float hitrost6h = 0;
			int stevecAvg = 0;
			// Mean over all valid slots of the 10-minute average buffer, skipping 10000 entries.
			for(int k = 0; k < speed10minBufferAvgs.length; k++){
				if(speed10minBufferAvgs[k] != 10000){
					hitrost6h += speed10minBufferAvgs[k];
					stevecAvg++;
				}
			}

			// The fold starts from the newest direction, slot 299, or from the first present one.
			int smer6h = direction10minBufferAvgs[direction10minBufferAvgs.length - 1];
			int stevecSmer = 0;
			for(int k = 0; k < direction10minBufferAvgs.length - 1; k++){
				if(direction10minBufferAvgs[k + 1] != 10000){
					if(smer6h == 10000) smer6h = direction10minBufferAvgs[k + 1];
					smer6h = povpSmer(smer6h, direction10minBufferAvgs[k + 1]);
					stevecSmer++;
				}
			}

			if(stevecPeak > 0){
				g.addSpeed6hPeak(max);
			} else {
				g.addSpeed6hPeak(10000);
			}
			if(stevecAvg > 0){
				g.addSpeed6hAvg(hitrost6h / stevecAvg);
			} else {
				g.addSpeed6hAvg(10000);
			}
			// smer6h is already an int, so Math.round returns it unchanged.
			if(stevecSmer > 0){
				g.addDirection6hAvg(Math.round(smer6h));
			} else {
				g.addDirection6hAvg(10000);
			}

			if(offsetSmerGraf6h < 3) offsetSmerGraf6h++;
			else offsetSmerGraf6h = 0;
			g.setOffset6h(offsetSmerGraf6h);

			mHandler.postDelayed(vsako1minuto, minuta);
		}
	};

	// every 240s do:
	Runnable vsake4minute = new Runnable() {
		// Every four minutes, stops and restarts the BLE scan, then adds one entry to each 24-hour
		// series in Globalni, 360 entries at four minutes each.
		public void run() {

			stopScanning();
			startScanning();

			Globalni g = (Globalni) getApplicationContext();

			float max = 0;
			int stevecPeak = 0;
			// Slots 180 to 299 are the last 120 two-second samples, which are the four minutes
			// since the previous run.
			for(int k = 180; k < speed10minBufferPeaks.length; k++){
				if(speed10minBufferPeaks[k] != 10000F && speed10minBufferPeaks[k] >= max){
					max = speed10minBufferPeaks[k];
					stevecPeak++;
				}
			}
			float hitrost24h = 0;
			int stevecAvg = 0;
			for(int k = 0; k < speed10minBufferAvgs.length; k++){
				if(speed10minBufferAvgs[k] != 10000){
					hitrost24h += speed10minBufferAvgs[k];
					stevecAvg++;
				}
			}
			int smer24h = direction10minBufferAvgs[direction10minBufferAvgs.length - 1];
			int stevecSmer = 0;
			for(int k = 0; k < direction10minBufferAvgs.length - 1; k++){
				if(direction10minBufferAvgs[k + 1] != 10000){
					if(smer24h == 10000) smer24h = direction10minBufferAvgs[k + 1];
					smer24h = povpSmer(smer24h, direction10minBufferAvgs[k + 1]);
					stevecSmer++;
				}
			}
			if(stevecPeak > 0){
				g.addSpeed24hPeak(max);
			} else {
				g.addSpeed24hPeak(10000);
			}
			if(stevecAvg > 0){
				g.addSpeed24hAvg(hitrost24h / stevecAvg);
			} else {
				g.addSpeed24hAvg(10000);
			}
			if(stevecSmer > 0){
				g.addDirection24hAvg(Math.round(smer24h));
			} else {
				g.addDirection24hAvg(10000);
			}
			if(offsetSmerGraf24h < 3) offsetSmerGraf24h++;
			else offsetSmerGraf24h = 0;
			g.setOffset24h(offsetSmerGraf24h);
			// Mean of the temperatures NewDataReceived added over the four minutes, or 10000 when
			// none arrived; the sum and the count are cleared afterwards.
			if(stevecTemp4min > 0){
				g.addTemperature24hAvg(vsotaTemp4minAvg/stevecTemp4min);
			} else {
				g.addTemperature24hAvg(10000);
			}
			vsotaTemp4minAvg = 0;
			stevecTemp4min = 0;

			mHandler.postDelayed(vsake4minute, 240000);
		}
	};

	/**
	 * Start and target angles of the true-wind-direction needle animation.
	 */
	float smerStart = 0, smerCilj = 0;

	private ScanCallback scanCallback = new ScanCallback() { // if device is found...

		// Every advertisement is first passed to NewDataReceived through podatki, whatever sent
		// it. Only an advert that is long enough and carries one of the sensor UUIDs takes part in
		// the download: histStatus becomes 1 and, if its address matches the selected sensor while
		// a request is waiting, the GATT connection is opened.
		public void onScanResult(int callbackType,
								 ScanResult result) {

			String paket = converter.encode(result.getScanRecord().getBytes());
			podatki = paket;
			NewDataReceived("");
			// 60 hex characters are 30 bytes; this length covers the UUID at 18..50 and the data
			// word at 50..58.
			if (paket.length() >= 60){ // advertising packet contains all the needed data

				if (uuidIsSensor(paket.substring(18,50))) { // if this is indeed the wind sensor

					histStatus = 1; // History download flag set to 'found'

					// hexToBin gives four bits per hex digit, so eight digits give 32 bits; the
					// loop pads only when fewer come out.
					String bin = hexToBin(paket.substring(50,58));

					while(bin.length() < 32){
						bin = "0" + bin;
					}

					// Here the address is the top ten bits of the data word, read as an unsigned
					// number and compared with the stored speed sensor address.
					int device = Integer.parseInt(bin.substring(0,10),2);

					if(device == WS_add){ // ..and this is the sensor we want to show

						// Check if history download is needed:
						if(zgodovinaZahtevana && prvaPovezava){ // history was requested and this is the first connection

							// Cleared before connecting, so further adverts from the same sensor
							// during this request do not connect again.
							prvaPovezava = false;

							// The previous connection is closed before the static bluetoothGatt is
							// overwritten; the one-minute timeout of the search stays pending, so
							// a transfer that stalls still ends in its alert.
							if (bluetoothGatt != null) bluetoothGatt.close();
							// autoConnect is true and TRANSPORT_LE asks for a low-energy link;
							// readGattCallback receives the connection events.
							bluetoothGatt = result.getDevice().connectGatt(context, true, readGattCallback,
									BluetoothDevice.TRANSPORT_LE);
							// The dialog text is changed through runOnUiThread, because only the
							// UI thread may touch the dialog.
							loadingMsg = getResources().getString(R.string.connecting2sensor);
							runOnUiThread(changeMessage);
							// ...connect to it and download history
						}
					}
				}
			}
		}
	};

	/**
	 * Set by zapriGatt when it closes a connection.
	 */
	boolean prenosKoncan = false;

	private boolean downloadStarted = false;

	/**
	 * Activity context captured when the object is built; connectGatt and showAlert use it.
	 */
	private Context context = this;

    // ZA BRANJE ZGODOVINE
    private static HexBin converter = new HexBin();
    /**
     * Number of packets received in the current download. zahtevaZaPrenosZgodovine sets it to 0,
     * and each notification increments it before using it to place the records.
     */
    private int histStPaketov;
    private static double[] averSp10min = new double[300];

    /**
     * Marks every logging slot as missing with 10000 and clears the two-second temperature window;
     * it runs at start and whenever the sensor address or type changes.
     */
    public void resetirajVseZaLog(){
        for(int i = 0; i < 300; i++) {
            averSpeedLogBuff[i] = 10000;
            peakSpeedLogBuff[i] = 10000;
            tempLogBuff[i] = 10000;
            dirLogBuff[i] = 10000;
        }
        vsotaTemp2s = 0;
        stevecTemp2s = 0;
    }
    public String loadingMsg = ""; // sporocilo, ki ga changeMessage prikaze v loadingu
    /**
     * Shows loadingMsg in the progress dialog. GATT callbacks arrive off the UI thread, so they
     * post this runnable through runOnUiThread.
     */
    private Runnable changeMessage = new Runnable() {//to se klice samo po potrebi
        public void run() {
            loading.setMessage(loadingMsg);
        }
    };


    // GATT CALLBACK ZA BRANJE
    public final BluetoothGattCallback readGattCallback = new BluetoothGattCallback() {
        // Queue of live characteristics still to subscribe. The Android GATT client handles one
        // request at a time, so only the head is subscribed, and onDescriptorWrite removes it and
        // subscribes the next.
        List<BluetoothGattCharacteristic> chars = new ArrayList<BluetoothGattCharacteristic>();

        // On connect, scanning stops and service discovery starts; onServicesDiscovered continues
        // the setup.
        @Override
        public void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {

            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.v("GATT", "Connected!");
                gattVzpostavljen = true;
                stopScanning();
                bluetoothGatt.discoverServices();
            }
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.v("GATT", "Disconnected...");
                gattVzpostavljen = false;
            }
        }


        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
            // With a download pending, only the download characteristic is subscribed; otherwise
            // the live characteristics are queued.
            if (zgodovinaZahtevana){
                BluetoothGattCharacteristic characteristic = bluetoothGatt
                        .getService(HistServiceUuid)
                        .getCharacteristic(HistCharacteristicUuid);
                // Notifications must be enabled both locally with setCharacteristicNotification
                // and on the sensor by writing the configuration descriptor; packets arrive only
                // after both.
                MainActivity.bluetoothGatt.setCharacteristicNotification(characteristic, true);
                // 0x2902 org.bluetooth.descriptor.gatt.client_characteristic_configuration.xml
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(HistDescriptorUuid);
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                MainActivity.bluetoothGatt.writeDescriptor(descriptor);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                // chars gains entries only in the live branch below, so in this branch it normally
                // holds nothing and the call returns at once.
                subscribeToCharacteristics(bluetoothGatt);
                histStatus = 2; // histStatus == 2 --> 2 je statusna stevilka za fazo ko zeli uporabnik dobiti zgodovino.
                // (histStatus == 3 --> prihajajo paketi zgodovine)
            }

            else{
                List<BluetoothGattService> vsiServisi;
                vsiServisi = bluetoothGatt.getServices();
                BluetoothGattService storitev = null;
                // The last service with more than two characteristics is the one kept. Its first
                // three characteristics are queued, which the size check guarantees exist.
                for(int i = 0; i < vsiServisi.size(); i++)
                {
                    if(vsiServisi.get(i).getCharacteristics().size() > 2) // zadnja storitev z vec kot dvema karakteristikama
                        storitev = vsiServisi.get(i);
                }
                // With no such service, nothing is subscribed.
                if (storitev == null) return;

                chars.add(storitev.getCharacteristics().get(0));
                chars.add(storitev.getCharacteristics().get(1));
                chars.add(storitev.getCharacteristics().get(2));
                subscribeToCharacteristics(bluetoothGatt);
            }
        }

        // vklopi obvestila za prvo karakteristiko v seznamu; naslednjo sprozi onDescriptorWrite
        private void subscribeToCharacteristics(BluetoothGatt bluetoothGatt) {
            // An empty queue ends the chain of subscriptions.
            if (chars.size() == 0) {
                return;
            }
            BluetoothGattCharacteristic characteristic = chars.get(0);
            bluetoothGatt.setCharacteristicNotification(characteristic, true);
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(descriptorUuid);

            // A write is started only when the descriptor exists; the next characteristic is then
            // subscribed from onDescriptorWrite.
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                bluetoothGatt.writeDescriptor(descriptor);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(bluetoothGatt, descriptor, status);
            // Download mode subscribes only one characteristic, so the chain continues only for
            // live ones.
            if (!zgodovinaZahtevana){
                chars.remove(0);
                subscribeToCharacteristics(bluetoothGatt);
            }
        }

            // Each notification in download mode is one 20-byte packet. Packets 1 to 204 carry
            // five 32-bit records, and packets 205 to 384 carry four 40-bit records; after packet
            // 384 the connection closes and the charts are refilled.
            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

                if (zgodovinaZahtevana){
                    histStPaketov ++;
                    // 0.260417 is about 100 / 384, so packet 384 shows 100% and packet 96 shows
                    // 25%.
                    loadingMsg = "Loading data... " + String.valueOf(Math.round(histStPaketov*0.260417))+"%";
                    runOnUiThread(changeMessage);
                    histStatus = 3; // statusna stevilka 3 pove da prihajajo paketi zgodovine

                    // paketi 1-204: pet 32-bitnih zapisov (3 biti status, 9 bitov smer, 10 bitov sunek, 10 bitov povprecje)
                    if (histStPaketov <= 204) {
                        byte[] chVal = characteristic.getValue();
                        // Each 4-byte record is reversed byte by byte so the hex text reads the
                        // most significant byte first; bit 0 of the binary text is then the top
                        // bit of the record.
                        byte[] chVal2 = {chVal[3], chVal[2], chVal[1], chVal[0], chVal[7], chVal[6], chVal[5], chVal[4], chVal[11], chVal[10], chVal[9], chVal[8], chVal[15], chVal[14], chVal[13], chVal[12], chVal[19], chVal[18], chVal[17], chVal[16]};
                        String hms = converter.encode(chVal2);
                        String s1 = hms.substring(0, 8);
                        String s2 = hms.substring(8, 16);
                        String s3 = hms.substring(16, 24);
                        String s4 = hms.substring(24, 32);
                        String s5 = hms.substring(32, 40);


                        s1 = hexToBin(s1);
                        s2 = hexToBin(s2);
                        s3 = hexToBin(s3);
                        s4 = hexToBin(s4);
                        s5 = hexToBin(s5);

                        // Record layout, read from the top bit: 3 status bits, 9 direction bits in
                        // degrees, then 10 peak bits and 10 average bits in tenths. A peak field
                        // of 123 gives 12.3.
                        String notekd1 = s1.substring(0, 3);
                        String avedir1 = s1.substring(3, 12);
                        double peak1 = (Integer.parseInt(s1.substring(12, 22), 2)) / 10.0;
                        double aver1 = (Integer.parseInt(s1.substring(22, 32), 2)) / 10.0;

                        String notekd2 = s2.substring(0, 3);
                        String avedir2 = s2.substring(3, 12);
                        double peak2 = (Integer.parseInt(s2.substring(12, 22), 2)) / 10.0;
                        double aver2 = (Integer.parseInt(s2.substring(22, 32), 2)) / 10.0;

                        String notekd3 = s3.substring(0, 3);
                        String avedir3 = s3.substring(3, 12);
                        double peak3 = (Integer.parseInt(s3.substring(12, 22), 2)) / 10.0;
                        double aver3 = (Integer.parseInt(s3.substring(22, 32), 2)) / 10.0;

                        String notekd4 = s4.substring(0, 3);
                        String avedir4 = s4.substring(3, 12);
                        double peak4 = (Integer.parseInt(s4.substring(12, 22), 2)) / 10.0;
                        double aver4 = (Integer.parseInt(s4.substring(22, 32), 2)) / 10.0;

                        String notekd5 = s5.substring(0, 3);
                        String avedir5 = s5.substring(3, 12);
                        double peak5 = (Integer.parseInt(s5.substring(12, 22), 2)) / 10.0;
                        double aver5 = (Integer.parseInt(s5.substring(22, 32), 2)) / 10.0;

                        // Parsing with radix 2 reads each field as an unsigned number, since no
                        // field is wider than 10 bits.
                        int kdIdirection1 = Integer.parseInt(avedir1, 2);
                        int kdIdirection2 = Integer.parseInt(avedir2, 2);
                        int kdIdirection3 = Integer.parseInt(avedir3, 2);
                        int kdIdirection4 = Integer.parseInt(avedir4, 2);
                        int kdIdirection5 = Integer.parseInt(avedir5, 2);

                        int kdIstatus1 = Integer.parseInt(notekd1, 2);
                        int kdIstatus2 = Integer.parseInt(notekd2, 2);
                        int kdIstatus3 = Integer.parseInt(notekd3, 2);
                        int kdIstatus4 = Integer.parseInt(notekd4, 2);
                        int kdIstatus5 = Integer.parseInt(notekd5, 2);

                        // zapisi se vpisujejo od konca tabele proti zacetku
                        if (histStPaketov > 0 && histStPaketov <= 60) {
                            // Packets 1 to 60 fill the 300 ten-minute slots backwards: record 1 of
                            // packet 1 goes to 299, and record 5 of packet 60 goes to 299 - (59·5
                            // + 4) = 0.
                            averSp10min[(299 - ((histStPaketov-1)*5+0))] = aver1;
                            averSp10min[(299 - ((histStPaketov-1)*5+1))] = aver2;
                            averSp10min[(299 - ((histStPaketov-1)*5+2))] = aver3;
                            averSp10min[(299 - ((histStPaketov-1)*5+3))] = aver4;
                            averSp10min[(299 - ((histStPaketov-1)*5+4))] = aver5;

                            peakSp10min[(299 -((histStPaketov-1)*5+0))] = peak1;
                            peakSp10min[(299 - ((histStPaketov-1)*5+1))] = peak2;
                            peakSp10min[(299 - ((histStPaketov-1)*5+2))] = peak3;
                            peakSp10min[(299 - ((histStPaketov-1)*5+3))] = peak4;
                            peakSp10min[(299 - ((histStPaketov-1)*5+4))] = peak5;

                            dir10min[(299 -((histStPaketov-1)*5+0))] = kdIdirection1;
                            dir10min[(299 - ((histStPaketov-1)*5+1))] = kdIdirection2;
                            dir10min[(299 - ((histStPaketov-1)*5+2))] = kdIdirection3;
                            dir10min[(299 - ((histStPaketov-1)*5+3))] = kdIdirection4;
                            dir10min[(299 - ((histStPaketov-1)*5+4))] = kdIdirection5;
                        }
                        else if (histStPaketov > 60 && histStPaketov <= 132){
                            // Packets 61 to 132, 72 packets of five records, fill the 360 one-hour
                            // slots from 359 down to 0.
                            averSp1h[(359 - ((histStPaketov - 61)*5+0))] = aver1;
                            averSp1h[(359 - ((histStPaketov - 61)*5+1))] = aver2;
                            averSp1h[(359 - ((histStPaketov - 61)*5+2))] = aver3;
                            averSp1h[(359 - ((histStPaketov - 61)*5+3))] = aver4;
                            averSp1h[(359 - ((histStPaketov - 61)*5+4))] = aver5;

                            peakSp1h[(359 - ((histStPaketov - 61)*5+0))] = peak1;
                            peakSp1h[(359 - ((histStPaketov - 61)*5+1))] = peak2;
                            peakSp1h[(359 - ((histStPaketov - 61)*5+2))] = peak3;
                            peakSp1h[(359 - ((histStPaketov - 61)*5+3))] = peak4;
                            peakSp1h[(359 - ((histStPaketov - 61)*5+4))] = peak5;

                            dir1h[(359 - ((histStPaketov - 61)*5+0))] = kdIdirection1;
                            dir1h[(359 - ((histStPaketov - 61)*5+1))] = kdIdirection2;
                            dir1h[(359 - ((histStPaketov - 61)*5+2))] = kdIdirection3;
                            dir1h[(359 - ((histStPaketov - 61)*5+3))] = kdIdirection4;
                            dir1h[(359 - ((histStPaketov - 61)*5+4))] = kdIdirection5;

                        }
                        else if (histStPaketov > 132 && histStPaketov <= 204){
                            // Packets 133 to 204 fill the 360 six-hour slots from 359 down to 0 in
                            // the same way.
                            averSp6h[(359 - ((histStPaketov - 133)*5+0))] = aver1;
                            averSp6h[(359 - ((histStPaketov - 133)*5+1))] = aver2;
                            averSp6h[(359 - ((histStPaketov - 133)*5+2))] = aver3;
                            averSp6h[(359 - ((histStPaketov - 133)*5+3))] = aver4;
                            averSp6h[(359 - ((histStPaketov - 133)*5+4))] = aver5;

                            peakSp6h[(359 - ((histStPaketov - 133)*5+0))] = peak1;
                            peakSp6h[(359 - ((histStPaketov - 133)*5+1))] = peak2;
                            peakSp6h[(359 - ((histStPaketov - 133)*5+2))] = peak3;
                            peakSp6h[(359 - ((histStPaketov - 133)*5+3))] = peak4;
                            peakSp6h[(359 - ((histStPaketov - 133)*5+4))] = peak5;

                            dir6h[(359 - ((histStPaketov - 133)*5+0))] = kdIdirection1;
                            dir6h[(359 - ((histStPaketov - 133)*5+1))] = kdIdirection2;
                            dir6h[(359 - ((histStPaketov - 133)*5+2))] = kdIdirection3;
                            dir6h[(359 - ((histStPaketov - 133)*5+3))] = kdIdirection4;
                            dir6h[(359 - ((histStPaketov - 133)*5+4))] = kdIdirection5;

                        }

                    }
                    // paketi 205-384: stirje 40-bitni zapisi (1 bit status, 9 bitov smer, 10 bitov temperatura, 10 bitov sunek, 10 bitov povprecje)
                    else if(histStPaketov <= 384) {
                        byte[] chVal = characteristic.getValue();
                        // Records here are five bytes long, so each group of five is reversed to
                        // put the most significant byte first.
                        byte[] chVal2 = {chVal[4],chVal[3],chVal[2], chVal[1], chVal[0], chVal[9], chVal[8], chVal[7], chVal[6], chVal[5], chVal[14], chVal[13], chVal[12], chVal[11], chVal[10], chVal[19], chVal[18], chVal[17], chVal[16], chVal[15]};
                        String hms = converter.encode(chVal2);
                        String s1 = hms.substring(0, 10);
                        String s2 = hms.substring(10, 20);
                        String s3 = hms.substring(20, 30);
                        String s4 = hms.substring(30, 40);

                        s1 = hexToBin(s1);
                        s2 = hexToBin(s2);
                        s3 = hexToBin(s3);
                        s4 = hexToBin(s4);

                        // Layout from the top bit: 1 status bit, 9 direction bits, 10 temperature
                        // bits, 10 peak bits and 10 average bits. Temperature is stored in tenths
                        // above an offset of 300, so a field of 550 gives (550 - 300) / 10 = 25.0.
                        String notekd1 = s1.substring(0, 1);
                        String avedir1 = s1.substring(1, 10);
                        double temp1 = (Integer.parseInt(s1.substring(10, 20), 2) - 300) / 10.0;
                        double peak1 = (Integer.parseInt(s1.substring(20, 30), 2)) / 10.0;
                        double aver1 = (Integer.parseInt(s1.substring(30, 40), 2)) / 10.0;

                        String notekd2 = s2.substring(0, 1);
                        String avedir2 = s2.substring(1, 10);
                        double temp2 = (Integer.parseInt(s2.substring(10, 20), 2) - 300) / 10.0;
                        double peak2 = (Integer.parseInt(s2.substring(20, 30), 2)) / 10.0;
                        double aver2 = (Integer.parseInt(s2.substring(30, 40), 2)) / 10.0;

                        String notekd3 = s3.substring(0, 1);
                        String avedir3 = s3.substring(1, 10);
                        double temp3 = (Integer.parseInt(s3.substring(10, 20), 2) - 300) / 10.0;
                        double peak3 = (Integer.parseInt(s3.substring(20, 30), 2)) / 10.0;
                        double aver3 = (Integer.parseInt(s3.substring(30, 40), 2)) / 10.0;

                        String notekd4 = s4.substring(0, 1);
                        String avedir4 = s4.substring(1, 10);
                        double temp4 = (Integer.parseInt(s4.substring(10, 20), 2) - 300) / 10.0;
                        double peak4 = (Integer.parseInt(s4.substring(20, 30), 2)) / 10.0;
                        double aver4 = (Integer.parseInt(s4.substring(30, 40), 2)) / 10.0;

                        int kdIdirection1 = Integer.parseInt(avedir1, 2);
                        int kdIdirection2 = Integer.parseInt(avedir2, 2);
                        int kdIdirection3 = Integer.parseInt(avedir3, 2);
                        int kdIdirection4 = Integer.parseInt(avedir4, 2);

                        int kdIstatus1 = Integer.parseInt(notekd1, 2);
                        int kdIstatus2 = Integer.parseInt(notekd2, 2);
                        int kdIstatus3 = Integer.parseInt(notekd3, 2);
                        int kdIstatus4 = Integer.parseInt(notekd4, 2);

                            // 180 packets of four records fill 720 slots, from 719 for packet 205
                            // down to 719 - (179·4 + 3) = 0 for packet 384.
                            averSp48h[(719 - ((histStPaketov - 205)*4+0))] = aver1;
                            averSp48h[(719 - ((histStPaketov - 205)*4+1))] = aver2;
                            averSp48h[(719 - ((histStPaketov - 205)*4+2))] = aver3;
                            averSp48h[(719 - ((histStPaketov - 205)*4+3))] = aver4;

                            peakSp48h[(719 - ((histStPaketov - 205)*4+0))] = peak1;
                            peakSp48h[(719 - ((histStPaketov - 205)*4+1))] = peak2;
                            peakSp48h[(719 - ((histStPaketov - 205)*4+2))] = peak3;
                            peakSp48h[(719 - ((histStPaketov - 205)*4+3))] = peak4;

                            dir48h[(719 - ((histStPaketov - 205)*4+0))] = kdIdirection1;
                            dir48h[(719 - ((histStPaketov - 205)*4+1))] = kdIdirection2;
                            dir48h[(719 - ((histStPaketov - 205)*4+2))] = kdIdirection3;
                            dir48h[(719 - ((histStPaketov - 205)*4+3))] = kdIdirection4;

                            temp48h[(719 - ((histStPaketov - 205)*4+0))] = temp1;
                            temp48h[(719 - ((histStPaketov - 205)*4+1))] = temp2;
                            temp48h[(719 - ((histStPaketov - 205)*4+2))] = temp3;
                            temp48h[(719 - ((histStPaketov - 205)*4+3))] = temp4;
                    }


                    // The last packet ends the request. The flag is cleared so later notifications
                    // are not decoded as download data, and histStatus 4 tells the timeout that
                    // the transfer did not fail.
                    if (histStPaketov >= 384) {

                        zgodovinaZahtevana = false;
                        histStatus = 4; // statusna stevilka 4 pove da je prisla celotna zgodovina


                        MainActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                // zapriGatt closes the link and also removes the pending timeout,
                                // so no error alert follows a complete download; scanning then
                                // starts again for live data.
                                zapriGatt();
                                startScanning();

                                if (loading != null) { //če je vključena ikona ki se vrti.
                                    MainActivity.this.runOnUiThread(new Runnable() {
                                        public void run() {
                                            loading.cancel();
                                            zgodovinaZahtevana = false;
                                        }
                                    });
                                }
                            // Cleans the downloaded arrays, pushes them into Globalni and restarts
                            // the chart redraw loops.
                            izrisGrafov();
                            }
                        });
                    }
                }
            }

        };
	//smer
	int vsotaDirection2sAvg;
	int stevecDirection2s;
	int stevec10minBufferDirection;

	/**
	 * Created in onCreate on the main thread. Every periodic task posts to it, so they all run on
	 * the UI thread one after another and never overlap.
	 */
	private Handler mHandler;  //This is for repeating tasks

	/**
	 * Holds only the one-minute search timeout posted by searchSensor; zapriGatt and the dialog's
	 * Cancel button remove everything on it.
	 */
	private Handler histTransHandler;
	/**
	 * live_data and average are 300-slot rolling arrays shifted once per second; izris_povp is
	 * cleared together with them.
	 */
	float [] live_data = new float[300];
	float [] average = new float[300];
	float [] izris_povp = new float[300];
	float [] dummy = new float[300]; //Dummy arrays
	float [] dummy24ht = new float[360];

	/**
	 * Puts every speed window back in its empty state: peaks to -1, sums and counts to zero, and
	 * every buffer slot to 10000, the no-data value that all readers skip.
	 */
	public void resetirajVseZaGrafeHitrost()
	{
		//hitrost
		speed2sPeak = -1;
		vsotaSpeed2sAvg = 0;
		stevecSpeed2s = 0;
		speed10sPeak = -1;
		vsotaSpeed10sAvg = 0;
		stevecSpeed10s = 0;
		for(int i = 0; i<6; i++)
		{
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
	/**
	 * The same for direction: counters go to zero, and every slot of the 2-second, 10-second and
	 * 10-minute buffers goes to 10000.
	 */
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
		// Shifts the 600-sample window left by one and writes the new speed at index 599, so index
		// 0 always holds the oldest sample.
		for (int x = 0; x < 599; x++) {
			meritve_za_avg[x] = meritve_za_avg[x + 1];
		}
		meritve_za_avg[599] = takratni;
	}

	/**
	 * Wrapping the base context lets Calligraphy apply the default font, set up in onCreate, to
	 * inflated views.
	 */
	@Override
	protected void attachBaseContext(Context newBase)
	{
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	/**
	 * Builds the screen and starts everything that runs while the activity lives. The order
	 * matters: buffers are reset before the tasks start, mHandler exists before startRepeatingTask
	 * and izrisujgrafe because every task posts itself to it again, and histTransHandler exists
	 * before any chart long press can start a download.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
				.setDefaultFontPath("fonts/regular.ttf")
				.setFontAttrId(R.attr.fontPath)
				.build());

		setContentView(R.layout.marine_main);

		kompas = new Kompas(this);

		poskusPovezave = false;

		// Logging must exist before vsakoSekundo first runs, since that task calls
		// logging.vsakoSekundo when logging is on.
		logging = new Logging();
		logging.prvic(this);

		resetirajVseZaGrafeHitrost();
		resetirajVseZaGrafeSmer();
		resetirajVseZaLog();

		//Nastavitve MODA in LOG destinacije
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// The old addresses and type come from the same preferences onResume reads, so the first
		// onResume sees no change and keeps the freshly reset buffers.
		staraWSadresa = (short) settings.getInt("WS_add", 0);
		staraWDadresa = (short) settings.getInt("WD_add", 0);
		// The default true matches the default onResume uses for vrsta_senzorja, so a first start
		// sees no type change.
		stara_vrsta_senzorja = settings.getBoolean("vrsta_senzorja", true);
		LogDest = (byte) settings.getInt("LogDest", 0);

		ImageView imageViewRoza = (ImageView) findViewById(R.id.imageView9);
		TextView hitrost = (TextView) findViewById(R.id.textView9);
		TextView hitrost2 = (TextView) findViewById(R.id.textView10);
		TextView decimalka = (TextView) findViewById(R.id.peak_speed_decimalka);
		TextView speedView = (TextView) findViewById(R.id.textView1);
		TextView speedDecimal = (TextView) findViewById(R.id.textView2);
		ImageView lowBatLogo = (ImageView) findViewById(R.id.imageView5);
		lowBatLogo.setImageResource(R.drawable.lowbat0);
		ImageView alarm_logo2 = (ImageView) findViewById(R.id.imageView2);

		// ----------POWERMANAGEMENT--------//

		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		// A partial wake lock keeps the CPU awake but not the screen; the screen is handled by
		// FLAG_KEEP_SCREEN_ON in onResume.
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"windymarine:wakeUpTag");
		wakeLock.acquire();

		//-----------PowerManagement KONEC-------//

		//KLIKNJENI IN HOLDANI GUMBI

		//RESET AKTIVIRAN PO DOLGEM KIKU ANEMOMETRU HITROST
		hitrost.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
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
			public boolean onLongClick(View arg0) {

				ImageView roza = (ImageView) findViewById(R.id.imageView9);

				SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

				// Switches the compass rose between the gauge and macro images and stores the
				// choice under "Macro", which onResume reads back.
				if (rozaMacro == false) {
					roza.setImageResource(R.drawable.macro);
					rozaMacro = true;
				}
				else if (rozaMacro == true) {
					roza.setImageResource(R.drawable.gauge);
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
		// One detector serves the three peak speed views, so a double tap on any of them resets
		// the peak.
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
			public boolean onLongClick(View arg0) {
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
			public boolean onLongClick(View arg0) {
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

		speedView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				// A long press only silences an active alarm; the red blinking stays until the
				// speed falls below the threshold.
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
		speedDecimal.setOnLongClickListener(new View.OnLongClickListener() {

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

		// A long press on the APP/TRUE button switches between apparent and true wind.
		adr.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				// prikaz adr
				showAppTrue();
				return true;
			}

		});


		// Puts the readings in the no-data state until the first packet arrives.
		ni_podatka();

		//slika za signal
		ImageView signal = (ImageView)findViewById(R.id.signal1);

		signal.setImageResource(R.drawable.signal0);

		// Clears the shared speed and direction series, so the charts start empty.
		Globalni wideglobal = (Globalni) getApplicationContext(); // instace of data
		wideglobal.reset_hitrost();
		wideglobal.reset_smer();

		mHandler = new android.os.Handler(); //handler

		startRepeatingTask(); //start handler

		izrisujgrafe(); //start plotting

		// Marks every slot of the live arrays as missing.
		for (int x=0; x<live_data.length; x++) {
			live_data[x] = 10000;
		}
		for (int x=0; x<average.length; x++) {
			average[x] = 10000;
			izris_povp[x] = 0f;
		}
		// Napolnimo z ničlami
		for (int x=0; x<dummy.length; x++) {
			dummy[x] = 0f;
		}
		for (int x=0; x<dummy10min.length; x++) {
			dummy10min[x] = 0f;
		}
		for (int x=0; x<dummy1h.length; x++) {
			dummy1h[x] = 0f;
		}
		for (int x=0; x<dummy6h.length; x++) {
			dummy6h[x] = 0f;
		}
		for (int x=0; x<dummy24h.length; x++) {
			dummy24h[x] = 0f;
		}
		for (int x=0; x<dummy24ht.length; x++) {
			dummy24ht[x] = 0f;
		}



		// Tukaj vstavimo OnClickListenere na predele grafov
		RelativeLayout graf1 = (RelativeLayout) findViewById(R.id.graf1);
		RelativeLayout graf2 = (RelativeLayout) findViewById(R.id.graf2);
		RelativeLayout graf3 = (RelativeLayout) findViewById(R.id.graf3);
		RelativeLayout graf4 = (RelativeLayout) findViewById(R.id.graf4);
		RelativeLayout graf5 = (RelativeLayout) findViewById(R.id.graf5);

		// The five chart panels form a ring: swiping left goes to the next panel and swiping right
		// to the previous one, a tap opens the full-screen chart, and a long press starts the
		// download.
		graf1.setOnTouchListener(new OnSwipeTouchListener(MainActivity.this){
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

		graf2.setOnTouchListener(new OnSwipeTouchListener(MainActivity.this){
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

		graf3.setOnTouchListener(new OnSwipeTouchListener(MainActivity.this){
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

		graf4.setOnTouchListener(new OnSwipeTouchListener(MainActivity.this){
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

		graf5.setOnTouchListener(new OnSwipeTouchListener(MainActivity.this){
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

		// The download state starts idle, so adverts are parsed only for live data.
		histTransHandler = new Handler();
		gattVzpostavljen = false;
		zgodovinaZahtevana = false;
		prvaPovezava = false;

	}//onCreate zaključen

	/**
	 * Shifts the array left by one and writes the new value at the last index, so index 0 holds
	 * the oldest second and index 299 the newest.
	 */
	public void live_dodaj(float takratni) {
		for (int x=0; x<(live_data.length - 1); x++) {
			live_data[x] = live_data[x+1];
		}
		live_data[live_data.length - 1] = takratni;
	}

	public void average_dodaj(float takratni) {
		for (int x=0; x<(average.length - 1); x++) {
			average[x] = average[x+1];
		}
		average[average.length - 1] = takratni;
	}

	/**
	 * Each call creates a new looping player. Callers call it only when alarm_aktiviran turns
	 * true, and pause the player when the alarm ends.
	 */
	public void playAlarm() {

		alarm_sound = MediaPlayer.create(getApplicationContext(), R.raw.alarm);
		alarm_sound.setLooping(true);
		alarm_sound.start();
	}
    /**
     * onDestroy pauses and releases the player and sets this field to null.
     */
    private static MediaPlayer alarm_sound;
    ObjectAnimator animation;
    /**
     * 600-sample speed window filled by dodajAVG_mer.
     */
    float[] meritve_za_avg = new float[300*2];

    /**
     * Last temperature in each unit, null until that unit has had a reading. onResume unboxes only
     * the one whose matching text is set, and that text is always assigned together with it.
     */
    Float temp_F;
    Float temp_C;



    /*
     * Prikaz najvisje in povprecne hitrosti vetra v izbranih enotah ter enote hitrosti plovila
     * */
    void prikaziWindSpeedPeak() {
        // Shows the peak split into a whole part and a decimal part, the average with one decimal,
        // and the unit labels, using the factors 3.6 for km/h, 1.94 for knots and 2.24 for mph.
        TextView peakView = findViewById(R.id.textView9);
        TextView peakDecimalka = findViewById(R.id.peak_speed_decimalka);
        TextView unitView = findViewById(R.id.textView3);
        TextView boatUnitView = findViewById(R.id.boat_speed_unit);
        TextView avgView = findViewById(R.id.textView5);


        switch (SP_unit) {
            case 0:
                // At 100 or more only the rounded whole number is shown and the decimal view is
                // cleared.
                if (max >= 100) {
                    peakView.setText(String.valueOf(Math.round(max)));
                    peakDecimalka.setText("");
                    avgView.setText((String.format("%.1f", avg).replace(',', '.')));
                } else {
                    // The value is split at the decimal point into a whole part and a ".d" part.
                    // For example, a max of 7.46 formats to "7.5", so peakView shows "7" and
                    // peakDecimalka shows ".5". The comma is replaced first because the default
                    // locale may format with a decimal comma, and then indexOf(".") would return -1.
                    peakView.setText(String.format("%.1f", max).replace(',', '.').
                            substring(0,
                                    String.format("%.1f", max).
                                            replace(',', '.').indexOf(".")));
                    peakDecimalka.setText((String.format("%.1f", max).
                            replace(',', '.').substring(
                            String.format("%.1f", max).
                                    replace(',', '.').indexOf("."))));
                    avgView.setText((String.format("%.1f", avg).replace(',', '.')));
                }
                unitView.setText("m/s");
                break;
            case 1:
                // In km/h the limit of 100 applies after conversion: a peak of 30 m/s is 108 km/h
                // and shows as "108" with no decimal.
                if (max * 3.6 >= 100) {
                    peakView.setText(String.valueOf(Math.round(max * 3.6)));
                    peakDecimalka.setText("");
                    avgView.setText((String.format("%.1f", (avg * 3.6)).replace(',', '.')));
                } else {
                    peakView.setText(String.format("%.1f", (max * 3.6)).replace(',', '.').
                            substring(0,
                                    String.format("%.1f", (max * 3.6)).replace(',', '.').indexOf(".")));
                    peakDecimalka.setText((String.format("%.1f", (max * 3.6)).
                            replace(',', '.').substring(
                            String.format("%.1f", (max * 3.6)).
                                    replace(',', '.').indexOf("."))));
                    avgView.setText((String.format("%.1f", (avg * 3.6)).replace(',', '.')));

                }
                unitView.setText("km/h");
                break;
            case 2:
                if (max * 1.94 >= 100) {
                    peakView.setText(String.valueOf(Math.round(max * 1.94)));
                    peakDecimalka.setText("");
                    avgView.setText((String.format("%.1f", (avg * 1.94)).replace(',', '.')));
                } else {
                    peakView.setText(String.format("%.1f", (max * 1.94)).replace(',', '.').
                            substring(0,
                                    String.format("%.1f", (max * 1.94)).replace(',', '.').indexOf(".")));
                    peakDecimalka.setText((String.format("%.1f", (max * 1.94)).
                            replace(',', '.').substring(
                            String.format("%.1f", (max * 1.94)).
                                    replace(',', '.').indexOf("."))));
                    avgView.setText((String.format("%.1f", (avg * 1.94)).replace(',', '.')));

                }
                unitView.setText("kt");
                break;
            case 3:
                if (max * 2.24 >= 100) {
                    peakView.setText(String.valueOf(Math.round(max * 2.24)));
                    peakDecimalka.setText("");
                    avgView.setText((String.format("%.1f", (avg * 2.24)).replace(',', '.')));
                } else {
                    peakView.setText(String.format("%.1f", (max * 2.24)).replace(',', '.').
                            substring(0,
                                    String.format("%.1f", (max * 2.24)).replace(',', '.').indexOf(".")));
                    peakDecimalka.setText((String.format("%.1f", (max * 2.24)).
                            replace(',', '.').substring(
                            String.format("%.1f", (max * 2.24)).
                                    replace(',', '.').indexOf("."))));
                    avgView.setText((String.format("%.1f", (avg * 2.24)).replace(',', '.')));
                }
                unitView.setText("mph");
                break;
        }


        // The boat speed label follows its own unit setting, independent of the wind unit.
        switch (BSPD_unit) {
            case 0:
                boatUnitView.setText("m/s");
                break;
            case 1:
                boatUnitView.setText("km/h");
                break;
            case 2:
                boatUnitView.setText("kt");
                break;
            case 3:
                boatUnitView.setText("mph");
                break;

        }
    }


    /**
     * Fetches the linked account in the background with the stored token; nothing is requested
     * while there is no token.
     */
    protected void getUserAccount() {
        if (ACCESS_TOKEN == null) {
            return;
        }
        new UserAccountTask(DropboxClient.getClient(ACCESS_TOKEN), new UserAccountTask.TaskDelegate() {
            @Override
            public void onAccountReceived(FullAccount account) {
            }

            @Override
            public void onError(Exception error) {
            }
        }).execute();
    }


    /**
     * Returns null when no token has been stored.
     */
    private String retrieveAccessToken() {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        return prefs.getString("access-token", null);
    }

    /**
     * Sets up GPS updates once; because locationManager is set on the first call, later calls
     * return at once.
     */
    void inicializacijaLokacije() {
        if (locationManager == null) {

            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            locationListener = new Mylocationlistener();
            Criteria criteria = new Criteria();
            providerName = locationManager.getBestProvider(criteria, true);

            // requestLocationUpdates needs both permissions. With no enabled provider, the system
            // location settings screen is opened first.
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                if (providerName == null || providerName.equals("")) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
                // Updates come from the GPS provider as often as the zero time and distance limits
                // allow.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MINIMUM_TIME, MINIMUM_DISTANCE, locationListener);
            } else {
                // Each missing permission is requested separately, with its own request code.
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSION_ACCESS_COARSE_LOCATION);
                }
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSION_ACCESS_FINE_LOCATION);
                }
            }
        }
    }

    /**
     * Gets Bluetooth ready and starts scanning, reloads every setting from preferences, then
     * brings the screen in line with them: temperature in the chosen unit, alarm state, buffer
     * resets after a sensor change, the screen-on flag, icons, averages, correction values and the
     * last chart panel.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Each Bluetooth object is obtained only when missing; on a device without an adapter
        // btAdapter stays null and no scan starts here.
        if (btManager == null) {
            btManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        }
        if (btAdapter == null) {
            btAdapter = btManager.getAdapter();
        }
        if (btScanner == null && btAdapter != null) {
            btScanner = btAdapter.getBluetoothLeScanner();
        }
        // If Bluetooth is off, the user is asked to turn it on; onActivityResult starts scanning
        // when they accept.
        if (btAdapter != null && !btAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
        if (btScanner != null) {
            startScanning();
        }
        androidMdovoljenja();

        // Set to zero so true wind is not computed from a speed received before the pause.
        currWindSpeed = 0.0f;
        SharedPreferences UporabniskeNastavitve = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        @SuppressLint("CutPasteId") Button app_true = findViewById(R.id.btn2);
        TextView txt_awa = findViewById(R.id.textView13);
        TextView txt_aws = findViewById(R.id.textView35);
        // The button text, the labels and windMode follow the stored "True" setting, which
        // showAppTrue also switches.
        if (UporabniskeNastavitve.getBoolean("True", false)) {
            app_true.setText("TRUE");
            txt_awa.setText("TWA");
            txt_aws.setText("TWS");
            windMode = "true";
        } else if (!UporabniskeNastavitve.getBoolean("True", false)) {
            app_true.setText("APP");
            txt_awa.setText("AWA");
            txt_aws.setText("AWS");
            windMode = "app";
        }

        ImageView roza = findViewById(R.id.imageView9);
        rozaMacro = UporabniskeNastavitve.getBoolean("Macro", false);
        if (rozaMacro) {
            roza.setImageResource(R.drawable.macro);
        } else {
            roza.setImageResource(R.drawable.gauge);
        }
        WS_add = (short) UporabniskeNastavitve.getInt("WS_add", 0);
        WD_add = (short) UporabniskeNastavitve.getInt("WD_add", 0);
        SP_unit = (byte) UporabniskeNastavitve.getInt("SP_unit", 0);
        BSPD_unit = (byte) UporabniskeNastavitve.getInt("BSPD_unit", 0);
        T_unit = (byte) UporabniskeNastavitve.getInt("T_unit", 0);
        Avg_int = (byte) UporabniskeNastavitve.getInt("Avg_int", 0);
        AlarmON = UporabniskeNastavitve.getBoolean("AlarmON", false);
        LogON = UporabniskeNastavitve.getBoolean("LogON", false);
        cloudLive = UporabniskeNastavitve.getBoolean("cloudLive", false);
        LogDest = (byte) UporabniskeNastavitve.getInt("LogDest", 0);
        AlarmV = (short) UporabniskeNastavitve.getInt("AlarmV", 0);
        DispAutoOff = UporabniskeNastavitve.getBoolean("DispAutoOff", true);
        vrsta_senzorja = UporabniskeNastavitve.getBoolean("vrsta_senzorja", true);
        dir_range = (byte) UporabniskeNastavitve.getInt("dir_range", 0);
        // The defaults give neutral corrections: wsFac 30 and tempFac 6 make both correction terms
        // zero, and wdFac 0 adds nothing to the direction.
        wsFac = (byte) UporabniskeNastavitve.getInt("wsFac", 30); // Faktor popravka hitrosti
        wdFac = (short) UporabniskeNastavitve.getInt("wdFac", 0); // Faktor popravka smeri vetra
        tempFac = (byte) UporabniskeNastavitve.getInt("tempFac", 6); // Faktor popravka temperature

        ACCESS_TOKEN = retrieveAccessToken();
        getUserAccount();

        ActIsRunning = true;
        inicializacijaLokacije();

        TextView PovpHitrost = findViewById(R.id.textView5);
        final ImageView alarm = findViewById(R.id.imageView2); // ikona alarma - aktivna ali pasivna
        TextView alarm_txt1 = findViewById(R.id.textView1);
        TextView alarm_txt2 = findViewById(R.id.textView2);
        TextView tmp_unit = findViewById(R.id.textView6);
        TextView temp_int = findViewById(R.id.textView4);
        TextView temp_dec = findViewById(R.id.textView15);

        // The last temperature is shown again in the current unit. If it was received in the other
        // unit it is converted; for example, 68.0 °F gives (68 - 32) / 1.8 = 20.0 °C.
        if (T_unit == 0) {
            tmp_unit.setText("°C");
            if (temp_String_C.length() > 1) {
                PrikaziTemp(temp_String_C);
            } else if (temp_String_F.length() > 1) {
                String temp_String_C2 = String.format("%.1f", ((temp_F - 32) / 1.8)).replace(',', '.');
                PrikaziTemp(temp_String_C2);
            } else {
                temp_int.setText("-/-");
                temp_dec.setText("");
            }
        } else if (T_unit == 1) {
            tmp_unit.setText("°F");
            if (temp_String_F.length() > 1) {
                PrikaziTemp(temp_String_F);
            } else if (temp_String_C.length() > 1) {
                String temp_String_F2 = String.format("%.1f", ((temp_C * 1.8) + 32)).replace(',', '.');
                PrikaziTemp(temp_String_F2);
            } else {
                temp_int.setText("-/-");
                temp_dec.setText("");
            }
        }

        // Only re-applies the red blinking when the alarm was already active and the sensor is
        // unchanged. playAlarm is not called again, because alarm_aktiviran is already true here.
        if (AlarmON && ActIsRunning && alarm_aktiviran && (staraWSadresa == WS_add) && (stara_vrsta_senzorja == vrsta_senzorja)) {
            if (zadnja_meritev >= (AlarmV)) {
                alarm_txt1.setTextColor(Color.parseColor("#e91414"));
                alarm_txt2.setTextColor(Color.parseColor("#e91414"));
                Animation anim = new AlphaAnimation(0.0f, 1.0f);
                anim.setDuration(400);
                anim.setStartOffset(150);
                anim.setRepeatMode(Animation.REVERSE);
                anim.setRepeatCount(Animation.INFINITE);
                alarm_txt1.startAnimation(anim);
                alarm_txt2.startAnimation(anim);
                if (!alarm_aktiviran) {
                    playAlarm();
                }
                alarm_aktiviran = true;
            }
        }

        // Alarm off, a last speed below the threshold, or a changed sensor clears the alarm
        // colours, the blinking and the sound.
        if (!AlarmON || (zadnja_meritev < (AlarmV)) || (staraWSadresa != WS_add) || (stara_vrsta_senzorja != vrsta_senzorja)) {
            alarm_txt1.setTextColor(Color.parseColor("#148fc5"));
            alarm_txt2.setTextColor(Color.parseColor("#148fc5"));
            alarm_txt1.clearAnimation();
            alarm_txt2.clearAnimation();
            if (alarm_aktiviran) {
                if (alarm_sound != null) {
                    alarm_sound.pause();
                }
            }
            alarm_aktiviran = false;
        }

        // A different speed sensor address or sensor type restarts everything speed-related from
        // empty: statistics, logging buffers, temperature state and Globalni's speed series. The
        // new address becomes the reference.
        if ((staraWSadresa != WS_add || stara_vrsta_senzorja != vrsta_senzorja)) {
            smerNiPodatka = true;
            smer_od = 0;
            smer_do = 0;
            resetirajVseZaGrafeHitrost();
            resetirajVseZaLog();
            staraWSadresa = WS_add;
            avg = 0;
            max = 0;
            stevilo_meritev_za_avg = 0;
            max_za_live = 0;
            vsota_temperatur = 0;
            vsota_hitrosti_za_graf = 0;
            stevec_prejetih_za_graf = 0;
            stevec_prejetih_za_graf_combi = 0;
            vsota_temperatur_combi = 0;
            stevec_prejetih_za_graf_3min = 0;
            temp_int.setText("-/-");
            temp_dec.setText("");
            temp_String_C = "";
            temp_String_F = "";
            prvaT = true;
            ni_podatka();

            ((Globalni) getApplicationContext()).reset_hitrost();

            for (int i = 0; i < live_data.length; i++) {
                live_data[i] = 10000;
                izris_povp[i]=0;
                average[i] = 10000;
            }
            for (int i = 0; i < meritve_za_avg.length; i++) {
                meritve_za_avg[i] = 0;}
            live_meritev = 10000;
        }

        // A different direction sensor or type resets the direction buffers and Globalni's
        // direction series.
        if (staraWDadresa != WD_add || stara_vrsta_senzorja != vrsta_senzorja) {
            resetirajVseZaGrafeSmer();
            resetirajVseZaLog();
            staraWDadresa = WD_add;
            ((Globalni) getApplicationContext()).reset_smer();
        }


        stara_vrsta_senzorja = vrsta_senzorja;

        // With separate sensors and no direction address set, direction is shown as missing.
        if (WD_add < 1 && !vrsta_senzorja) {
            TextView PovpSmer = findViewById(R.id.textView8);
            PovpSmer.setText("-/-");
            smerNiPodatka = true;
            smer_do = 0;
            smer_od = 0;
        }


        LinearLayout g1 = findViewById(R.id.graph10min);
        LinearLayout s1 = findViewById(R.id.smer10min);
        LinearLayout g2 = findViewById(R.id.graph1h);
        LinearLayout s2 = findViewById(R.id.smer1h);
        LinearLayout g3 = findViewById(R.id.graph6h);
        LinearLayout s3 = findViewById(R.id.smer6h);
        TextView a1 = findViewById(R.id.textView3aa);
        TextView b1 = findViewById(R.id.textView4aa);
        TextView c1 = findViewById(R.id.textView28);
        TextView a2 = findViewById(R.id.textView3ab);
        TextView b2 = findViewById(R.id.textView4ab);
        TextView c2 = findViewById(R.id.textView28a);
        TextView a3 = findViewById(R.id.textView3ac);
        TextView b3 = findViewById(R.id.textView4ac);
        TextView c3 = findViewById(R.id.textView28c);
        g1.setVisibility(View.VISIBLE);
        s1.setVisibility(View.VISIBLE);
        g2.setVisibility(View.VISIBLE);
        s2.setVisibility(View.VISIBLE);
        g3.setVisibility(View.VISIBLE);
        s3.setVisibility(View.VISIBLE);
        a1.setVisibility(View.VISIBLE);
        b1.setVisibility(View.VISIBLE);
        c1.setVisibility(View.VISIBLE);
        a2.setVisibility(View.VISIBLE);
        b2.setVisibility(View.VISIBLE);
        c2.setVisibility(View.VISIBLE);
        a3.setVisibility(View.VISIBLE);
        b3.setVisibility(View.VISIBLE);
        c3.setVisibility(View.VISIBLE);

        // FLAG_KEEP_SCREEN_ON is added when DispAutoOff is true and cleared when it is false.
        if (!DispAutoOff) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        if (AlarmON) {
            alarm.setImageResource(R.drawable.alarm1);
        } else if (!AlarmON) {
            alarm.setImageResource(R.drawable.alarm0);
        }

        logLivePrikazIkon();

        // The average is recomputed first, because prikaziWindSpeedPeak displays it and Avg_int
        // may have changed in the settings.
        izracunAVG();
        prikaziWindSpeedPeak();

        // PovpHitrost and avgView both point to R.id.textView5. This check must come after
        // prikaziWindSpeedPeak so that "-/-" replaces the average when there are no samples.
        if (stevilo_meritev_za_avg < 1) {
            PovpHitrost.setText("-/-");
        }

        // hitrost_popravek = (15 - wsFac·0.5) / 100 + 1, so wsFac 40 gives (15 - 20) / 100 + 1 =
        // 0.95. temp_popravek = (3 - tempFac·0.5)·10 raw counts, so tempFac 8 gives -10, which is
        // -1.0 °C.
        hitrost_popravek = ((popravekHitrosti(wsFac)) / 100.0F) + 1;
        smer_popravek = wdFac;
        temp_popravek = (float) (popravekTemperature(tempFac)) * 10;

        /* Prikaz zadnjega gledanega grafa */

        kateriGraf = ((Globalni) getApplicationContext()).getKateriFullScreen();

        switch (kateriGraf) {
            case 0:
                pokaziGraf1(null);
                break;
            case 1:
                pokaziGraf2(null);
                break;
            case 2:
                pokaziGraf3(null);
                break;
            case 3:
                pokaziGraf4(null);
                break;
            case 4:
                pokaziGraf5(null);
                break;

        }

    }
	/**
	 * Rolling 10-minute average-speed log of 300 slots, shifted every two seconds like the other
	 * log buffers.
	 */
	public static double[] averSpeedLogBuff = new double[300];

	/**
	 * Uses the law of cosines on the apparent wind speed, the boat speed and the angle between
	 * them, then multiplies by 10 so the result is in tenths like the raw speeds. Apparent 10,
	 * boat 5 and angle 0 give sqrt(100 + 25 - 100) = 5, returned as 50.
	 */
	float trueWindSpeed(float boatSpeed, float apparentSpeed, short windAngle) {
		if (windAngle>180) {windAngle=(short)(windAngle-360);}
		return (float) Math.sqrt(Math.pow(apparentSpeed,2) + Math.pow(boatSpeed,2) - 2*apparentSpeed*boatSpeed*Math.cos(Math.toRadians(windAngle)))*10;
	}

	/**
	 * Returns the true wind angle in the range -180 to 180. The size of the angle comes from
	 * acos((a·cosθ - b) / A), between 0 and 180 degrees, and the sign follows the side of the
	 * apparent angle. When A is 0, the apparent angle is returned unchanged.
	 */
	short trueWindAngle(float boatSpeed, float apparentSpeed, short windAngle) {
		if (windAngle>180) {windAngle=(short)(windAngle-360);}
		short result = windAngle;
		double pom = Math.toRadians(windAngle);
		float A = (float) Math.sqrt(Math.pow(apparentSpeed,2) + Math.pow(boatSpeed,2) - 2*apparentSpeed*boatSpeed*Math.cos(pom));
		if (A>0) {
			// Apparent 10, boat 5 and angle 90: A = sqrt(125) ≈ 11.18, (0 - 5) / 11.18 ≈ -0.447,
			// and acos gives about 116.6°, so the result is 116.
			double kot = Math.acos((apparentSpeed*Math.cos(pom)-boatSpeed) /  A);
			if ((((windAngle+360) % 360))>180) {
				result = (short) (Math.toDegrees(-kot));
			} else {
				result = (short) (Math.toDegrees(kot));
			}
		}
		return result;
	}

	/**
	 * Switches between apparent and true wind by reading the button's current text, updates the
	 * labels and windMode, and stores the choice under "True".
	 */
	void showAppTrue() {
		Button gumb = (Button) findViewById(com.melvarel.windymarine.R.id.btn2);
		TextView textDir = (TextView) findViewById(com.melvarel.windymarine.R.id.textView13);
		TextView textSpeed = (TextView) findViewById(com.melvarel.windymarine.R.id.textView35);
		SharedPreferences settings = getSharedPreferences(
				PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		if (gumb.getText().equals("APP")) {
			gumb.setText("TRUE");
			textDir.setText("TWA");
			textSpeed.setText("TWS");
			windMode = "true";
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
		zavrnemBT = false;
		super.onStop();
	}

	/**
	 * The visible chart panel is saved in Globalni so onResume can show it again.
	 */
	@Override
	protected void onPause() {
		((Globalni) getApplicationContext()).setKateriFullScreen(kateriGraf);

		super.onPause();
	}

	/**
	 * Releases everything started in onCreate and onResume: scanning, the logging target, the
	 * alarm player, the periodic and redraw tasks, the wake lock and the GPS updates. It also
	 * saves the sensor type.
	 */
	@Override
	protected void onDestroy() {
		stopScanning();
		Logging.dropboxZapisi = "";
		ActIsRunning = false;
		if (alarm_sound != null) {
			alarm_sound.pause();
			alarm_sound.release();
			alarm_sound = null;
		}

		// Both task groups post themselves again after every run, so they keep running until they
		// are removed here.
		stopRepeatingTask();
		nehajrisati();
		wakeLock.release();
		if (checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, 1, 0) == PackageManager.PERMISSION_GRANTED) {
			if (locationManager != null) {
				locationManager.removeUpdates(locationListener);
			}
		}

		SharedPreferences settings = getSharedPreferences(
				PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Saved so the next onCreate compares against the type used last.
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
		// The update check runs in an AsyncTask, whose result opens one of the three dialogs
		// below.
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

	/**
	 * Dialog that offers the store page or Close, with the explanation text built by
	 * CheckUpdatesJob.
	 */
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
	/**
	 * Dialog shown when the version file could not be read or parsed; Try again runs the check
	 * once more.
	 */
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
		new CheckUpdatesJob().execute();
	}

	/**
	 * Asks before leaving; only the Yes button calls izhodIzApp.
	 */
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

	/**
	 * Calls the base implementation directly, so the confirmation in onBackPressed is skipped.
	 */
	public void izhodIzApp() {
		super.onBackPressed();
	}
	
	/**
	 * Accepts a value in 0..65 or exactly 10000. The & operator binds tighter than ||, so the test
	 * is (range) || 10000. A rejected value is dropped without a shift, so that two-second slot is
	 * not recorded.
	 */
	void addAverSpeedLogBuffer(double average) {
		if (average>=0 & average<=65 || average==10000) {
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

	/**
	 * Temperatures are accepted in -40..80 °C, or 10000 for missing.
	 */
	void addTempLogBuffer(double temp) {
		if (temp>=-40 & temp<=80 || temp==10000) {
			for (int i=0; i<299; i++) {
				tempLogBuff[i] = tempLogBuff[i+1];
			}
			tempLogBuff[299] = temp;
		}
	}

	/**
	 * Directions are accepted in 0..359 degrees, or 10000 for missing.
	 */
	void addDirLogBuffer(int dir) {
		if (dir>=0 & dir<=359 || dir==10000) {
			for (int i=0; i<299; i++) {
				dirLogBuff[i] = dirLogBuff[i+1];
			}
			dirLogBuff[299] = dir;
		}
	}

	/**
	 * The same shift-and-append as the log buffers, for the local 10-minute speed buffers that the
	 * minute tasks and izracunAVG read.
	 */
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

	/**
	 * Six-slot buffers, one slot per 10-second window; index 5 holds the newest value, and
	 * together the slots cover the last minute.
	 */
	void addSpeedAver1minBuffer(float average) {
		if (average>=0 & average<=65 || average==10000) {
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

	/**
	 * Index 5 of the one-minute buffers and 299 of the 300-slot buffers hold the newest value; the
	 * tasks read it to repeat the last value when a window has no packet.
	 */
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

	/**
	 * Midpoint of two headings in degrees. Integer division drops the half, so 10 and 15 give 12.
	 * Equal inputs return themselves, which the chart folds rely on when they start from one of
	 * the values.
	 */
	public static int povpSmer(int smer1, int smer2) {
		int smer3 = 0;
		// 300 and 100 are 200 apart, so the wrap branch gives (300 + 100 + 360) / 2 = 380, which
		// becomes 20, the middle of the short arc through north.
		if ((Math.abs(smer1-smer2))>180) {
			// Headings more than 180° apart wrap through north. 350 and 10 give (350 + 10 + 360) /
			// 2 = 360, which wraps to 0.
			smer3 = Math.round((smer1+smer2+360)/2) % 360;
		} else {
			smer3 = Math.round((smer1+smer2)/2);
		}
		return smer3;
	}


	/**
	 * Each task runs once right away and then posts itself again with its own period;
	 * stopRepeatingTask removes them.
	 */
	void startRepeatingTask() {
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

	/**
	 * Shows the no-data text for speed, direction, Beaufort and temperature, and clears the
	 * current temperature in Globalni.
	 */
	private void ni_podatka() {
		TextView textSpeedApp = (TextView) findViewById(com.melvarel.windymarine.R.id.textView1);
		TextView textSpeedDecimal = (TextView) findViewById(com.melvarel.windymarine.R.id.textView2);
		TextView textDirection = (TextView) findViewById(com.melvarel.windymarine.R.id.orientir);
		TextView textBeaufort = (TextView) findViewById(com.melvarel.windymarine.R.id.textView11);
		TextView textTemp = (TextView) findViewById(com.melvarel.windymarine.R.id.textView4);
		TextView textTempDecimal = (TextView) findViewById(com.melvarel.windymarine.R.id.textView15);
		TextView textDirAvg = (TextView) findViewById(com.melvarel.windymarine.R.id.textView8);

		textSpeedDecimal.setText("");
		textBeaufort.setText("-/-");
		textTemp.setText("-/-");
		textTempDecimal.setText("");
		textDirAvg.setText("-/-");
		smerNiPodatka = true;
		smer_do = 0;
		smer_od = 0;
		textSpeedApp.setText("-/-");
		textDirection.setText("");
		((Globalni) getApplicationContext()).setCurrTemp("");
	}

	// Function to convert hex digits to binary digits
	String hex2bin(String s) {
		// toBinaryString drops leading zeros, so the callers pad the result to 32 bits before
		// slicing fixed bit positions.
		int n = Integer.parseInt(s, 16);
		String binary = Integer.toBinaryString(n);
		return binary;
	}
	float avg = 0;

	// Averages the peak buffer over the range chosen by Avg_int
	void izracunAVG() {
		// Mean of the valid slots of the peak buffer over the last 30, 90 or all 300 two-second
		// slots, that is one minute, three minutes or ten minutes, chosen by Avg_int. When no slot
		// is valid, avg keeps its previous value.
		int stDodanih = 0;
		float avgPom = 0;
		switch (Avg_int) {
		case 0:
			for (int i = (300 - 30); i < 300; i++) {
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
		if (stDodanih != 0) {
			avg = avgPom / stDodanih;
		}
	}
    
    /**
     * Parses one advertisement from podatki. The packet family is chosen by which sensor UUID
     * appears in the text, and the 32-bit data word at characters 50..58 is split into address,
     * low-battery bit, speed, and temperature or direction. Matching packets update the display,
     * the alarm and the accumulators; the end of the method stores speed, direction and
     * temperature for the window tasks.
     */
    private void NewDataReceived(String string) {
		
	 	// 1 = speed shown in the user unit has three digits, the decimal digit is hidden
	 	float lowBatWS = 0;
	 
		Globalni global = (Globalni) getApplicationContext();

		ImageView LowBatImg = (ImageView) findViewById(R.id.imageView5);
		
		// Data samples
		float speed = 9999;
		// 9999 means this packet gave no reading for that quantity; only values other than 9999
		// reach the accumulators at the end.
		int dir = 9999;
		float temp = 9999;
		
		// Restore preferences
		SharedPreferences UporabniskeNastavitve = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// Settings are read again for every packet, so a change made in the settings screen takes
		// effect with the next advertisement.
		WS_add = (short) UporabniskeNastavitve.getInt("WS_add", 0);
		WD_add = (short) UporabniskeNastavitve.getInt("WD_add", 0);
		T_unit = (byte) UporabniskeNastavitve.getInt("T_unit", 0);
		SP_unit = (byte) UporabniskeNastavitve.getInt("SP_unit", 0);
		BSPD_unit = (byte) UporabniskeNastavitve.getInt("BSPD_unit", 0);
		AlarmON = UporabniskeNastavitve.getBoolean("AlarmON", false);
		LogON = UporabniskeNastavitve.getBoolean("LogON", false);
		cloudLive = UporabniskeNastavitve.getBoolean("cloudLive", false);
		AlarmV = (short) UporabniskeNastavitve.getInt("AlarmV", 0);
		
		// Packets with speed plus either temperature or direction in the same word
if (podatki.lastIndexOf("1D136AFBCD7A4A4EBAE0D0BFC7FBCE02") > -1 || podatki.lastIndexOf("1D136AFBCD7A4A4EBAE0D0BFC7FBCE07") > -1 || podatki.lastIndexOf("1D136AFBCD7A4A4EBAE0D0BFC7FBCE08") > -1) {

// Combined family: bits 1..9 are the address, bit 10 the low battery flag, bits 11..20 the speed
// in tenths, and bit 21 selects what bits 22..31 hold.
vrsta_senzorja = true;

// uint32 = dolžina 8-je
String hex_podatki = podatki.substring(50, 58);
String bin = hex2bin(hex_podatki);
int dolzina = bin.length();
// Pads on the left to 32 bits, so bit positions count from the top bit of the word.
for(int i = dolzina; i < 32; i++) {
bin = "0" + bin;
}

String hitrost_str = bin.substring(11, 21);
int hitrost_int = Integer.parseInt(hitrost_str, 2);
// Raw speed in tenths of m/s times the correction; for example, 123 with factor 1 gives 123, which
// is 12.3 m/s.
float hitrost = hitrost_int * hitrost_popravek;
if(hitrost < 0) hitrost=0;

// address of this recieved packet
String WSadresa_str = bin.substring(1, 10);
WSadresa = Integer.parseInt(WSadresa_str, 2);

// check if address is the same as weather station address
if(WSadresa == WS_add ) {

global.setCurrHitrost( hitrost );

// Is low battery?
String WS_lowbat = bin.substring(10, 11);
if(WS_lowbat.equals("1")) {

WS_lowbatt = true;

} else {

WS_lowbatt = false;

}  

// Counted for mStatusChecker, and marks both speed and direction as reachable for the two-second
// tasks.
stevec_hitrost++;
hitrost_prisotna = true;
speedNiDosega = false;
dirNiDosega = false;
// currWindSpeed, in m/s, is the apparent speed used in the true wind calculations.
currWindSpeed = hitrost/10;
float hitrost_v_uporabniski_enoti = 0;

// Converted only to decide whether the displayed value has three digits.
if(SP_unit != 0) { // 0 = m/s

if (SP_unit == 1) { //Kilometer na ura (km/h)

hitrost_v_uporabniski_enoti = (float) ((hitrost/10)*3.6);

} else if (SP_unit == 2) { // Vozli (kn)

hitrost_v_uporabniski_enoti = (float) ((hitrost/10)*1.94);

} else if (SP_unit == 3) { //Milja na ura (mph)

hitrost_v_uporabniski_enoti = (float) ((hitrost/10)*2.24);

}

}

lowBatWS = 0;

// From 100 in the user unit upward, the tenths are rounded away and the decimal digit is hidden
// further down.
if(hitrost_v_uporabniski_enoti >= 100) {

hitrost = Math.round(hitrost);
lowBatWS = 1;
}

// speed in tenths of the unit
float hitrost_desetinke = hitrost;
// From here on, hitrost is in m/s and hitrost_desetinke in tenths of m/s.
hitrost = hitrost/10;
speed = hitrost;
TextView hitrost1 = (TextView) findViewById(R.id.textView1);
TextView hitrost2 = (TextView) findViewById(R.id.textView2);
TextView beaufort = (TextView) findViewById(R.id.textView11);
TextView orientir = (TextView) findViewById(R.id.orientir);
TextView merska_enota = (TextView) findViewById(R.id.textView5);
TextView merska_enota2 = (TextView) findViewById(R.id.textView6);
ImageView image = (ImageView) findViewById(R.id.signal1);
final Handler handler = new Handler();

// The signal icon flashes for 250 ms: it is set now and turned back off by the posted runnable.
handler.postDelayed(new Runnable() {
ImageView image = (ImageView) findViewById(R.id.signal1);
    @Override
public void run() {
image.setImageResource(R.drawable.signal0);
    }
}, 250);
image.setImageResource(R.drawable.signal1);

// Thresholds are in m/s, and hitrost is in m/s from here on.
// The speed is cut to the tenth that is shown, so each speed falls in one band of the table.
double hitrost_bft = (int) hitrost_desetinke / 10.0;
if(hitrost_bft < 0.3)beaufort.setText("0");
else if(hitrost_bft >= 0.3 && hitrost_bft<=1.5)beaufort.setText("1");
else if(hitrost_bft >= 1.6  && hitrost_bft<=3.4)beaufort.setText("2");
else if(hitrost_bft >= 3.5  && hitrost_bft<=5.4)beaufort.setText("3");
else if(hitrost_bft >= 5.5  && hitrost_bft<=7.9)beaufort.setText("4");
else if(hitrost_bft >= 8.0  && hitrost_bft<=10.7)beaufort.setText("5");
else if(hitrost_bft >= 10.8 && hitrost_bft<=13.8)beaufort.setText("6");
else if(hitrost_bft >= 13.9 && hitrost_bft<=17.1)beaufort.setText("7");
else if(hitrost_bft >= 17.2 && hitrost_bft <= 20.7)beaufort.setText("8");
else if(hitrost_bft >= 20.8 && hitrost_bft <= 24.4)beaufort.setText("9");
else if(hitrost_bft >= 24.5 && hitrost_bft<=28.4)beaufort.setText("10");
else if(hitrost_bft >= 28.5 && hitrost_bft<=32.6)beaufort.setText("11");
else if(hitrost_bft >= 32.7 )beaufort.setText("12");

// Only speeds within 0..70 m/s update the peak, the averages and the chart accumulators.
if(hitrost >= 0 && hitrost <= 70) {

if(hitrost >= max)max = hitrost;
        
stevilo_meritev_za_avg++;	        
dodajAVG_mer(hitrost);
zadnja_meritev = hitrost;
live_meritev = hitrost;

izracunAVG();
stevec_prejetih_za_graf++;
stevec_prejetih_za_graf_3min++;
vsota_hitrosti_za_graf = vsota_hitrosti_za_graf + hitrost;
vsota_hitrosti_za_graf_3min = vsota_hitrosti_za_graf_3min + hitrost;
// Stored in m/s with one decimal: 123 tenths round to 123, giving 12.3.
if(hitrost >= max_za_graf){
max_za_graf = hitrost_desetinke;
max_za_graf = Math.round(max_za_graf);
max_za_graf = max_za_graf/10;
}
if(hitrost >= max_za_graf_3min){
max_za_graf_3min = hitrost_desetinke;
max_za_graf_3min = Math.round(max_za_graf_3min);
max_za_graf_3min = max_za_graf_3min/10;
}
prikaziWindSpeedPeak();

// In true-wind mode the displayed number is replaced by the true wind speed in tenths; the
// statistics above already used the apparent speed.
if(windMode == "true") {
hitrost_desetinke = trueWindSpeed(boatSpeed, currWindSpeed, (short) smerZaTWD);
}
        
// Prikaz v uporabniški enoti
hitrost = SP_unit==0 ? hitrost_desetinke : SP_unit==1 ? (float) (hitrost_desetinke*3.6) : SP_unit==2 ? (float) (hitrost_desetinke*1.94) : SP_unit==3 ? (float) (hitrost_desetinke*2.24) : hitrost_desetinke;
// The value in tenths of the user unit is split into its last digit and the rest: 12.3 m/s in km/h
// is 442.8 tenths, cut to 442, shown as "44" and ".2". A value below 10 tenths shows "0" before
// the decimal.
String hitrost_text = String.valueOf((int)hitrost);
String hitrost_text1 = "0";
if (hitrost_text.length() > 1) hitrost_text1 = hitrost_text.substring(0, hitrost_text.length()-1);
String hitrost_text2 = hitrost_text.substring(hitrost_text.length()-1, hitrost_text.length());
hitrost1.setText(hitrost_text1);
            
hitrost2.setText("."+hitrost_text2);
orientir.setText(""); // clear the letter

// hide digit
if(lowBatWS==1) {
hitrost2.setText("");
hitrost2.setVisibility(View.GONE);
            	
}else
hitrost2.setVisibility(View.VISIBLE);
// Alarm
Animation anim = new AlphaAnimation(0.0f, 1.0f);
anim.setDuration(400); //You can manage the blinking time with this parameter
anim.setStartOffset(150);
anim.setRepeatMode(Animation.REVERSE);
anim.setRepeatCount(Animation.INFINITE);

// The threshold is compared with the displayed value in the user unit, hitrost / 10; for example,
// 44.2 km/h against AlarmV. The blinking and the sound start only when the alarm turns on.
if(AlarmON && ActIsRunning && ((hitrost)/10)>=AlarmV){

hitrost1.setTextColor(Color.parseColor("#e91414"));
hitrost2.setTextColor(Color.parseColor("#e91414"));
if(alarm_aktiviran==false) {
hitrost1.startAnimation(anim);
hitrost2.startAnimation(anim);
playAlarm();
}
alarm_aktiviran=true;
}
// Below the threshold, or with the alarm disabled, the normal colour returns, and the blinking and
// sound stop if they were on.
if(((hitrost)/10)<AlarmV || AlarmON==false) {
hitrost1.setTextColor(Color.parseColor("#148fc5"));
hitrost2.setTextColor(Color.parseColor("#148fc5"));
if(alarm_aktiviran==true) {
hitrost1.clearAnimation();
hitrost2.clearAnimation();
if (alarm_sound!=null) alarm_sound.pause();
}
alarm_aktiviran=false;
}

// bit 21 tells whether the rest of the word is temperature or direction
String stanje_bitov = bin.substring(21, 22);
String data = bin.substring(22, 32);

// Bit 21 set: bits 22..31 hold the temperature in tenths above an offset of 300, after the
// correction is added. A field of 550 gives 25.0 °C; values outside -30..70 °C are ignored.
if(stanje_bitov.equals("1")) {

float temp1 = Integer.parseInt(data, 2);
temp1 = temp1 + temp_popravek;
float temp_meritev = (temp1-300)/10;

if(temp_meritev >=  -30.0f && temp_meritev <= 70.0f) {
// Counts combined-sensor temperatures for the three-minute mean in vsake3Minute.
stevec_prejetih_za_graf_combi++;

if(T_unit==0) {
// vrednost v C    			
String temp_text = String.format("%.1f", temp_meritev).replace(',', '.');
float temp_zaokrozena = Float.parseFloat(temp_text);
vsota_temperatur_combi = vsota_temperatur_combi + temp_zaokrozena;
temp_C = temp_zaokrozena;
temp_String_C = temp_text;
PrikaziTemp(temp_String_C);
merska_enota2.setText("°C");
} else if (T_unit==1) {

// vrednost v F
String temp_text = String.format("%.1f", temp_meritev*1.8 + 32).replace(',', '.');
// The sum stays in °C even when °F is displayed, so the averages do not depend on the unit.
vsota_temperatur_combi = vsota_temperatur_combi + Float.parseFloat(String.format("%.1f", temp_meritev).replace(',', '.'));
temp_F = Float.parseFloat(temp_text);
temp_String_F = temp_text;
PrikaziTemp(temp_String_F);
merska_enota2.setText("°F");

}

temp = temp_meritev;
}

} else {

// Bit 21 clear: bits 22..31 hold the direction in degrees.
stevec_smer++;
smerNiPodatka = false;

int smer1_int = Integer.parseInt(bin.substring(22, 32), 2);
smer1_int = smer1_int + smer_popravek;
// After the correction, one step of ±360 brings the angle back into 0..359: raw 350 with a
// correction of 20 gives 370, then 10.
float smer1 = smer1_int;
        			
// change direction if it is the case
if(smer1 > 359) smer1 = smer1 - 360;
if(smer1 < 0) smer1 = smer1 + 360;
        			
global.setCurrSmer( Math.round(smer1) );
dir = Math.round(smer1);
smer_do = Math.round(smer1);
smerZaTWD = Math.round(smer1);

}
        
}

} else {

// A packet from another address leaves speed at 9999, so nothing is accumulated.
speed = 9999; //since the speed is of different address
}


} else if (podatki.lastIndexOf("1D136AFBCD7A4A4EBAE0D0BFC7FBCE00") > -1 || podatki.lastIndexOf("1D136AFBCD7A4A4EBAE0D0BFC7FBCE06") > -1) { 

// Packets with speed and temperature

vrsta_senzorja = false;

// Separate speed family: the address, low-battery and speed fields sit where they do in the
// combined family, and bits 21..31 hold an 11-bit temperature.
String hex_podatki = podatki.substring(50, 58);
String bin = hex2bin(hex_podatki);
int dolzina = bin.length();
for(int i = dolzina; i < 32; i++) {
bin = "0" + bin;
}
        
String hitrost_str = bin.substring(11, 21);
int hitrost_int = Integer.parseInt(hitrost_str, 2);
float hitrost = hitrost_int * hitrost_popravek;
if(hitrost < 0) hitrost=0;
        
// address of this recieved packet
String WSadresa_str = bin.substring(1, 10);
WSadresa = Integer.parseInt(WSadresa_str, 2); 
    	 
// check if address is the same as weather station address
if(WSadresa == WS_add ) {
     		
global.setCurrHitrost( hitrost );
        		
// Is low battery?
String WS_lowbat = bin.substring(10, 11);
if(WS_lowbat.equals("1")) {
        			
WS_lowbatt = true;
         
}else {
        			
WS_lowbatt = false;
        		
}
        		
stevec_hitrost++;
hitrost_prisotna = true;
// Only speed is marked reachable here; direction comes from the separate direction family.
speedNiDosega = false;
currWindSpeed = hitrost/10;
float hitrost_v_uporabniski_enoti = 0;
        		
if( SP_unit != 0 ) { // 0 = m/s
        			
if( SP_unit == 1 ) { //Kilometer na ura (km/h)
        				
hitrost_v_uporabniski_enoti = (float) ((hitrost/10)*3.6);
        				
}else if( SP_unit == 2 ) { // Vozli (kn)
        				
hitrost_v_uporabniski_enoti = (float) ((hitrost/10)*1.94);
        			
}else if( SP_unit == 3 ){ //Milja na ura (mph)
        			
hitrost_v_uporabniski_enoti = (float) ((hitrost/10)*2.24);
        			
}
        		
}

lowBatWS = 0;
        		
if(hitrost_v_uporabniski_enoti >= 100) {
        				
hitrost = Math.round(hitrost);

lowBatWS = 1;
        			
}
        		
// speed in tenths of the unit
float hitrost_desetinke = hitrost;
hitrost = hitrost/10;       		
speed = hitrost;
TextView hitrost1 = (TextView) findViewById(R.id.textView1);
TextView hitrost2 = (TextView) findViewById(R.id.textView2);
TextView beaufort = (TextView) findViewById(R.id.textView11);
TextView orientir = (TextView) findViewById(R.id.orientir);
TextView merska_enota = (TextView) findViewById(R.id.textView6);

ImageView image = (ImageView) findViewById(R.id.signal1);
        		
final Handler handler = new Handler();

handler.postDelayed(new Runnable() {
ImageView image = (ImageView) findViewById(R.id.signal1);
    @Override
public void run() {
image.setImageResource(R.drawable.signal0);
    }
}, 250);
image.setImageResource(R.drawable.signal1);

// The speed is cut to the tenth that is shown, so each speed falls in one band of the table.
double hitrost_bft = (int) hitrost_desetinke / 10.0;
if(hitrost_bft < 0.3) beaufort.setText("0");
else if(hitrost_bft >= 0.3 && hitrost_bft<=1.5)beaufort.setText("1");
else if(hitrost_bft >= 1.6  && hitrost_bft<=3.4)beaufort.setText("2");
else if(hitrost_bft >= 3.5  && hitrost_bft<=5.4)beaufort.setText("3");
else if(hitrost_bft >= 5.5  && hitrost_bft<=7.9)beaufort.setText("4");
else if(hitrost_bft >= 8.0  && hitrost_bft<=10.7)beaufort.setText("5");
else if(hitrost_bft >= 10.8 && hitrost_bft<=13.8)beaufort.setText("6");
else if(hitrost_bft >= 13.9 && hitrost_bft<=17.1)beaufort.setText("7");
else if(hitrost_bft >= 17.2 && hitrost_bft <= 20.7)beaufort.setText("8");
else if(hitrost_bft >= 20.8 && hitrost_bft <= 24.4)beaufort.setText("9");
else if(hitrost_bft >= 24.5 && hitrost_bft<=28.4)beaufort.setText("10");
else if(hitrost_bft >= 28.5 && hitrost_bft<=32.6)beaufort.setText("11");
else if(hitrost_bft >= 32.7 )beaufort.setText("12");
        		
if(hitrost >= 0 && hitrost <= 70 ) {
        			
if(hitrost >= max)max = hitrost; 
        			
stevilo_meritev_za_avg++;	        			
dodajAVG_mer(hitrost);
zadnja_meritev = hitrost;
live_meritev = hitrost;
izracunAVG();
        				
stevec_prejetih_za_graf++;
stevec_prejetih_za_graf_3min++;	        				
vsota_hitrosti_za_graf = vsota_hitrosti_za_graf + hitrost;
vsota_hitrosti_za_graf_3min = vsota_hitrosti_za_graf_3min + hitrost;
        				
if(hitrost >= max_za_graf){
max_za_graf = hitrost_desetinke;
max_za_graf = Math.round(max_za_graf);
max_za_graf = max_za_graf/10;
}
if(hitrost >= max_za_graf_3min){
max_za_graf_3min = hitrost_desetinke;
max_za_graf_3min = Math.round(max_za_graf_3min);
max_za_graf_3min = max_za_graf_3min/10;
}
prikaziWindSpeedPeak();

if(windMode == "true") {
hitrost_desetinke = trueWindSpeed(boatSpeed, currWindSpeed, (short) smerZaTWD);
}
        				
// Prikaz v uporabniški enoti
hitrost = SP_unit==0 ? hitrost_desetinke : SP_unit==1 ? (float) (hitrost_desetinke*3.6) : SP_unit==2 ? (float) (hitrost_desetinke*1.94) : SP_unit==3 ? (float) (hitrost_desetinke*2.24) : hitrost_desetinke;
String hitrost_text = String.valueOf((int)hitrost);
String hitrost_text1 = "0";
if (hitrost_text.length() > 1) hitrost_text1 = hitrost_text.substring(0, hitrost_text.length()-1);
String hitrost_text2 = hitrost_text.substring(hitrost_text.length()-1, hitrost_text.length());
hitrost1.setText(hitrost_text1);
        			
hitrost2.setText("."+hitrost_text2);
        			
orientir.setText(""); // clear the letter

// hide digit
if(lowBatWS==1) {
hitrost2.setText("");
hitrost2.setVisibility(View.GONE);
        			
}else
hitrost2.setVisibility(View.VISIBLE);

// Alarm
Animation anim = new AlphaAnimation(0.0f, 1.0f);
anim.setDuration(400); //You can manage the blinking time with this parameter
anim.setStartOffset(150);
anim.setRepeatMode(Animation.REVERSE);
anim.setRepeatCount(Animation.INFINITE);
        			
if(AlarmON && ActIsRunning && ((hitrost)/10)>=AlarmV){
        				
hitrost1.setTextColor(Color.parseColor("#e91414"));
hitrost2.setTextColor(Color.parseColor("#e91414"));
if(alarm_aktiviran==false) {
hitrost1.startAnimation(anim);
hitrost2.startAnimation(anim);
playAlarm();
}
alarm_aktiviran=true;
}
if(((hitrost)/10)<AlarmV || AlarmON==false) {
hitrost1.setTextColor(Color.parseColor("#148fc5"));
hitrost2.setTextColor(Color.parseColor("#148fc5"));
if(alarm_aktiviran==true) {
hitrost1.clearAnimation();
hitrost2.clearAnimation();
if (alarm_sound!=null) alarm_sound.pause();
}
alarm_aktiviran=false;
}

String temp_str = bin.substring(21, 32);
int temp_int = Integer.parseInt(temp_str, 2);
float temp1 = temp_int + temp_popravek;
// Temperature in tenths above an offset of 400: a field of 650 gives 25.0 °C, accepted within
// -40..80 °C.
float temp_meritev = (temp1-400)/10;
if(temp_meritev >= -40 && temp_meritev <= 80 ) {

if(T_unit==0) {
// vrednost v C    			
String temp_text = String.format("%.1f", temp_meritev).replace(',', '.');
float temp_zaokrozena = Float.parseFloat(temp_text);
vsota_temperatur = vsota_temperatur + temp_zaokrozena;
temp_C = temp_zaokrozena;
temp_String_C = temp_text;
PrikaziTemp(temp_String_C);
merska_enota.setText("°C");

}else if (T_unit==1) {

// vrednost v F
String temp_text = String.format("%.1f", temp_meritev*1.8 + 32).replace(',', '.');
// As in the combined family, the sum stays in °C; vsakoMinuto divides it by the minute's packet
// count.
vsota_temperatur = vsota_temperatur + Float.parseFloat(String.format("%.1f", temp_meritev).replace(',', '.'));
temp_F = Float.parseFloat(temp_text);
temp_String_F = temp_text;
PrikaziTemp(temp_String_F);
merska_enota.setText("°F");
}

temp = temp_meritev;
}
}
        		
} else 
speed = 9999; // since the speed is different address
        		
} else if (podatki.lastIndexOf("CC801A35876C4B4F835FEF5C557ADA6D") > -1) {
        		
// Packets with direction
vrsta_senzorja = false;
        		  
// Direction family: bits 1..9 are the address, bit 10 the low battery flag, and bits 11..20 the
// direction in degrees.
String hex_podatki = podatki.substring(50, 58);
String bin = hex2bin(hex_podatki);
int dolzina = bin.length();
for(int i = dolzina; i < 32; i++) {
bin = "0" + bin;
}
String smer_str = bin.substring(11, 21);
int smer_int = Integer.parseInt(smer_str, 2);
smer_int = smer_int + smer_popravek;
float k = smer_int; 
if(k > 359) k = k - 360;
if(k < 0) k = k + 360;
        		
// address of this recieved packet
String WDadresa_str = bin.substring(1, 10);
WDadresa = Integer.parseInt(WDadresa_str, 2);
        		
// check if address is the same as wind direction sensor address
if(WDadresa == WD_add ) {
global.setCurrSmer( Math.round(k) );
        			
// Is low battery?
String WD_lowbat = bin.substring(10, 11);
        			
if(WD_lowbat.equals("1")) { 
        				
WD_lowbatt = true;
        			
}else {
        				
WD_lowbatt = false;
        				
}
        		        			
smer_prisotna = true;
stevec_smer++;
smerNiPodatka = false;
dirNiDosega = false;
dir = Math.round(k);
ImageView image = (ImageView) findViewById(R.id.signal1);

// While a speed sensor is in range its packets already flash the signal icon, so direction packets
// flash it only when speed is missing or no speed address is set.
if(speedNiDosega || WS_add==0){

final Handler handler = new Handler();
handler.postDelayed(new Runnable() {
ImageView image = (ImageView) findViewById(R.id.signal1);
    @Override
public void run() {
image.setImageResource(R.drawable.signal0);
    }
}, 250);
image.setImageResource(R.drawable.signal1);
}
smer_do = Math.round(k);
smerZaTWD = Math.round(k);
}

}
       		
// The icon shows low battery when either sensor reports it.
if(WS_lowbatt == true || WD_lowbatt == true ){

LowBatImg.setImageResource(R.drawable.lowbat1);
}
    		
if(WS_lowbatt == false && WD_lowbatt == false ){

LowBatImg.setImageResource(R.drawable.lowbat0);
}

// data storing
if(speed!=9999) {

// Window accumulators for the two- and ten-second tasks. The peaks start at -1 after each window,
// so the first speed always replaces them.
vsotaSpeed2sAvg = vsotaSpeed2sAvg + speed;
vsotaSpeed10sAvg = vsotaSpeed10sAvg + speed;
stevecSpeed2s++;
stevecSpeed10s++;
if(speed > speed2sPeak) speed2sPeak = speed;
if(speed > speed10sPeak) speed10sPeak = speed;
}

// and direction
if(dir!=9999){
// Each direction buffer holds at most its capacity; when its counter is full, it starts again from
// zero.
if( stevecDirBuffer2s < 10 ) {
dirBuffer2s[stevecDirBuffer2s] = dir;
} else stevecDirBuffer2s = 0;
if( stevecDirBuffer10s < 100 ) {
dirBuffer10s[stevecDirBuffer10s] = dir;
} else stevecDirBuffer10s = 0;

stevecDirBuffer2s++;
stevecDirBuffer10s++;
}

// and temperature
if(temp!=9999) {
// The temperature goes into both the two-second log window and the four-minute chart average.
vsotaTemp2s = vsotaTemp2s + temp;
stevecTemp2s++;
vsotaTemp4minAvg = vsotaTemp4minAvg + temp;
stevecTemp4min++;
}
	}

    /*
     * Main activity.
     * <p>
     * The <code>MainActivity</code> class extends <code>Activity</code> class.
     * </p>
     */
    private XYMultipleSeriesDataset mDataset1;
    private XYMultipleSeriesDataset mDataset2;



    private XYMultipleSeriesRenderer mRenderer1;
    private XYMultipleSeriesRenderer mRenderer2;

    /**
     * Styles the 10-minute speed chart. PrikazYosi sets the Y axis range from the highest valid
     * peak in Globalni, and the X labels count minutes back, one label per 60 two-second samples.
     */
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
        mRenderer1.setXLabelsPadding(getResources().getDimension(R.dimen.graph_x_labels_padding));
        mRenderer1.setYLabelsPadding(getResources().getDimension(R.dimen.graph_y_labels_padding));
        mRenderer1.setXLabels(0);
        mRenderer1.setYLabelsVerticalPadding(getResources().getDimension(R.dimen.graph_y__labels_vertical_padding));
        mRenderer1.setXLabelsColor(Color.parseColor("#7b7b7b"));

        mRenderer1.setYLabelsAlign(Paint.Align.RIGHT);
        mRenderer1.setYLabelsPadding(30);

        mRenderer1.setYLabels(0);

        Globalni tmpGlo;
        tmpGlo = ((Globalni) getApplicationContext());
        float myPeak10min = 0;

        //find MAX value in dataset
        for (int i = 0; i < 300; i++) {
            if (tmpGlo.getSpeed10minPeak(i) < 10000 && tmpGlo.getSpeed10minPeak(i) > myPeak10min) {
                myPeak10min = tmpGlo.getSpeed10minPeak(i);
            }
        }

        PrikazYosi.PrikaziOs(SP_unit, myPeak10min, mRenderer1);

        // 300 samples at two seconds span ten minutes: x 0 is 10 minutes ago, 60 is 8 minutes ago,
        // and 299 is now.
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

    /**
     * Styles the 10-minute direction chart with a fixed Y axis from 0 to 360 degrees, labelled
     * every 45.
     */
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
        mRenderer2.setXLabelsPadding(getResources().getDimension(R.dimen.graph_x_labels_padding));
        mRenderer2.setYLabelsPadding(getResources().getDimension(R.dimen.graph_y_labels_padding));

        mRenderer2.setYLabels(0);
        mRenderer2.setXLabels(0);
        mRenderer2.setGridColor(Color.argb(60,123,123,123));

        mRenderer2.setYLabelsVerticalPadding(getResources().getDimension(R.dimen.graph_y__labels_vertical_padding));
        mRenderer2.setYLabelsColor(0, Color.parseColor("#7f7f7f"));

        mRenderer2.setXLabelsColor(Color.parseColor("#7f7f7f"));

        mRenderer2.setYAxisMin(0);

        mRenderer2.setYLabelsAlign(Paint.Align.LEFT);
        mRenderer2.setYLabelsPadding(30);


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

        // Larger points are used on screens with a density of 2.5 or more.
        if (getResources().getDisplayMetrics().density >= 2.5) {
            mRenderer2.setPointSize(3);
        } else {

            mRenderer2.setPointSize(2.4f);
        }


    }

    /**
     * Builds the speed dataset in the order avg series, peak series, dummy series, and
     * getRenderer1 must follow that order with one renderer per series. A run of values above 9999
     * closes the current series and opens a new one, so the line breaks over gaps;
     * stevilo_serij_avg and stevilo_serij_peak count the series.
     */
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
                    stevilo_serij_avg = stevilo_serij_avg + 1;
                }

                // When the last sample is missing, a point with value 0 is added at the final x,
                // so the last series holds at least that point.
                if (i + 1 == mySpeedArrayAvg.length) {
                    series.add(i2, 0);
                }
                // x moves on over missing samples too, so every value keeps its position on the
                // time axis.
                i2++;
            } else {

                // Values are stored in m/s and converted to the display unit here.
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

    /**
     * The same splitting for directions, without unit conversion; the breaks are counted in
     * stevilo_serij_avg, which getRenderer_smer reads.
     */
    private XYMultipleSeriesDataset getDataset2(int[] myArraySmer) {

        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        //add direction; values above 9999 are invalid and split the data into separate series
        XYSeries series = new XYSeries("avg");
        int i = 0;
        int i2 = 0;
        boolean prekritoNeveljavno = false;
        for (i = 0; i < myArraySmer.length; i++) {

            if (myArraySmer[i] > 9999) {

                if (!prekritoNeveljavno) {
                    prekritoNeveljavno = true;
                    dataset.addSeries(series);
                    series = new XYSeries("avg");
                    stevilo_serij_avg = stevilo_serij_avg + 1;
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

    /**
     * Adds renderers in the order getDataset1 adds series: one blue for each avg series, one red
     * for each peak series, then a transparent one for the dummy. The counts must come from the
     * dataset built just before.
     */
    private XYMultipleSeriesRenderer getRenderer1() {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

        renderer.setMargins(new int[]{
                getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_top),
                getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_left),
                getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_bottom),
                getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_right)});

        //average RENDERER

        XYSeriesRenderer r = new XYSeriesRenderer();
        // A new renderer object is created after each one added except the last, so no object is
        // added twice.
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

        // The Y axis labels of the speed chart sit on the left; the direction chart puts them on
        // the right.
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

    /**
     * Rebuilds the 10-minute speed chart from Globalni on every call. The peak line is the stored
     * peaks, and the average line is flat at the mean of all valid peaks. The view in the
     * container is replaced by a new one each time.
     */
    void hitrost10min() {

        Globalni tmpGlo;
        tmpGlo = ((Globalni) getApplicationContext());

        double mySpeedArrayPeak[] = new double[300];
        double mySpeedArrayAvg[] = new double[300];
        float myAvg = 0;
        int counter = 0;

        for (int i = 0; i < 300; i++) {
            mySpeedArrayPeak[i] = tmpGlo.getSpeed10minPeak(i);
            if (mySpeedArrayPeak[i] < 9999) {
                myAvg = (float) (myAvg + mySpeedArrayPeak[i]);
                counter++;
            }
        }

        //average of the valid peak values, drawn as a flat line
        for (int i = 0; i < 300; i++) {
            mySpeedArrayAvg[i] = myAvg / counter;
        }

        // Set back to 1 before building, since the dataset builders add to these counts and the
        // renderer builder reads them.
        stevilo_serij_peak = 1;
        stevilo_serij_avg = 1;

        mDataset1 = getDataset1(mySpeedArrayPeak, mySpeedArrayAvg);
        mRenderer1 = getRenderer1();
        setRendererStyling1();

        LinearLayout graph10min = findViewById(R.id.graph10min);

        // Clean up all children if any
        graph10min.removeAllViews();
        graph10min.refreshDrawableState();

        // Cubic line chart with a smoothness of 0.5.
        mChartView1 = ChartFactory.getCubeLineChartView(MainActivity.this, mDataset1,
                mRenderer1, 0.5f);

        mRenderer1.setSelectableBuffer(100);
        graph10min.removeAllViews();
        graph10min.addView(mChartView1);
        mChartView1 = null;


    }


    /**
     * Rebuilds the 10-minute direction scatter chart. Directions are averaged in blocks of four
     * samples, and each result is plotted one block later, at i + 4 - offset. Every other slot
     * stays 10000 and is not drawn, so the chart shows one point per block.
     */
    void smer10min() {


        Globalni tmpGlo;
        tmpGlo = ((Globalni) getApplicationContext());

        int myArraySmer[] = new int[300];

        // Every slot starts as missing (10000).
        for (int i = 0; i < 300; i++) {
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


                // The fold starts from the first present value; povpSmer of a value with itself
                // returns that value, so folding it in again changes nothing.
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

                // With offset 0, the block 0..3 is plotted at slot 4 and the block 4..7 at slot 8.
                if (i + 4 - offsetSmerGraf10min >= 0 && i + 4 - offsetSmerGraf10min < 300) {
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

        mRenderer2.setSelectableBuffer(100);
        smer10min.removeAllViews();
        smer10min.addView(mChartView2);
        mChartView2 = null;

    }

    /*
     * Draws two one-hour charts from 360 samples held in Globalni: wind speed as avg and peak lines,
     * and direction as a scatter plot. A sample value above 9999 (10000) marks missing data.
     */
	//graf smer za hitrost
	int offsetSmerGraf1h = -1;

	private XYMultipleSeriesRenderer mRenderer1h;
	private XYMultipleSeriesDataset mDataset1h;

	// spremenljivke za graf smeri
	private XYMultipleSeriesDataset mDataset1hs;
	private XYMultipleSeriesRenderer mRenderer1hs;

	/**
	 * Styles the one-hour speed chart: 360 samples of ten seconds, so 60 samples are ten minutes.
	 */
	private void setRendererStyling1h() {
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
		mRenderer1h.setXLabels(0);
		mRenderer1h.setYLabelsVerticalPadding(getResources().getDimension(
				R.dimen.graph_y__labels_vertical_padding));
		mRenderer1h.setXLabelsColor(Color.parseColor("#7b7b7b"));
		mRenderer1h.setXLabelsAlign(Paint.Align.LEFT);
		mRenderer1h.setYLabels(0);
		mRenderer1h.setYLabelsAlign(Paint.Align.RIGHT);
		mRenderer1h.setYLabelsPadding(30); // left, right
		mRenderer1h.setYAxisMin(0);

		Globalni global = ((Globalni) getApplicationContext());

		// poiskat peak

		float max = 0;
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

		mRenderer1hs.setYLabelsColor(0, Color.parseColor("#029452"));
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

		if (density >= 2.5)
			mRenderer1hs.setPointSize(3f);
		else
			mRenderer1hs.setPointSize(2.4f);

	}

	/**
	 * The same series splitting as getDataset1, for the 360 one-hour slots. prazna records that
	 * the previous sample was missing, so a run of gaps opens only one new series.
	 */
	private XYMultipleSeriesDataset getDataset1h(double[] speed1hPeak,
			double speed1hAvg[]) {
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

		XYSeries dummy = new XYSeries("dummy");

		for (int i = 0; i < dummy1h.length; i++) {
			dummy.add(i, dummy1h[i]);
		}

		dataset.addSeries(dummy);

		return dataset;
	}

	/**
	 * Direction variant, without unit conversion or the final zero point.
	 */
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

	/**
	 * One blue renderer per avg series, one red per peak series and a transparent one for the
	 * dummy, matching getDataset1h. The break leaves the loop after the last one is added, so no
	 * extra object is made.
	 */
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

	/**
	 * Copies the one-hour peaks and means out of Globalni and rebuilds the chart.
	 */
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

	/**
	 * The same four-sample block averaging as smer10min, over the 360 one-hour directions; the
	 * array named speed1hAvg holds directions.
	 */
	void smer1h() {
		Globalni global = ((Globalni) getApplicationContext());

		int[] speed1hAvg = new int[360];

		for (int i = 0; i < 360; i++) {
			speed1hAvg[i] = 10000;
		}

		int avg[];

		for (int i = 0; i < 359; i += 4) {
			int smeri[] = { 10000, 10000, 10000, 10000 };

			if ((i - offsetSmerGraf1h) >= 0 && i + 3 < 360) {
				smeri[0] = global.getDirection1hAvg(i - offsetSmerGraf1h);
				smeri[1] = global.getDirection1hAvg(i + 1 - offsetSmerGraf1h);
				smeri[2] = global.getDirection1hAvg(i + 2 - offsetSmerGraf1h);
				smeri[3] = global.getDirection1hAvg(i + 3 - offsetSmerGraf1h);

				int privzeta;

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

				// The fold includes privzeta itself again, which leaves it unchanged, and then
				// each further present value.
				for (int a = 0; a < 4; a++) {
					if (smeri[a] != 10000)
						konecna = povpSmer(konecna, smeri[a]);
				}

				if ((i + 4 - offsetSmerGraf1h) < 360
						&& (i + 4 - offsetSmerGraf1h) >= 0) {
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

	
	/*360 tock nevidne serije "dummy", ki doloci obseg osi X*/
	float[] dummy6h = new float[360];

	private XYMultipleSeriesDataset mDataset6h;
	

	private XYMultipleSeriesRenderer mRenderer6h;

	private XYMultipleSeriesRenderer mRenderer6hs;

	/**
	 * Wind speed unit index: 0 is m/s, 1 km/h, 2 knots and 3 mph; every display and chart
	 * conversion switches on it.
	 */
	private byte SP_unit;

	private int stevilo_serij_peak=1; //stevilo serij v datasetu, da getRenderer doda enako stevilo rendererjev
	
		
	/*doda oznake ur na os X grafa hitrosti zadnjih 6 ur*/
		void labele6h() {

			// Labels are built from the current hour backwards: index 0 is the current hour and
			// index 5 is five hours earlier, wrapping from 0 to 23.
			int ura = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			int minute = Calendar.getInstance().get(Calendar.MINUTE);

			String[] labele_miruj = new String[6];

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
			for(int i = 0; i < 6; i++) {
				// Each label sits at the start of its hour, counted back from step 360. One X step
				// is one minute (360 steps over 6 hours), so at 14:30 09h lands at 30 and 14h at
				// 330, which is 30 steps (30 minutes) before the end.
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
		for(int i = 0; i < 6; i++) {
			final int DAY = i * 60+60-minute;
			mRenderer6hs.addXTextLabel(DAY, labele_miruj[j]);
			j--;
		}

	}

	
	/* nastavi izgled grafa hitrosti zadnjih 6 ur */
	private void setRendererStyling6h() {
		
	        // Styles the six-hour speed chart, with hour labels from labele6h.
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
		float maxhitrost=0;
		for (int i=0; i<360; i++)
			if (c.getSpeed6hPeak(i) < 10000  && c.getSpeed6hPeak(i) > maxhitrost)
				maxhitrost = c.getSpeed6hPeak(i);
		
		// The Y axis range follows the highest valid six-hour peak.
		PrikazYosi.PrikaziOs(SP_unit, maxhitrost, mRenderer6h);
	        
		mRenderer6h.setShowGridX(true);
		mRenderer6h.setGridColor(Color.argb(60,123,123,123));
		mRenderer6h.setZoomButtonsVisible(false);
		mRenderer6h.setPanEnabled(false, false);
		mRenderer6h.setZoomEnabled(false, false);
		mRenderer6h.setXLabelsPadding(getResources().getDimension(R.dimen.graph_x_labels_padding));
		mRenderer6h.setYLabelsPadding(getResources().getDimension(R.dimen.graph_y_labels_padding));
		mRenderer6h.setXLabels(0); 

		mRenderer6h.setYLabelsVerticalPadding(getResources().getDimension(R.dimen.graph_y__labels_vertical_padding));
		mRenderer6h.setXLabelsColor(Color.parseColor("#7b7b7b"));
		mRenderer6h.setYAxisMin(0);
		// The labels are angled at -45 degrees; CENTER, the alignment set last, is the one in
		// effect when the chart draws.
		mRenderer6h.setXLabelsAlign(Align.LEFT);
		mRenderer6h.setXLabelsPadding(getResources().getDimension(R.dimen.graph_x_labels_padding));
		mRenderer6h.setXLabelsAngle(-45); 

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

		// The same splitting into avg series, peak series and dummy, with the counts kept in the
		// two series fields.
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		
		XYSeries serija = new XYSeries("avg");

		int count=0;
		boolean last_skipped = false;
		for (int i = 0; i < avg.length; i++) {
			if (avg[i] > 9999) {
				if (!last_skipped) { //prvi manjkajoc podatek zakljuci serijo in zacne novo
					dataset.addSeries(serija);
					serija = new XYSeries("avg");
					stevilo_serij_avg++;
				}
				last_skipped = true;
				if (i + 1 == avg.length) serija.add(count, 0);
				count++;
			} else {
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
		for (int i = 0; i < dummy6h.length; i++) {
			serija.add(i,dummy6h[i]);
		}
		dataset.addSeries(serija);




		return dataset;
	}

	/* napolni dataset za graf smeri zadnjih 6 ur; vrednosti nad 9999 prekinejo serijo */
	private XYMultipleSeriesDataset getDataset6hs(int vzemi[]) {
	    // Direction variant, with no conversion and no zero point at the end.
	    XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
	    
	    boolean last_skipped=false;

	    
	    
	    XYSeries serijaT = new XYSeries("avg");

	    int count=0;
	    for (int i = 0; i < vzemi.length; i++)
		if (vzemi[i] > 9999) {
		    if (!last_skipped) { //prvi manjkajoc podatek zakljuci serijo in zacne novo
			dataset.addSeries(serijaT);
			serijaT = new XYSeries("avg");
			stevilo_serij_avg++;
		    }
		    last_skipped = true;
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

	/**
	 * One renderer per series, in dataset order; the dummy gets a fully transparent colour.
	 */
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
	

	/**
	 * Copies the six-hour peak and mean series from Globalni and rebuilds the chart on every call.
	 */
	void hitrost6h(){
		Globalni c = ((Globalni)getApplicationContext());

		double[] speed6h_avg = new double[360];
		double[] speed6h_peak = new double[360];

		for (int i = 0; i < 360; i++) {
			speed6h_peak[i] = c.getSpeed6hPeak(i);
			speed6h_avg[i] = c.getSpeed6hAvg(i);
		}
		stevilo_serij_peak=1;
		stevilo_serij_avg=1;

		mDataset6h = getDataset6h(speed6h_peak, speed6h_avg);
		mRenderer6h = getRenderer6h();
        setRendererStyling6h();
		LinearLayout layout = (LinearLayout) findViewById(R.id.graph6h);
		layout.removeAllViews();
		layout.refreshDrawableState();
		mChartView6h = ChartFactory.getCubeLineChartView(this, mDataset6h, mRenderer6h,0.5f);
		mRenderer6h.setSelectableBuffer(100);	
		layout.removeAllViews();
		layout.addView(mChartView6h);
        mChartView6h = null;
        
	}

	private XYMultipleSeriesDataset mDataset6hs;

	private XYMultipleSeriesRenderer mRenderer24h;

	private XYMultipleSeriesRenderer mRenderer24hs;

	int offsetSmerGraf6h = -1;

	float[] dummy24h = new float[360];

	private int stevilo_serij_avg = 1;


	//															6 hours direction vector format

	void smer6h() {
		// The same block averaging as smer10min for the 360 six-hour directions, with
		// offsetSmerGraf6h as the phase.
		Globalni gl = (Globalni) getApplicationContext();

		int[] vektorSmeri6h = new int[360];

		for (int i = 0; i < 360; i++) {
			vektorSmeri6h[i] = 10000;
		}

		int smer1, smer2, smer3, smer4;

		for (int i = 0; i < 359; i+=4) {
			smer1 = smer2 = smer3 = smer4 = 10000;

			if(i-offsetSmerGraf6h >= 0 && i+3<360){

				smer1 = gl.getDirection6hAvg(i-offsetSmerGraf6h);
				smer2 = gl.getDirection6hAvg(i+1-offsetSmerGraf6h);
				smer3 = gl.getDirection6hAvg(i+2-offsetSmerGraf6h);
				smer4 = gl.getDirection6hAvg(i+3-offsetSmerGraf6h);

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

				// The first present value is folded with itself, which leaves it unchanged, and
				// the others follow in order.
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
		mChartView6hs = null;

	}

	//															24 hours graph labels and styling

	void labele24h() {
		// Hour labels for the 24-hour speed chart: 360 points of four minutes each, with one label
		// every two hours.
		Calendar c = Calendar.getInstance();

		int uraTrenutna = c.get(Calendar.HOUR_OF_DAY);
		int minutaTrenutna = Calendar.getInstance().get(Calendar.MINUTE);

		int odmikX, odmikT = 11, temp = 1;

		String[] labelaUr = new String[12];

		// Shifts the labels left as the current hour goes on. One x unit is 4 minutes, so at
		// minute 30 this is round(7.5) = 8 x units.
		odmikX = (int) Math.round(minutaTrenutna * 0.25);

		if (uraTrenutna < 10) {
			labelaUr[0] = "0" + String.valueOf(uraTrenutna) + "h";
		} else {
			labelaUr[0] = String.valueOf(uraTrenutna) + "h";
		}

		// Hour labels going back in 2-hour steps, wrapping past midnight
		for (int i = 1; i < 12; i++) {
			// Hours step back by two; -1 and -2 wrap to 23 and 22.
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

		// Labels are 30 x units apart across 360 points, and the oldest hour comes first. At 13:30
		// the label "15h" is at x 22 and "13h" is at x 352.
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

		odmikX = (int) Math.round(minutaTrenutna * 0.25);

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

	/**
	 * Styles the 24-hour speed chart; the Y range follows the highest valid 24-hour peak.
	 */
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

		if(density >= 2.5){
			mRenderer24hs.setPointSize(3);
		} else {
			mRenderer24hs.setPointSize(2.4f);
		}
	}

	/**
	 * The same splitting as the other speed datasets, for the 24-hour series: avg, peak, then
	 * dummy.
	 */
	private XYMultipleSeriesDataset getDataset24h(double[] peakSpeed,
			double[] avgSpeed) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

		XYSeries xy1 = new XYSeries("avg");
		boolean zaporednaNicli = false;
		int indexNicle = 0;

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
	 * Direction variant for 24 hours.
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

	/**
	 * Renderers in dataset order: one blue per avg series, one red per peak series, then a
	 * transparent dummy.
	 */
	private XYMultipleSeriesRenderer getRenderer24h() {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

		renderer.setMargins(new int[] {
				getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_top),
				getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_left),
				getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_bottom),
				getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_right) });

		XYSeriesRenderer r20 = new XYSeriesRenderer();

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

		renderer.setYAxisAlign(Paint.Align.RIGHT, 0);

		return renderer;
	}
	private XYMultipleSeriesDataset mDataset24h;
	private XYMultipleSeriesDataset mDataset24hs;
	private XYMultipleSeriesDataset mDataset24ht;
	private XYMultipleSeriesRenderer mRenderer24ht;
	/**
	 * Each redraw task rebuilds its charts and posts itself again every 500 ms (2500 / 5).
	 */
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
	 * Copies the 24-hour peaks and means and rebuilds the chart.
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
		mChartView24h = ChartFactory.getCubeLineChartView(this, mDataset24h, mRenderer24h, 0.5f);
		mRenderer24h.setSelectableBuffer(100);

		layout.removeAllViews();
		layout.addView(mChartView24h);		
		mChartView24h=null;
	}

	/**
	 * Block averaging as in the other direction charts, with offsetSmerGraf24h as the phase;
	 * blocks outside the array are skipped with continue.
	 */
	void smer24h() {
		Globalni globalni = (Globalni) MainActivity.this.getApplicationContext();
		// 10000 marks a missing direction reading
		int[] smerSredina360 = new int[360];
		for (int iii = 0; iii < smerSredina360.length; iii++) {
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
			for (int iii = 0; iii < smerSredina.length; iii++) {
				if (smerSredina[iii] != 10000) {
					smerPoMeriSavg = povpSmer(smerPoMeriSavg, smerSredina[iii]);
				}
			}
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
	 * x-units, shifted left by round(minute / 4). At 14:45 the shift is 11, so "14h" lands at x
	 * = 349 and the other labels fall 30 units apart before it.
	 */
	void labele24ht(){
		// Twelve labels: index 0 is the current hour, and each later index is two hours earlier.
		String[] x24hLabele = new String[12];
		Calendar cal = Calendar.getInstance();
    	int ura = cal.get(Calendar.HOUR_OF_DAY);
    	cal = Calendar.getInstance();
    	int minuta = cal.get(Calendar.MINUTE);
    	int premik =  (int) Math.round((minuta * (1.0/4)));
    	String nLabel = ura<10? "0" + String.valueOf(ura) : String.valueOf(ura);
    	nLabel += "h";
    	x24hLabele[0] = nLabel;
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
    		mRenderer24ht.addXTextLabel((i*30)+30-premik, x24hLabele[11-i]);
    	}
	}

	/**
	 * Styles the 24-hour temperature chart. The Y maximum is 10% above the highest valid
	 * temperature in °C, converted when °F is chosen: 20 °C gives 22, or 22·1.8 + 32 = 71.6 °F.
	 * Below 1 °C, including an empty series, 10 is used, giving 11 or 51.8 °F.
	 */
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
		mRenderer24ht.setXLabels(0);
		mRenderer24ht.setYLabelsVerticalPadding(getResources().getDimension(R.dimen.graph_y__labels_vertical_padding));
		mRenderer24ht.setXLabelsColor(Color.parseColor("#7b7b7b"));
		mRenderer24ht.setXLabelsAlign(Paint.Align.LEFT);
		mRenderer24ht.setXLabelsPadding(getResources().getDimension(R.dimen.graph_x_labels_padding));
		mRenderer24ht.setXLabelsAngle(-45f);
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
		
		labele24ht();
		mRenderer24ht.setXLabelsAlign(Paint.Align.CENTER);
		mRenderer24ht.setShowCustomTextGrid(true);
		mRenderer24ht.setYLabelsColor(0, Color.parseColor("#7b7b7b"));
		mRenderer24ht.setAxesColor(Color.parseColor("#7b7b7b"));
		// Ten automatic Y labels.
		mRenderer24ht.setYLabels(10);
	}

	/**
	 * Splits the temperature series at gaps like the speed datasets. Temperatures are stored in °C
	 * and converted when T_unit is 1; x is the sample index.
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
				if ((i+1) == sredina.length){
					sredinaSeries.add(xx, 0);
				}
				xx++;
				zadnjaDolga = true;
			} else {
				zadnjaDolga = false;
				switch(T_unit){
				case 0: sredinaSeries.add(i, sredina[i]);break;
				case 1: sredinaSeries.add(i, (sredina[i] * 1.8 + 32));break;
				}
				xx++;
			}
		}
		dataset.addSeries(sredinaSeries);
		XYSeries tmp = new XYSeries("dummy");
		for (int i = 0; i < dummy24ht.length; i++) {
			tmp.add(i, dummy24ht[i]);
		}
		dataset.addSeries(tmp);
		return dataset;
	}

	/**
	 * One light-blue renderer per temperature series plus a transparent one for the dummy,
	 * matching getDataset24ht through stevilo_serij_temp.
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

	/**
	 * Rebuilds the 24-hour temperature chart; stevilo_serij_temp is set back to 1 first, because
	 * getDataset24ht adds to it.
	 */
	void temp24ht() {
		Globalni globalni = (Globalni) MainActivity.this.getApplicationContext();
		float[] sredina = new float[360];
		for (int i = 0; i < sredina.length; i++) {
			sredina[i] = globalni.getTemperature24hAvg(i);
		}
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
	 * Starts all five redraw loops; each draws once now and then posts itself again.
	 */
	void izrisujgrafe() {
		izris10min.run();
		izris1h.run();
		izris6h.run();
		izris24h.run();
		izris24ht.run();
	}

	/**
	 * Removes all five loops; izrisGrafov calls it before refilling Globalni and starts the loops
	 * again afterwards.
	 */
	void nehajrisati() {
		mHandler.removeCallbacks(izris10min);
		mHandler.removeCallbacks(izris1h);
		mHandler.removeCallbacks(izris6h);
		mHandler.removeCallbacks(izris24h);
		mHandler.removeCallbacks(izris24ht);
	}

	/**
	 * Stores the text in Globalni and shows the value rounded to the nearest half degree, split at
	 * the decimal point. "21.3" becomes 42.6, rounded to 43, then 21.5, shown as "21" and ".5";
	 * "-3.2" gives -6, so -3.0.
	 */
	void PrikaziTemp(String temp) {
		Globalni globalni;
		globalni = (Globalni) MainActivity.this.getApplicationContext();
		globalni.setCurrTemp(temp);
		String celiDel;
		String decimalniDel;
		int polovice = Math.round(Float.parseFloat(temp) * 2);
		float zaokrozena = (float) polovice / 2;
		String zaokrozenaText = String.valueOf(zaokrozena);
		if(zaokrozenaText.lastIndexOf(".")> -1){
			celiDel = zaokrozenaText.substring(0, zaokrozenaText.indexOf("."));
			decimalniDel = zaokrozenaText.substring(zaokrozenaText.indexOf("."), zaokrozenaText.length());
		}
		else{
			celiDel = zaokrozenaText.substring(0, zaokrozenaText.indexOf(","));
			decimalniDel = zaokrozenaText.substring(zaokrozenaText.indexOf(","), zaokrozenaText.length());
		}
		TextView tempCela = (TextView) findViewById(R.id.textView4);
		TextView tempDecimalka = (TextView) findViewById(R.id.textView15);
		tempCela.setText(celiDel);
		tempDecimalka.setText(decimalniDel);
	}

	/**
	 * Shows only the first panel, fills its page dot and records it as the current panel;
	 * pokaziGraf2 to pokaziGraf5 do the same for their own panels.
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

    /**
     * Boat speed in m/s and bearing from the last GPS fix; currWindSpeed is the apparent wind
     * speed in m/s from the last speed packet.
     */
    float boatSpeed, boatDirection, currWindSpeed;
    ObjectAnimator animationTWD;

    //GATT client variables
    BluetoothManager btManager;
    /**
     * Low-latency scanning with an empty filter list, so every advertisement in range reaches
     * scanCallback and is filtered by its content there.
     */
    ScanSettings scanSettings = new ScanSettings.Builder()
            .setScanMode( ScanSettings.SCAN_MODE_LOW_LATENCY ).build();
    List<ScanFilter> filters = new ArrayList<ScanFilter>();
    /**
     * True while no direction is known; the needle animations then hide the needles and show the
     * no-data images.
     */
    boolean smerNiPodatka=true;

    public void pokaziGraf3(View v) {
        RelativeLayout graf1 = (RelativeLayout) findViewById(R.id.graf1);
        RelativeLayout graf2 = (RelativeLayout) findViewById(R.id.graf2);
        RelativeLayout graf3 = (RelativeLayout) findViewById(R.id.graf3);
        RelativeLayout graf4 = (RelativeLayout) findViewById(R.id.graf4);
        RelativeLayout graf5 = (RelativeLayout) findViewById(R.id.graf5);
        ImageView pika1 = (ImageView) findViewById(R.id.pika1);
        ImageView pika2 = (ImageView) findViewById(R.id.pika2);
        ImageView pika3 = (ImageView) findViewById(R.id.pika3);
        ImageView pika4 = (ImageView) findViewById(R.id.pika4);
        ImageView pika5 = (ImageView) findViewById(R.id.pika5);
        graf1.setVisibility(View.INVISIBLE);
        graf2.setVisibility(View.INVISIBLE);
        graf3.setVisibility(View.VISIBLE);
        graf4.setVisibility(View.INVISIBLE);
        graf5.setVisibility(View.INVISIBLE);
        pika1.setImageResource(R.drawable.prazna);
        pika2.setImageResource(R.drawable.prazna);
        pika3.setImageResource(R.drawable.polna);
        pika4.setImageResource(R.drawable.prazna);
        pika5.setImageResource(R.drawable.prazna);
        kateriGraf = 2;
    }
    public void pokaziGraf4(View v) {
        RelativeLayout graf1 = (RelativeLayout) findViewById(R.id.graf1);
        RelativeLayout graf2 = (RelativeLayout) findViewById(R.id.graf2);
        RelativeLayout graf3 = (RelativeLayout) findViewById(R.id.graf3);
        RelativeLayout graf4 = (RelativeLayout) findViewById(R.id.graf4);
        RelativeLayout graf5 = (RelativeLayout) findViewById(R.id.graf5);
        ImageView pika1 = (ImageView) findViewById(R.id.pika1);
        ImageView pika2 = (ImageView) findViewById(R.id.pika2);
        ImageView pika3 = (ImageView) findViewById(R.id.pika3);
        ImageView pika4 = (ImageView) findViewById(R.id.pika4);
        ImageView pika5 = (ImageView) findViewById(R.id.pika5);
        graf1.setVisibility(View.INVISIBLE);
        graf2.setVisibility(View.INVISIBLE);
        graf3.setVisibility(View.INVISIBLE);
        graf4.setVisibility(View.VISIBLE);
        graf5.setVisibility(View.INVISIBLE);
        pika1.setImageResource(R.drawable.prazna);
        pika2.setImageResource(R.drawable.prazna);
        pika3.setImageResource(R.drawable.prazna);
        pika4.setImageResource(R.drawable.polna);
        pika5.setImageResource(R.drawable.prazna);
        kateriGraf = 3;
    }
    public void pokaziGraf5(View v) {
        RelativeLayout graf1 = (RelativeLayout) findViewById(R.id.graf1);
        RelativeLayout graf2 = (RelativeLayout) findViewById(R.id.graf2);
        RelativeLayout graf3 = (RelativeLayout) findViewById(R.id.graf3);
        RelativeLayout graf4 = (RelativeLayout) findViewById(R.id.graf4);
        RelativeLayout graf5 = (RelativeLayout) findViewById(R.id.graf5);
        ImageView pika1 = (ImageView) findViewById(R.id.pika1);
        ImageView pika2 = (ImageView) findViewById(R.id.pika2);
        ImageView pika3 = (ImageView) findViewById(R.id.pika3);
        ImageView pika4 = (ImageView) findViewById(R.id.pika4);
        ImageView pika5 = (ImageView) findViewById(R.id.pika5);
        graf1.setVisibility(View.INVISIBLE);
        graf2.setVisibility(View.INVISIBLE);
        graf3.setVisibility(View.INVISIBLE);
        graf4.setVisibility(View.INVISIBLE);
        graf5.setVisibility(View.VISIBLE);
        pika1.setImageResource(R.drawable.prazna);
        pika2.setImageResource(R.drawable.prazna);
        pika3.setImageResource(R.drawable.prazna);
        pika4.setImageResource(R.drawable.prazna);
        pika5.setImageResource(R.drawable.polna);
        kateriGraf = 4;
    }
    /**
     * Unlinks the cloud account stored in the preferences and clears the token and the login
     * flags.
     */
    public static void logOut(Context context){
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        DropboxClient.logOut(preferences);
        MainActivity.ACCESS_TOKEN = null;
        MainActivity.poskusPovezave = false;
        MainActivity.setLoggedIn(false);
    }
    public static void setLoggedIn(boolean loggedIn) {
        mLoggedIn = loggedIn;
    }
    /**
     * The log icon shows local logging, cloud logging with a linked account, cloud logging without
     * one, or logging off; the live icon likewise shows live upload on with or without a linked
     * account, or off.
     */
    void logLivePrikazIkon(){
        ImageView logIkona = (ImageView)findViewById(R.id.imageView7);
        ImageView liveIkona = (ImageView)findViewById(R.id.imageView8);
        if (LogON) {
            if (LogDest == 0) {
                logIkona.setImageResource(R.drawable.log_icon1);
            } else if (LogDest == 1 && DropboxClient.isLinked()) {
                logIkona.setImageResource(R.drawable.dropbox1);
            } else {
                logIkona.setImageResource(R.drawable.dropbox0);
            }
        } else {
            logIkona.setImageResource(R.drawable.log_icon0);
        }
        if (cloudLive && DropboxClient.isLinked()) {
            liveIkona.setImageResource(R.drawable.live_icon1);
        } else if (cloudLive && !DropboxClient.isLinked())
            liveIkona.setImageResource(R.drawable.live_icon0);
        else {
            liveIkona.setImageResource(R.drawable.live_icon_off);
        }
    }
    /**
     * Turns the apparent-wind needle from its current rotation to the newest angle over two
     * seconds, taking the short way through north. With no direction, it hides the needle and
     * shows "-/-".
     */
    void animirajSmer() {
        ImageView kazalec = (ImageView)findViewById(R.id.imageView4);
        ImageView brezPodatka = (ImageView)findViewById(R.id.imageView4a);
        TextView vrednost = (TextView)findViewById(R.id.textView8);
        int smerMacro;
        if (!smerNiPodatka) {
            //animacija veljavnega smera
            kazalec.animate().alpha(100).setDuration(0).start();
            brezPodatka.setVisibility(View.INVISIBLE);

            //animacija smera od junja
            smer_od = kazalec.getRotation();
            if (!rozaMacro) {
                smerMacro = Math.round(smer_od);
                // The shown angle runs from -180 to 180, so a rotation of 270 shows -90.
                vrednost.setText(String.valueOf(smerMacro > 180 ? smerMacro - 360 : smerMacro));
            }
            else {
                if (smer_od > 180) {
                    smerMacro = Math.round(SmerMacro.getNavadnoSmer(smer_od-360));
                } else {
                    smerMacro = Math.round(SmerMacro.getNavadnoSmer(smer_od));
                }
                vrednost.setText(String.valueOf(smerMacro > 180 ? smerMacro - 360 : smerMacro));
            }
            if (windMode == "true")
            {
                // The true angle is worked out from the last apparent angle (smerZaTWD), not from
                // the previous target, which already holds a true angle.
                smer_do = trueWindAngle(boatSpeed, currWindSpeed, (short)smerZaTWD);
                if (smer_do<0) smer_do += 360;
            }
            // These three steps keep the turn short. From 350 to 10, the target becomes 370, a 20°
            // turn. The next time, the rotation starts at 370; a target of 20 becomes 380, and
            // since both are above 359 both drop by 360, to 10 and 20.
            if ((smer_od >= 0) && (smer_od <= 180) && (smer_do >= 181) && (smer_do < 360) && ((smer_od-smer_do) < -180))
                smer_od += 360;
            if ((smer_od >= 181) && (smer_do >= 0) && (smer_do <= 180) && ((smer_od-smer_do) > 180))
                smer_do += 360;
            if ((smer_od > 359) && (smer_do > 359)) {
                smer_od -= 360;
                smer_do -= 360;
            }

            //vzpostavi animacijo
            kazalec.animate().alpha(100).setDuration(0).start();
            brezPodatka.setVisibility(View.INVISIBLE);
            // the previous turn stops, so only one animator moves the needle
            if (animation != null) animation.cancel();
            if (rozaMacro)
                animation = ObjectAnimator.ofFloat(kazalec, "rotation",
                    smer_od, SmerMacro.getMacroSmer(smer_do));
            else
                animation = ObjectAnimator.ofFloat(kazalec, "rotation",
                        smer_od, smer_do);
            if (animation != null) {
                animation.setDuration(2000);
                animation.setRepeatCount(0);
                animation.setInterpolator(new LinearInterpolator());
                animation.start();
            }
        }
        else {
            //Nimamo podatka
            kazalec.animate().alpha(0).setDuration(0).start();
            brezPodatka.setVisibility(View.VISIBLE);
            smerNiPodatka = true;
            smer_od = 0;
            smer_do = 0;
            vrednost.setText("-/-");
        }
    }

    /**
     * Turns the true-wind-direction needle to the heading plus the true wind angle. The heading is
     * the GPS bearing at 1 m/s or more and the compass below that; below 1 m/s the boat speed is
     * taken as 0, so the true angle equals the apparent one.
     */
    void animirajSmerTWD() {
        ImageView kazalecTWD = (ImageView)findViewById(R.id.twd_kazalec);
        ImageView brezPodatkaTWD = (ImageView)findViewById(R.id.twd_kazaleca);
        float compass;
        if (boatSpeed >= 1)
            compass = boatDirection;
        else
            compass = kompas.getDegree();
        if (!smerNiPodatka) {
            //animacija veljavnega smera
            //TWD
            smerCilj = trueWindDirection((short)compass, trueWindAngle((boatSpeed < 1 ? 0 : boatSpeed), currWindSpeed, (short)smerZaTWD));
            // A heading of 90 with a true angle of -45 gives 45; a sum that is still negative is
            // brought into range by adding 360.
            if (smerCilj<0) smerCilj += 360;

            //animacija smera od junja
            smerStart = kazalecTWD.getRotation();
            if ((smerStart >= 0) && (smerStart <= 180) && (smerCilj >= 181) && (smerCilj < 360) && ((smerStart-smerCilj) < -180))
                smerStart += 360;
            if ((smerStart >= 181) && (smerCilj >= 0) && (smerCilj <= 180) && ((smerStart-smerCilj) > 180))
                smerCilj += 360;
            if ((smerStart > 359) && (smerCilj > 359)) {
                smerStart -= 360;
                smerCilj -= 360;
            }

            //vzpostavi animacijo
            kazalecTWD.animate().alpha(100).setDuration(0).start();
            brezPodatkaTWD.setVisibility(View.INVISIBLE);
            if (animationTWD != null) animationTWD.cancel();
            animationTWD = ObjectAnimator.ofFloat(kazalecTWD, "rotation",
                    smerStart, smerCilj);
            animationTWD.setDuration(2000);
            animationTWD.setRepeatCount(0);
            animationTWD.setInterpolator(new LinearInterpolator());
            animationTWD.start();
        }
        else {
            //Nimamo podatka
            kazalecTWD.animate().alpha(0).setDuration(0).start();
            brezPodatkaTWD.setVisibility(View.VISIBLE);
            smerNiPodatka = true;
            smerStart = 0;
            smerCilj = 0;
        }
    }
    /**
     * Asks Google Play services whether the device location settings allow a low-power request;
     * when they can be changed, the system dialog is shown.
     */
    private void displayLocationSettingsRequest(Context context) {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
        // The one-hour and half-hour intervals only describe the request being checked; the GPS
        // updates themselves come from inicializacijaLokacije.
        locationRequest.setInterval(3600000);
        locationRequest.setFastestInterval(1800000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                googleApiClient.disconnect();
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. The client can initialize location
                        // requests here.
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        try {
                            Toast.makeText(MainActivity.this, R.string.textLocAccess, Toast.LENGTH_LONG).show();
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(
                                    MainActivity.this,
                                    REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        break;
                }
            }
        });
    }

    /**
     * Requests coarse location on Android 6.0 and later, and storage write access when logging to
     * local storage is on; from Android 5.0 on, the location settings check runs as well.
     */
    public void androidMdovoljenja() {
        //Potrebna mdovolenja za Android 6.0
        if (Build.VERSION.SDK_INT >= 23) {
            if (this.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_COARSE_LOCATION);
            }
            if (LogON && (LogDest == 0) && (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED)) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }
        if (Build.VERSION.SDK_INT >= 21)
            this.displayLocationSettingsRequest(this);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Scanning starts once the user has turned Bluetooth on; other results are ignored.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            startScanning();
            return;
        }
    }
    /**
     * Only the coarse location result is handled; a refusal shows an explanatory dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_COARSE_LOCATION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    System.out.println("coarse location permission granted");
                } else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Functionality limited");
                    builder.setMessage("Since location access has not been granted, this app will not be able to discover beacons when in the background.");
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }

                    });
                    builder.show();
                }
                return;
            }
        }
    }
    //method to start bluetooth le scanning
    public void startScanning() {
        // Runs on AsyncTask's serial background executor. Missing Bluetooth objects are obtained
        // there, and nothing starts when the device has no adapter or scanner.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                if (btManager==null)
                    btManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                if (null!=btManager&&btAdapter==null)
                    btAdapter = btManager.getAdapter();
                if (null!=btAdapter&&btScanner==null)
                    btScanner = btAdapter.getBluetoothLeScanner();
                if (null!=btScanner) {
                    btScanner.startScan(filters, scanSettings, scanCallback);
                }
            }
        });
    }
    /**
     * Stops scanning on the same background executor; with no scanner it does nothing.
     */
    public void stopScanning() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                if (null!=btScanner) {
                        btScanner.stopScan(scanCallback);
                }
            }
        });
    }
    /**
     * Starts a download, and the order matters. zapriGatt clears histTransHandler, so it must run
     * before searchSensor posts the new timeout. The flags are set before scanning, so the next
     * matching advert opens the connection. The arrays are reset, so any slot without a record
     * stays 10000.
     */
    public void zahtevaZaPrenosZgodovine () {
        histStPaketov = 0;
        zgodovinaZahtevana = true;
        prvaPovezava = true;
        zapriGatt();
        startScanning();
        searchSensor();
        resetGrafov();
    }
	
	/**
	 * Shows the progress dialog and posts the timeout. If the download has not finished within
	 * histMaxTrajanjeProcedure, the dialog closes, the request ends, an alert is chosen from
	 * histStatus and scanning starts again.
	 */
	public void searchSensor(){
		if (loading != null)
			loading.cancel();
		// 0 means no sensor advert seen yet; the scan callback raises it to 1.
		histStatus=0;
		loading=new ProgressDialog(this);
		loading.setTitle(this.getResources().getString(R.string.loading));
		loading.setMessage(this.getResources().getString(R.string.searching4sensors));
		// The back button cannot close the dialog; only Cancel, the timeout or a finished download
		// ends it.
		loading.setCancelable(false);
		loading.setButton("Cancel", new DialogInterface.OnClickListener() {
	        public void onClick(
	        DialogInterface dialog, int which) {
	        	// Clearing every pending callback stops the one-minute timeout from firing after a
	        	// manual cancel, and the request ends, so the next advert opens no connection.
	        	histTransHandler.removeCallbacksAndMessages(null);
	        	zgodovinaZahtevana = false;
	        	stopScanning();
	        	zapriGatt();
	        	startScanning();
	        }
		});
		loading.show();
		histTransHandler.postDelayed(new Runnable() {
			public void run() {
				if (loading!=null)
					runOnUiThread(new Runnable() {
						public void run() {
							loading.cancel();
							zgodovinaZahtevana=false;
						}
					});
				
				// Status 4 means complete; that path has already removed this timeout through
				// zapriGatt.
				switch(histStatus){
				case 0:
					showAlert(getResources().getString(R.string.noNavisSensors));		
					break;
				case 1:
					showAlert(getResources().getString(R.string.noSelectedSensor));
					break;
				case 2:
					showAlert(getResources().getString(R.string.sensorNotReady));
					break;
				case 3:
					showAlert(getResources().getString(R.string.transferERR));
					break;
				}
				zapriGatt();
	        	startScanning();
			}
		}, histMaxTrajanjeProcedure);
	} 
	
	/**
	 * Builds and shows a one-button dialog on the UI thread; the timeout calls this from a handler
	 * callback.
	 */
	private void showAlert(final String msg){
		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder=new AlertDialog.Builder(context);
				builder.setMessage(msg);
				builder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
			          public void onClick(DialogInterface dialog, int id) {
			            dialog.cancel();
			          }
					});
				alert=builder.create();
				alert.show();
			}
		});
	}
	
	/**
	 * Closes and forgets the GATT connection if there is one, and always clears histTransHandler,
	 * which also drops a pending search timeout.
	 */
	private void zapriGatt() {
		if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
            prenosKoncan=true;
		}
		histTransHandler.removeCallbacksAndMessages(null);
	}	
	
	/**
	 * Expands each hex digit, upper or lower case, into four bits; other characters add nothing.
	 * Unlike hex2bin it keeps leading zeros, so "0A" gives "00001010".
	 */
	private static String hexToBin(String s) {
	    String binary = "";
	    for (int i = 0; i < s.length(); i++) {
	        switch (s.charAt(i)) {
	            case '0': 
	                binary += "0000";
	                break;
	            case '1': 
	                binary += "0001";
	                break;       
	            case '2': 
	                binary += "0010";
	                break;
	            case '3': 
	                binary += "0011";
	                break;   
	            case '4': 
	                binary += "0100";
	                break;   
	            case '5': 
	                binary += "0101";
	                break;   
	            case '6': 
	                binary += "0110";
	                break;   
	            case '7': 
	                binary += "0111";
	                break;   
	            case '8': 
	                binary += "1000";
	                break;   
	            case '9': 
	                binary += "1001";
	                break;   
	            case 'A': 
	            case 'a': 
	                binary += "1010";
	                break;   
	            case 'B': 
	            case 'b': 
	                binary += "1011";
	                break;   
	            case 'C': 
	            case 'c': 
	                binary += "1100";
	                break;   
	            case 'D': 
	            case 'd': 
	                binary += "1101";
	                break;   
	            case 'E': 
	            case 'e': 
	                binary += "1110";
	                break;   
	            case 'F': 
	            case 'f': 
	                binary += "1111";
	                break;           
	        }
	    }
	    return binary;
	}	
	
	/**
	 * True only when the 32-character text equals one of allSensorUuids.
	 */
	private static boolean uuidIsSensor(String sensors){
		for (String s:allSensorUuids){
			if (s.equals(sensors)) return true;
		}
		return false;
	}
	
	// values out of the valid range are marked with 10000
	public void ureditevPodatkov(){
		// Any speed outside 0..65 m/s, direction outside 0..359 or temperature outside -30..70 °C
		// is replaced with 10000, so the charts treat it as missing.
		for (int i=0;i<300;i++){
			if (averSp10min[i]<0 || averSp10min[i]>65){
				averSp10min[i]=10000;
			}
			if (peakSp10min[i]<0 || peakSp10min[i]>65){
				peakSp10min[i]=10000;
			}
			if (dir10min[i]<0 || dir10min[i]>359){
				dir10min[i]=10000;
			}
		}
		for (int i=0;i<360;i++){
			if (averSp1h[i]<0 || averSp1h[i]>65){
				averSp1h[i]=10000;
			}
			if (peakSp1h[i]<0 || peakSp1h[i]>65){
				peakSp1h[i]=10000;
			}
			if (averSp6h[i]<0 || averSp6h[i]>65){
				averSp6h[i]=10000;
			}
			if (peakSp6h[i]<0 || peakSp6h[i]>65){
				peakSp6h[i]=10000;
			}
			if (dir1h[i]<0 || dir1h[i]>359){
				dir1h[i]=10000;
			}
			if (dir6h[i]<0 || dir6h[i]>359){
				dir6h[i]=10000;
			}
		}
		for (int i=0;i<720;i++){
			if (averSp48h[i]<0 || averSp48h[i]>65){
				averSp48h[i]=10000;
			}
			if (peakSp48h[i]<0 || peakSp48h[i]>65){
				peakSp48h[i]=10000;
			}
			if (dir48h[i]<0 || dir48h[i]>359){
				dir48h[i]=10000;
			}
			if (temp48h[i]<-30 || temp48h[i]>70){
				temp48h[i]=10000;
			}
		}	
	}
	
	/**
	 * Copies the downloaded data into Globalni and restarts the redraws. The redraw loops are
	 * stopped first, so no chart reads the series while they are refilled. Each add method is
	 * called once per slot in index order from 0 up; index 0 holds the last record received and
	 * the highest index holds the first.
	 */
	public void izrisGrafov(){
		Globalni globalni=((Globalni) getApplicationContext());
		ureditevPodatkov();
		nehajrisati();
		for(int k=0;k<300;k++){
			globalni.addSpeed10minPeak((float)peakSp10min[k]);
			globalni.addDirection10minAvg(dir10min[k]);
		}
		for(int k=0;k<360;k++){
			globalni.addSpeed1hAvg((float)averSp1h[k]);
			globalni.addSpeed1hPeak((float)peakSp1h[k]);
			globalni.addDirection1hAvg(dir1h[k]);
			globalni.addSpeed6hAvg((float)averSp6h[k]);
			globalni.addSpeed6hPeak((float)peakSp6h[k]);
			globalni.addDirection6hAvg(dir6h[k]);
		}
		// only the second half of the 48h data goes to the 24h graphs
		for(int k=360;k<720;k++){
			globalni.addSpeed24hAvg((float)averSp48h[k]);
			globalni.addSpeed24hPeak((float)peakSp48h[k]);
			globalni.addDirection24hAvg(dir48h[k]);
			globalni.addTemperature24hAvg((float)temp48h[k]);
		}
		izrisujgrafe();
	}
	
	/**
	 * Marks every download slot as missing before a new request.
	 */
	public void resetGrafov(){
		for (int k=0;k<300;k++){
			averSp10min[k]=10000;
			peakSp10min[k]=10000;
			dir10min[k]=10000;
		}
		for (int k=0;k<360;k++){
			averSp1h[k]=10000;
			peakSp1h[k]=10000;
			dir1h[k]=10000;
			averSp6h[k]=10000;
			peakSp6h[k]=10000;
			dir6h[k]=10000;
		}
		for (int k=0;k<720;k++){
			averSp48h[k]=10000;
			peakSp48h[k]=10000;
			dir48h[k]=10000;
			temp48h[k]=10000;
		}
	}
	
	/**
	 * Speed correction term in percent: wsFac 30 gives 0, and each step of 1 changes it by 0.5.
	 */
	float popravekHitrosti(byte X){
		return (float) (15-X*0.5);
	}
	
	/**
	 * Temperature correction in degrees: tempFac 6 gives 0, and each step changes it by 0.5 °C.
	 */
	float popravekTemperature(byte X){
		return (float) (3-X*0.5);
	}

	/**
	 * Adds the wind angle to the heading and subtracts 360 once when the sum is above 360, so a
	 * heading of 300 and an angle of 100 give 40.
	 */
	short trueWindDirection(short windIn, short boatDirIn){
		short out;
		int x;
		x=windIn+boatDirIn;
		if(x>360) out=(short) (x-360);
		else out=(short) x;
		return out;
    }
	
	/**
	 * Updates boat speed and bearing from each GPS fix and shows the speed in the boat speed unit;
	 * from 100 upward the value is shown without decimals.
	 */
	private class Mylocationlistener implements LocationListener {
		@Override        
		public void onLocationChanged(Location location) {           
			if (location != null) {  
				TextView tw = (TextView) findViewById(R.id.boatSpeed_text);
				TextView un = (TextView) findViewById(R.id.boat_speed_unit);
				boatSpeed=location.getSpeed();
				boatDirection=location.getBearing();		    	
				
                switch (BSPD_unit) {
			    case 0: // m/s
			    	if(boatSpeed>=100)
			    		tw.setText(String.valueOf(Math.round(boatSpeed)));
			    	else tw.setText(String.format("%.1f",boatSpeed).replace(',', '.'));
			    	un.setText("m/s");
			        break;
			    case 1: // km/h
			    	if(boatSpeed*3.6>=100)
			    		tw.setText(String.valueOf(Math.round(boatSpeed*3.6)));
			    	else tw.setText(String.format("%.1f",boatSpeed*3.6).replace(',', '.'));
			    	un.setText("km/h");
				    break;
			    case 2: // knots
			    	if(boatSpeed*1.94>=100)
			    		tw.setText(String.valueOf(Math.round(boatSpeed*1.94)));
			    	else tw.setText(String.format("%.1f",boatSpeed*1.94).replace(',', '.'));
			    	un.setText("kt");
			    	break;
			    case 3: // mph
			    	if(boatSpeed*2.24>=100)
			    		tw.setText(String.valueOf(Math.round(boatSpeed*2.24)));
			    	else tw.setText(String.format("%.1f",boatSpeed*2.24).replace(',', '.'));
			    	un.setText("mph");
			    	break;
                }
			}
		}          
		/**
		 * When the provider is off or unavailable, the boat speed shows "-/-", while boatSpeed
		 * keeps its last value.
		 */
		@Override        
		public void onProviderDisabled(String provider) {  
			TextView tw = (TextView) findViewById(R.id.boatSpeed_text);
			tw.setText("-/- ");
		}          
		@Override        
		public void onProviderEnabled(String provider) { 
		}    

		@Override        
		public void onStatusChanged(String provider, int status, Bundle extras) {          
			TextView tw = (TextView) findViewById(R.id.boatSpeed_text);
			switch (status) {
			case LocationProvider.OUT_OF_SERVICE:
				tw.setText("-/- ");
				break;
			case LocationProvider.TEMPORARILY_UNAVAILABLE:
				tw.setText("-/- ");
				break;
			}
		}
	}  
	
	/**
	 * Downloads the version text in the background and compares it on the UI thread with the
	 * values built into the app.
	 */
	private class CheckUpdatesJob extends AsyncTask<String, Void, String> {
		  protected String doInBackground(String... params) { 
			// Cleared at the start, so text from an earlier check is not reused.
			versionDataFromServer="";
			  try {
				    URL url = new URL("http://updates.example/apps/windyMarineVersion.txt");
					try (BufferedReader in=new BufferedReader(new InputStreamReader(url.openStream()))) {
					String line;
					while ((line=in.readLine())!=null) 
						versionDataFromServer+=line;
					}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		 return "ok";
		  }
		  protected void onPostExecute(String result) {
			  // An empty result means nothing was read; read errors are only printed.
			  if(versionDataFromServer.length()>0){
				  int codeStart=versionDataFromServer.indexOf("versionCode");
				  int codeEnd=versionDataFromServer.indexOf(";versionName");
				  int nameStart=versionDataFromServer.indexOf("versionName");
				  int nameEnd=versionDataFromServer.indexOf(";What");
				  int whatStart=versionDataFromServer.indexOf("What");
				  // Expects the markers "versionCode", ";versionName", "versionName", ";What" and
				  // "What". Both field names are 11 characters long, so each value starts 11
				  // characters after its marker. Missing markers or a non-numeric code show the
				  // no-data dialog.
				  if (codeStart<0 || codeEnd<codeStart+11 || nameStart<0 || nameEnd<nameStart+11 || whatStart<0){
					  NoDataFromServer();
					  return;
				  }
				  String serverVersionCode=versionDataFromServer.substring(codeStart+11,codeEnd);
				  int serverVersionCINT;
				  try {
					  serverVersionCINT= Integer.parseInt(serverVersionCode);
				  } catch (NumberFormatException e) {
					  NoDataFromServer();
					  return;
				  }
				  String serverVersionName=versionDataFromServer.substring(nameStart+11,nameEnd);
				  int versionCodeINT=11;
				  String versionName="1.2.0";
				  // Matching code and name mean the app is up to date; anything else is reported
				  // as an available update, with the server's description.
				  if (versionCodeINT==serverVersionCINT && versionName.equals(serverVersionName)){
					  appUpToDate();
				  }
				  else{
					  String updateExplanation="";
					  updateExplanation+="Version installed: "+versionName+"\r\n";
					  updateExplanation+="Version available: "+serverVersionName+"\r\n\r\n";
					  // Everything from "What" on is the description, and ":::" marks a line break
					  // in it.
					  updateExplanation+=versionDataFromServer.substring(whatStart).replace(":::","\r\n"); 
					  updateAvailable(updateExplanation);
				  }
			  } else NoDataFromServer();
		  }
	}
}
