package com.melvarel.windymarine;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Criteria;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dropbox.core.v2.users.FullAccount;

public class MainActivity extends Activity {


    public static String ACCESS_TOKEN;
    /**
     * Static, so the same player is shared by every instance of this activity.
     */
    private static MediaPlayer alarm_sound;
    ObjectAnimator animation;
    BluetoothAdapter btAdapter;
    BluetoothManager btManager;
    BluetoothLeScanner btScanner;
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
    private short WS_add;
    private boolean cloudLive;
    private byte dir_range;
    private byte kateriGraf;
    private boolean rozaMacro;
    boolean smerNiPodatka = true;
    private byte tempFac;
    private boolean vrsta_senzorja;
    private short wdFac;
    private byte wsFac;
    private float live_meritev;
    String temp_String_C = "";
    String temp_String_F = "";
    private LocationListener locationListener;
    private LocationManager locationManager;
    private String providerName;
    float hitrost_popravek = 0;
    float temp_popravek = 0;
    int smer_popravek = 0;
    float smer_od = 0;
    float smer_do = 0;
    float max = 0;
    float avg = 0;
    float vsota_hitrosti_za_graf = 0;
    int stevec_prejetih_za_graf_3min = 0;
    int stevec_prejetih_za_graf = 0;
    float vsota_temperatur = 0;
    int stevec_prejetih_za_graf_combi = 0;
    float vsota_temperatur_combi = 0;
    int stevilo_meritev_za_avg = 0;
    float[] meritve_za_avg = new float[300*2];
    private float zadnja_meritev;
    float[] live_data = new float[300];
    float[] average = new float[300];
    float[] izris_povp = new float[300];
    float max_za_live = 0;
    boolean alarm_aktiviran = false;
    boolean prvaT = true;
    String windMode = "app";
    boolean stara_vrsta_senzorja;
    float currWindSpeed;
    short staraWDadresa;
    short staraWSadresa;

    Float temp_F;
    Float temp_C;



    /*
     * Prikaz najvisje in povprecne hitrosti vetra v izbranih enotah ter enote hitrosti plovila
     * */
    void prikaziWindSpeedPeak() {
        TextView tv1 = findViewById(R.id.textView9);
        TextView tv11 = findViewById(R.id.peak_speed_decimalka);
        TextView tv2 = findViewById(R.id.textView3);
        TextView tvb = findViewById(R.id.boat_speed_unit);
        TextView tv222 = findViewById(R.id.textView5);


        // Only SP_unit values 0 to 3 are handled. Any other value leaves the peak, average and
        // unit views unchanged.
        switch (SP_unit) {
            case 0:
                // At 100 or more only the rounded whole number is shown and the decimal view is
                // cleared. In that case the average view keeps whatever text it had before.
                if (max >= 100) {
                    tv1.setText(String.valueOf(Math.round(max)));
                    tv11.setText("");
                } else {
                    // The value is split at the decimal point into a whole part and a ".d" part.
                    // For example, a max of 7.46 formats to "7.5", so tv1 shows "7" and tv11 shows
                    // ".5". The comma is replaced first because the default locale may format with
                    // a decimal comma, and then indexOf(".") would return -1.
                    tv1.setText(String.format("%.1f", max).replace(',', '.').
                            substring(0,
                                    String.format("%.1f", max).
                                            replace(',', '.').indexOf(".")));
                    tv11.setText((String.format("%.1f", max).
                            replace(',', '.').substring(
                            String.format("%.1f", max).
                                    replace(',', '.').indexOf("."))));
                    tv222.setText((String.format("%.1f", avg).replace(',', '.')));
                }
                tv2.setText("m/s");
                break;
            case 1:
                // max and avg are kept in m/s and converted here: 3.6 for km/h, 1.94 for kt, 2.24
                // for mph. For example, 10 m/s shows as 36.0, 19.4 or 22.4. The 100 threshold
                // applies to the converted value, so 28 m/s shows as "101" km/h with no decimal.
                if (max * 3.6 >= 100) {
                    tv1.setText(String.valueOf(Math.round(max * 3.6)));
                    tv11.setText("");
                } else {
                    tv1.setText(String.format("%.1f", (max * 3.6)).replace(',', '.').
                            substring(0,
                                    String.format("%.1f", (max * 3.6)).replace(',', '.').indexOf(".")));
                    tv11.setText((String.format("%.1f", (max * 3.6)).
                            replace(',', '.').substring(
                            String.format("%.1f", (max * 3.6)).
                                    replace(',', '.').indexOf("."))));
                    tv222.setText((String.format("%.1f", (avg * 3.6)).replace(',', '.')));

                }
                tv2.setText("km/h");
                break;
            case 2:
                if (max * 1.94 >= 100) {
                    tv1.setText(String.valueOf(Math.round(max * 1.94)));
                    tv11.setText("");
                } else {
                    tv1.setText(String.format("%.1f", (max * 1.94)).replace(',', '.').
                            substring(0,
                                    String.format("%.1f", (max * 1.94)).replace(',', '.').indexOf(".")));
                    tv11.setText((String.format("%.1f", (max * 1.94)).
                            replace(',', '.').substring(
                            String.format("%.1f", (max * 1.94)).
                                    replace(',', '.').indexOf("."))));
                    tv222.setText((String.format("%.1f", (avg * 1.94)).replace(',', '.')));

                }
                tv2.setText("kt");
                break;
            case 3:
                if (max * 2.24 >= 100) {
                    tv1.setText(String.valueOf(Math.round(max * 2.24)));
                    tv11.setText("");
                } else {
                    tv1.setText(String.format("%.1f", (max * 2.24)).replace(',', '.').
                            substring(0,
                                    String.format("%.1f", (max * 2.24)).replace(',', '.').indexOf(".")));
                    tv11.setText((String.format("%.1f", (max * 2.24)).
                            replace(',', '.').substring(
                            String.format("%.1f", (max * 2.24)).
                                    replace(',', '.').indexOf("."))));
                    tv222.setText((String.format("%.1f", (avg * 2.24)).replace(',', '.')));
                }
                tv2.setText("mph");
                break;
        }


        // BSPD_unit changes only the boat-speed unit label. Values outside 0 to 3 leave it
        // unchanged.
        switch (BSPD_unit) {
            case 0:
                tvb.setText("m/s");
                break;
            case 1:
                tvb.setText("km/h");
                break;
            case 2:
                tvb.setText("kt");
                break;
            case 3:
                tvb.setText("mph");
                break;

        }
    }


