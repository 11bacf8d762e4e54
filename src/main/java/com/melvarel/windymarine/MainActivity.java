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

/**
 * Main screen. Holds the shared state, the Bluetooth and timing fields, and the
 * periodic tasks that refresh readings, logging and the direction animations.
 */
public class MainActivity extends Activity {

    private static final int MINIMUM_DISTANCE = 0;
    private static final int MINIMUM_TIME = 0;
    public static final int MY_PERMISSION_ACCESS_COARSE_LOCATION = 11;
    public static final int MY_PERMISSION_ACCESS_FINE_LOCATION = 12;

    BluetoothAdapter btAdapter;
    BluetoothLeScanner btScanner;
    private static final int REQUEST_ENABLE_BT = 123;
    public static final int PERMISSION_REQUEST_COARSE_LOCATION = 123;

    public static final String PREFS_NAME = "UporabniskeNastavitve"; // globalne nastavitve uporabnika

    /**
     * These sensor ids are written without hyphens, unlike the UUID constants below.
     */
    private static final String[] allSensorUuids = {"1D136AFBCD7A4A4EBAE0D0BFC7FBCE06","1D136AFBCD7A4A4EBAE0D0BFC7FBCE07","1D136AFBCD7A4A4EBAE0D0BFC7FBCE08"};
    private static final UUID serviceUuid = UUID.fromString("1D136AFB-CD7A-4A4E-BAE0-D0BFC7FBCE11");

    private static final UUID characteristicUuid1 = UUID.fromString("e7add780-b042-4876-aae1-112855353cd1");
    private static final UUID characteristicUuid2 = UUID.fromString("e7add780-b042-4876-aae1-112855353cd2");
    private static final UUID characteristicUuid3 = UUID.fromString("e7add780-b042-4876-aae1-112855353cd3");
    /**
     * 0x2902 is the standard Bluetooth Client Characteristic Configuration descriptor, which is
     * written to switch notifications on for a characteristic.
     */
    private static final UUID descriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final UUID HistServiceUuid = UUID.fromString("1D136AFB-CD7A-4A4E-BAE0-D0BFC7FBCE01");
    private static final UUID HistCharacteristicUuid = UUID.fromString("e7add780-b042-4876-aae1-112855353cc1");
    /**
     * Same standard descriptor as descriptorUuid, kept separately for the history service.
     */
    private static final UUID HistDescriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Time limit for the history transfer in milliseconds, so 60000 is one minute.
     */
    private static final long histMaxTrajanjeProcedure = 60000; //v ms!

    // GLOBALNE SPREMENLJIVKE ZA LOGIRANJE HITROSTI --------------------------------------------------------------------
    static public Logging logging;

    private static MediaPlayer alarm_sound = null;

    private static HexBin converter = new HexBin();

    public static double[] averSpeedLogBuff = new double[300];
    public static double[] peakSpeedLogBuff = new double[300];
    public static double[] tempLogBuff = new double[300];
    static int[] dirLogBuff = new int[300];

    //--------------------------------------------------------------------------------------------------------


    private static BluetoothGatt bluetoothGatt;

    public static String ACCESS_TOKEN;
    public static boolean mLoggedIn;

    public static boolean poskusPovezave;

    BluetoothManager btManager;

    public static boolean WS_lowbatt = false;
    public static boolean WD_lowbatt = false;
    private static int WSstPaketov = 0;
    private static int WDstPaketov = 0;
    private static int TEMPstPaketov = 0;

    public static final int REQUEST_CHECK_SETTINGS = 199;

    boolean gattVzpostavljen; //ko je GATT povezava vzpostavljena

    boolean prvaPovezava;

    boolean stara_vrsta_senzorja;

    boolean zgodovinaZahtevana;

    private boolean ActIsRunning;
    private boolean AlarmON;
    private short AlarmV;
    private byte Avg_int;
    private byte BSPD_unit;
    private boolean DispAutoOff;
    private byte LogDest;
    private boolean LogON;
    private byte SP_unit;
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

    float boatDirection, boatSpeed, currWindSpeed;

    PowerManager.WakeLock wakeLock;

    PowerManager powerManager;

    short staraWSadresa;
    short staraWDadresa;

    ProgressDialog loading;

    AlertDialog alert;

    ObjectAnimator animation, animationTWD;

    Kompas kompas;

    private String podatki;

    private Handler mHandler, histTransHandler;

    ScanSettings scanSettings =  new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();

    List<ScanFilter> filters = new ArrayList<>();

    private int histStatus, histStPaketov;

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

    private XYMultipleSeriesRenderer mRenderer1, mRenderer6h, mRenderer1h, mRenderer24h, mRenderer6hs, mRenderer1hs, mRenderer24hs, mRenderer2, mRenderer24ht;
    private XYMultipleSeriesDataset mDataset1,mDataset2, mDataset6h, mDataset1h, mDataset24h, mDataset6hs, mDataset1hs, mDataset24hs, mDataset24ht;

    boolean smerNiPodatka = true, speedNiDosega = true, dirNiDosega = true;
    int offsetSmerGraf10min = -1, offsetSmerGraf1h = -1, offsetSmerGraf6h = -1, offsetSmerGraf24h = -1;

    float[] speed10minBufferPeaks = new float[300];
    float[] speed10minBufferAvgs = new float[300];
    private static double[] averSp10min = new double[300];
    private static double[] peakSp10min = new double[300];
    private static int[] dir10min = new int[300];

    int[] direction10minBufferAvgs = new int[300];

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

    int[] dirBuffer2s = new int[10];
    int[] dirBuffer10s = new int[100];

    float[] speedAver1minBuffer = new float[6];
    float[] speedPeak1minBuffer = new float[6];

    int stevec10minBufferDirection, stevec10minBufferSpeed;
    int stevecDirBuffer10s, stevecDirBuffer2s;

    private byte kateriGraf;

    private float live_meritev;
    private float zadnja_meritev;

    float speed10sPeak, speed2sPeak;
    int stevecDirection2s, stevecDirection10s;

    int stevecSpeed10s, stevecSpeed2s;

    float hitrost_popravek = 0;
    float temp_popravek = 0;
    int smer_popravek = 0;
    double vsotaTemp2s;
    int stevecTemp2s;

    float smer_od = 0;
    float smer_do = 0;
    float smerZaTWD = 0;

    float max = 0;
    float avg = 0;
    int stevec_hitrost = 0;
    int stevec_smer = 0;
    int stevec_prejetih_za_graf = 0;
    int stevec_prejetih_za_graf_combi = 0;
    float vsota_hitrosti_za_graf = 0;
    float max_za_graf = 0;

    int stevec_prejetih_za_graf_3min = 0;
    float vsota_hitrosti_za_graf_3min = 0;
    float max_za_graf_3min = 0;
    float vsota_temperatur = 0;
    int stevec_3_temperatur = 0;
    float vsota_3_temperatur = 0;
    float vsota_temperatur_combi = 0;
    Float temp_C, temp_F;
    String temp_String_C = "";
    String temp_String_F = "";
    int stevilo_meritev_za_avg = 0;
    float[] meritve_za_avg = new float[600];
    float[] live_data = new float[300];
    float[] average = new float[300];
    float[] izris_povp = new float[300];
    float[] dummy  = new float[300];
    float max_za_live = 0;
    float[] dummy10min  = new float[300];
    float[] dummy1h  = new float[360];
    float[] dummy6h = new float[360];
    float[] dummy24h = new float[360];
    float[] dummy24ht = new float[360];

    boolean hitrost_prisotna = false;
    boolean smer_prisotna = false;
    boolean alarm_aktiviran = false;

    float vsotaSpeed2sAvg;
    int vsotaDirection2sAvg;
    int vsotaDirection10sAvg;
    float vsotaSpeed10sAvg;
    float vsotaTemp4minAvg;
    int stevecTemp4min;
    boolean prvaT = true;

    boolean zavrnemBT = false;

    /**
     * All three intervals are in milliseconds: 20 s for the status check, 1 min and 3 min for the
     * chart aggregates.
     */
    private int mInterval = 20000; // 20 sec
    private int minuta = 60000;
    private int tri_minute = 180000;

    private int stevilo_serij_peak = 1;
    private int stevilo_serij_avg = 1;
    private int stevilo_serij_temp = 1;

    String versionDataFromServer = "";