    protected void getUserAccount() {
        // No Dropbox request is made without a stored token.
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
     * Returns null when "access-token" has not been stored.
     */
    private String retrieveAccessToken() {
        SharedPreferences prefs = getSharedPreferences("UporabniskeNastavitve", 0);
        String temp2 = prefs.getString("access-token", null);
        if (temp2 == null) {
            return null;
        } else {
            return temp2;
        }
    }

    /**
     * Runs its body only once, because locationManager stays set afterwards. Both location
     * permissions must be granted before updates are requested. Otherwise each missing permission
     * is requested separately, with codes 11 and 12.
     */
    void inicializacijaLokacije() {
        if (locationManager == null) {

            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            locationListener = new Mylocationlistener();
            Criteria criteria = new Criteria();
            providerName = locationManager.getBestProvider(criteria, true);

            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                // With no enabled provider the location settings screen is opened. GPS updates are
                // still requested, with 0 ms and 0 m, so every fix is delivered.
                if (providerName == null || providerName.equals("")) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0F, locationListener);
            } else {
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, 11);
                }
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 12);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (btManager == null) {
            btManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        }
        if (btAdapter == null) {
            btAdapter = btManager.getAdapter();
        }
        // getBluetoothLeScanner can return null while Bluetooth is off. In that case no scan
        // starts during this resume.
        if (btScanner == null && btAdapter != null) {
            btScanner = btAdapter.getBluetoothLeScanner();
        }
        if (btAdapter != null && !btAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Request code 123 identifies the Bluetooth-enable result.
            startActivityForResult(enableBtIntent, 123);
        }
        if (btScanner != null) {
            startScanning();
        }
        androidMdovoljenja();

        currWindSpeed = 0.0f;
        SharedPreferences UporabniskeNastavitve = getSharedPreferences("UporabniskeNastavitve", 0); // MODE_PRIVATE

        @SuppressLint("CutPasteId") Button app_true = findViewById(R.id.btn2);
        TextView txt_awa = findViewById(R.id.textView13);
        TextView txt_aws = findViewById(R.id.textView35);
        // The "True" flag chooses true-wind labels (TWA/TWS) over apparent ones (AWA/AWS) and sets
        // windMode to match.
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
        // Stored ints are narrowed to short or byte, so values outside those ranges wrap. Defaults
        // apply when a key is absent, for example wsFac 30 and tempFac 6.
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
        wsFac = (byte) UporabniskeNastavitve.getInt("wsFac", 30); // Faktor popravka hitrosti
        wdFac = (short) UporabniskeNastavitve.getInt("wdFac", 0); // Faktor popravka smeri vetra
        tempFac = (byte) UporabniskeNastavitve.getInt("tempFac", 6); // Faktor popravka temperature

        // The token is reread on every resume, so a newly stored one is picked up.
        ACCESS_TOKEN = retrieveAccessToken();
        getUserAccount();

        ActIsRunning = true;
        inicializacijaLokacije();

        TextView about = findViewById(R.id.textView5);
        final ImageView alarm = findViewById(R.id.imageView2); // ikona alarma - aktivna ali pasivna
        TextView alarm_txt1 = findViewById(R.id.textView1);
        TextView alarm_txt2 = findViewById(R.id.textView2);
        TextView tmp_unit = findViewById(R.id.textView6);
        TextView temp_int = findViewById(R.id.textView4);
        TextView temp_dec = findViewById(R.id.textView15);

        // If there is a reading in the selected unit, it is shown directly. Otherwise the other
        // unit's value is converted, for example 20.0 °C gives 68.0 °F. A string of length 1 or
        // less counts as no reading. The fallback unboxes temp_F or temp_C, so it assumes they are
        // set whenever the matching string holds a reading.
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

        // This keeps the flashing going across a resume only for an alarm that was already active.
        // It also requires the speed address and sensor type to be unchanged and the last reading
        // to still be at or above AlarmV.
        if (AlarmON && ActIsRunning && alarm_aktiviran && (staraWSadresa == WS_add) && (stara_vrsta_senzorja == vrsta_senzorja)) {
            if (zadnja_meritev >= (AlarmV)) {
                alarm_txt1.setTextColor(Color.parseColor("#e91414"));
                alarm_txt2.setTextColor(Color.parseColor("#e91414"));
                // Fades from invisible to visible over 400 ms after a 150 ms offset, then
                // reverses, repeating indefinitely.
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

        // The alarm is cleared when it is switched off, the last reading is below AlarmV, or the
        // sensor has changed. The sound is paused only if the alarm had been active.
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

        // This runs after the alarm checks, which still compare against the old address and sensor
        // type. It resets every speed buffer and counter only when the speed address or sensor
        // type has changed since the last resume.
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

            // live_data and average are refilled with 10000, while izris_povp and meritve_za_avg
            // are zeroed.
            for (int i = 0; i < live_data.length; i++) {
                live_data[i] = 10000;
                izris_povp[i]=0;
                average[i] = 10000;
            }
            for (int i = 0; i < meritve_za_avg.length; i++) {
                meritve_za_avg[i] = 0;}
            live_meritev = 10000;
        }

        if (staraWDadresa != WD_add || stara_vrsta_senzorja != vrsta_senzorja) {
            resetirajVseZaGrafeSmer();
            resetirajVseZaLog();
            staraWDadresa = WD_add;
            ((Globalni) getApplicationContext()).reset_smer();
        }


        // Updated only after both the speed and direction checks. Moving it earlier would stop the
        // direction reset from seeing a sensor-type change.
        stara_vrsta_senzorja = vrsta_senzorja;

        // With a direction address below 1 and vrsta_senzorja false, direction is shown as "-/-"
        // and its range is cleared.
        if (WD_add < 1 && !vrsta_senzorja) {
            TextView temp = findViewById(R.id.textView8);
            temp.setText("-/-");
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

        // When DispAutoOff is true the screen is kept on, and when it is false the flag is
        // cleared.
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

        izracunAVG();
        prikaziWindSpeedPeak();

        // about and tv222 both point to R.id.textView5. This check must come after
        // prikaziWindSpeedPeak so that "-/-" replaces the average when there are no samples.
        if (stevilo_meritev_za_avg < 1) {
            about.setText("-/-");
        }

        // The speed correction becomes a multiplier, so a popravekHitrosti result of 5 gives 1.05.
        // The temperature correction is scaled by 10.
        hitrost_popravek = ((popravekHitrosti(wsFac)) / 100.0F) + 1;
        smer_popravek = wdFac;
        temp_popravek = (float) (popravekTemperature(tempFac)) * 10;

        /* Prikaz zadnjega gledanega grafa */

        kateriGraf = ((Globalni) getApplicationContext()).getKateriFullScreen();

        // Reopens the last graph shown full screen. Only values 0 to 4 select a graph, and null
        // stands in for the clicked View.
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

}