    String windMode = "app";

    /**
     * Watchdog run every mInterval. The speed and direction counters count packets received since
     * the previous run. Zero means the sensor went silent, so the display is blanked and 10000 is
     * stored in place of a reading. Otherwise the counter is reset for the next window.
     */
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {

            Globalni globalni = (Globalni) getApplicationContext();
            final TextView speedView = (TextView) findViewById(R.id.textView1);
            final TextView speedPeak = (TextView) findViewById(R.id.textView2);
            final TextView SMER = (TextView) findViewById(R.id.orientir);
            final TextView PovpHitrost = (TextView) findViewById(R.id.textView11);
            final TextView tempView = (TextView) findViewById(R.id.textView4);
            TextView tempViewDeg = (TextView) findViewById(R.id.textView15);
            final TextView PovpTemp = (TextView) findViewById(R.id.textView5);
            TextView PovpSmer = (TextView) findViewById(R.id.textView8);

            if (stevec_hitrost < 1){
                speedNiDosega = true;
                globalni.setCurrHitrost(10000);
                globalni.setCurrTemp("");
                live_meritev = 10000;
                speedPeak.setText("");
                PovpHitrost.setText("-/-");
                PovpTemp.setText("-/-");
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
                // The shared signal icon is cleared only when direction is also missing, so one
                // live sensor keeps it lit.
                if (!smer_prisotna){
                    signalView.setImageResource(R.drawable.signal0);
                }
                hitrost_prisotna = false;
                WS_lowbatt = false;
                speedView.clearAnimation();
                speedPeak.clearAnimation();
                speedView.setTextColor(Color.parseColor("#148fc5"));
                speedPeak.setTextColor(Color.parseColor("#148fc5"));
                // Silencing the alarm here stops it from sounding on stale speed once the sensor
                // stops reporting. alarm_sound may still be null, hence the check.
                alarm_aktiviran = false;
                if (alarm_sound != null) {
                    alarm_sound.pause();
                }

            } else {
                stevec_hitrost = 0;
                hitrost_prisotna = true;
            }

            if (stevec_smer < 1){
                dirNiDosega = true;
                PovpSmer.setText("-/-");
                smerNiPodatka = true;
                smer_do = 0;
                smer_od = 0;
                globalni.setCurrSmer(10000);
                ImageView kazalec = (ImageView) findViewById(R.id.imageView4);
                // A zero-length rotation from 0 to 0 with fill-after snaps the needle back to
                // north and holds it there.
                RotateAnimation anim = new RotateAnimation(0f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setDuration(0);
                anim.setFillAfter(true);
                kazalec.startAnimation(anim);

                ImageView twdKazalec = (ImageView) findViewById(R.id.twd_kazalec);
                RotateAnimation anim1 = new RotateAnimation(0f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                anim1.setDuration(0);
                anim1.setFillAfter(true);
                twdKazalec.startAnimation(anim);
                smer_prisotna = false;
                WD_lowbatt = false;

            } else {
                stevec_smer = 0;
                smer_prisotna = true;
            }

            // Both low-battery flags are cleared above when their sensor goes silent. The icon
            // therefore resets only when neither present sensor reports low battery.
            if (!WS_lowbatt && !WD_lowbatt) {
                ImageView twLowBatIV = (ImageView) findViewById(R.id.imageView5);
                twLowBatIV.setImageResource(R.drawable.lowbat0);
            }
            // Reposts itself, so the check keeps repeating every mInterval until the callbacks are
            // removed from mHandler.
            mHandler.postDelayed(mStatusChecker, mInterval); //Preverja za manjkajoče smeri/hitrosti
        }
    };

    /**
     * Once a minute, pushes that minute's average and peak speed to the charts, or 10000 when no
     * speed packet arrived.
     */
    Runnable vsakoMinuto = new Runnable() {
        @Override
        public void run() {

            Globalni globalni = (Globalni) getApplicationContext();

            // The average is computed before the count is checked. With a zero count the float
            // division does not throw, and that result is not used. Rounding keeps one decimal:
            // sum 123.4 over 10 packets gives 12.34, which becomes 12.3.
            float povprecje = (Math.round(vsota_hitrosti_za_graf / stevec_prejetih_za_graf * 10))/(float)10;
            if (stevec_prejetih_za_graf < 1){
                globalni.dodajAVG(10000);
                globalni.dodajMAX(10000);
            } else {
                globalni.dodajAVG(povprecje);
                globalni.dodajMAX(max_za_graf);

                // Only for the non-combi sensor type: each minute's mean temperature is folded
                // into the 3-minute sum, which vsake3Minute averages.
                if (!vrsta_senzorja) {
                    vsota_3_temperatur = vsota_3_temperatur + vsota_temperatur / stevec_prejetih_za_graf;
                    stevec_3_temperatur++;
                    // On the first reading, one temperature point is pushed right away so the
                    // temperature chart does not wait for the first 3-minute tick.
                    if (prvaT) {
                        globalni.dodajTEMP3(vsota_temperatur / stevec_prejetih_za_graf);
                        prvaT = false;
                    }
                    vsota_temperatur = 0;
                }
            }

            // The minute accumulators are cleared on every run, including empty minutes, so each
            // chart point covers exactly one minute.
            stevec_prejetih_za_graf = 0;
            vsota_hitrosti_za_graf = 0;
            max_za_graf = 0;

            mHandler.postDelayed(vsakoMinuto, minuta);
        }
    };

    /**
     * Runs once per second. live_meritev is appended even when it holds the 10000 no-speed value,
     * which keeps the live buffers in step with time.
     */
    Runnable vsakoSekundo =  new Runnable() {
        @Override
        public void run() {
            live_dodaj(live_meritev);
            average_dodaj(live_meritev);
            logLivePrikazIkon();
            // Per-second logging runs only when local logging or live cloud upload is on.
            if (LogON || cloudLive) {
                logging.vsakoSekundo(MainActivity.this);
            }
            animirajSmer();
            animirajSmerTWD();

            mHandler.postDelayed(vsakoSekundo, 1000);
        }
    };

    /**
     * Every three minutes, pushes the 3-minute speed aggregates and one temperature point.
     */
    Runnable vsake3Minute = new Runnable() {
        @Override
        public void run() {
            Globalni globalni = (Globalni) getApplicationContext();

            // The non-combi type averages the per-minute means collected by vsakoMinuto. The combi
            // type averages its own per-packet sums directly.
            if (!vrsta_senzorja) {

                if (stevec_3_temperatur < 1){
                    globalni.dodajTEMP3(10000);
                } else {
                    globalni.dodajTEMP3((Math.round((vsota_3_temperatur/ stevec_3_temperatur)*10))/(float)10);
                }
            } else {
                vsota_3_temperatur = vsota_3_temperatur + vsota_temperatur_combi/stevec_prejetih_za_graf_combi;
                if (prvaT) {
                    globalni.dodajTEMP3(vsota_temperatur_combi/stevec_prejetih_za_graf_combi);
                    prvaT = false;
                }

                if (stevec_prejetih_za_graf_combi < 1){
                    globalni.dodajTEMP3(10000);
                } else {
                    globalni.dodajTEMP3((Math.round((vsota_temperatur_combi/stevec_prejetih_za_graf_combi)*10))/(float)10);
                }
                vsota_temperatur_combi = 0;
                stevec_prejetih_za_graf_combi = 0;

            }
            // Both sensor types clear the 3-minute temperature sum here, whichever branch filled
            // it.
            stevec_3_temperatur = 0;
            vsota_3_temperatur = 0;

            // Same one-decimal rounding as the per-minute average, over the 3-minute window.
            float povprecje = (Math.round(vsota_hitrosti_za_graf_3min / stevec_prejetih_za_graf_3min * 10))/(float)10;
            if (stevec_prejetih_za_graf_3min < 1){
                globalni.dodajAVG12(10000);
                globalni.dodajMAX12(10000);
            } else {
                globalni.dodajAVG12(povprecje);
                globalni.dodajMAX12(max_za_graf_3min);
            }

            // Cleared after each push so the next 3-minute point starts from zero.
            stevec_prejetih_za_graf_3min = 0;
            vsota_hitrosti_za_graf_3min = 0;
            max_za_graf_3min = 0;


            mHandler.postDelayed(vsake3Minute, tri_minute);
        }
    };





}
