package com.melvarel.windymarine;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity{
    private boolean LogON;
    private boolean cloudLive;
    private byte LogDest;
    private boolean rozaMacro;
    public static boolean mLoggedIn;
    public static String ACCESS_TOKEN;
    public static boolean poskusPovezave;

    /**
     * Boat speed below 1 is treated as stationary by the true wind calculations.
     */
    float boatSpeed, boatDirection, currWindSpeed;
    ObjectAnimator animation;
    ObjectAnimator animationTWD;

    //GATT client variables
    BluetoothManager btManager;
    BluetoothAdapter btAdapter;
    BluetoothLeScanner btScanner;
    ScanSettings scanSettings = new ScanSettings.Builder()
            .setScanMode( ScanSettings.SCAN_MODE_LOW_LATENCY ).build();
    List<ScanFilter> filters = new ArrayList<ScanFilter>();
    boolean prvaPovezava, zgodovinaZahtevana;
    private int histStPaketov;
    /**
     * Starts true so the pointers show the no-data state until the first reading.
     */
    boolean smerNiPodatka=true;
    float smer_od = 0, smer_do = 0, smerZaTWD = 0;
    String windMode = "app";
    private byte kateriGraf;
    float smerStart=0, smerCilj=0;

    Kompas kompas;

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
        // kateriGraf is zero-based: the third graph is 2.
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
        // Fourth graph is index 3.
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
        // Fifth graph is index 4.
        kateriGraf = 4;
    }
    public static void logOut(Context context){
        // Uses the same preferences file name as the rest of the app, so the stored Dropbox login
        // is cleared. The token and the connection-attempt flag are then reset.
        SharedPreferences preferences = context.getSharedPreferences("UporabniskeNastavitve", Context.MODE_PRIVATE);
        DropboxClient.logOut(preferences);
        MainActivity.ACCESS_TOKEN = null;
        MainActivity.poskusPovezave = false;
        MainActivity.setLoggedIn(false);
    }
    public static void setLoggedIn(boolean loggedIn) {
        mLoggedIn = loggedIn;
    }
    void logLivePrikazIkon(){
        ImageView logIkona = (ImageView)findViewById(R.id.imageView7);
        ImageView liveIkona = (ImageView)findViewById(R.id.imageView8);
        if (LogON) {
            // LogDest 0 logs to the device. With 1 the Dropbox icon is lit only while
            // DropboxClient is linked.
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
        // Live upload shows as active only with a Dropbox link. Without one it shows the inactive
        // icon, and when it is off it shows the off icon.
        if (cloudLive && DropboxClient.isLinked()) {
            liveIkona.setImageResource(R.drawable.live_icon1);
        } else if (cloudLive && !DropboxClient.isLinked())
            liveIkona.setImageResource(R.drawable.live_icon0);
        else {
            liveIkona.setImageResource(R.drawable.live_icon_off);
        }
    }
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
                // The label shows -180..180, so a rotation of 270 reads as -90.
                vrednost.setText(String.valueOf(smerMacro > 180 ? smerMacro - 360 : smerMacro));
            }
            else {
                // Angles above 180 are shifted to -180..0 before SmerMacro.getNavadnoSmer, so it
                // always gets a signed angle.
                if (smer_od > 180) {
                    smerMacro = Math.round(SmerMacro.getNavadnoSmer(smer_od-360));
                } else {
                    smerMacro = Math.round(SmerMacro.getNavadnoSmer(smer_od));
                }
                vrednost.setText(String.valueOf(smerMacro > 180 ? smerMacro - 360 : smerMacro));
            }
            if (windMode == "true")
            {
                // The short cast drops the fraction of the previous target before it is passed to
                // trueWindAngle.
                smer_do = trueWindAngle(boatSpeed, currWindSpeed, (short)smer_do);
                // Negative angles are moved into 0..360 so the wrap-around checks below apply.
                if (smer_do<0) smer_do += 360;
            }
            // Rotate the short way round. From 10 to 350 the gap is -340, so the start becomes 370
            // and the pointer turns 20 degrees back instead of 340 forward.
            if ((smer_od >= 0) && (smer_od <= 180) && (smer_do >= 181) && (smer_do < 360) && ((smer_od-smer_do) < -180))
                smer_od += 360;
            // Mirror case: from 350 to 10 the target becomes 370, so the turn is 20 degrees
            // forward past north.
            if ((smer_od >= 181) && (smer_do >= 0) && (smer_do <= 180) && ((smer_od-smer_do) > 180))
                smer_do += 360;
            // Once both ends are past a full turn, pull them back by 360 so the angles stay near
            // 0..360 and do not grow with each update.
            if ((smer_od > 359) && (smer_do > 359)) {
                smer_od -= 360;
                smer_do -= 360;
            }

            //vzpostavi animacijo
            kazalec.animate().alpha(100).setDuration(0).start();
            brezPodatka.setVisibility(View.INVISIBLE);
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
            // Placeholder shown while there is no wind direction.
            vrednost.setText("-/-");
        }
    }

    void animirajSmerTWD() {
        ImageView kazalecTWD = (ImageView)findViewById(R.id.twd_kazalec);
        ImageView brezPodatkaTWD = (ImageView)findViewById(R.id.twd_kazaleca);
        float compass;
        // At 1 or more the boat's own course is the reference, and below that the compass heading,
        // because a course over ground at near-zero speed is not usable.
        if (boatSpeed >= 1)
            compass = boatDirection;
        else
            compass = kompas.getDegree();
        if (!smerNiPodatka) {
            //animacija veljavnega smera
            //TWD
            smerCilj = trueWindDirection((short)compass, trueWindAngle((boatSpeed < 1 ? 0 : boatSpeed), currWindSpeed, (short)smerZaTWD));
            // Negative directions are moved into 0..360 before the wrap-around checks.
            if (smerCilj<0) smerCilj += 360;

            //animacija smera od junja
            smerStart = kazalecTWD.getRotation();
            // Same shortest-path rule as the apparent wind pointer: 10 to 350 starts at 370, 350
            // to 10 ends at 370.
            if ((smerStart >= 0) && (smerStart <= 180) && (smerCilj >= 181) && (smerCilj < 360) && ((smerStart-smerCilj) < -180))
                smerStart += 360;
            if ((smerStart >= 181) && (smerCilj >= 0) && (smerCilj <= 180) && ((smerStart-smerCilj) > 180))
                smerCilj += 360;
            // Keeps start and target from creeping upward by 360 on every update.
            if ((smerStart > 359) && (smerCilj > 359)) {
                smerStart -= 360;
                smerCilj -= 360;
            }

            //vzpostavi animacijo
            kazalecTWD.animate().alpha(100).setDuration(0).start();
            brezPodatkaTWD.setVisibility(View.INVISIBLE);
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
            // While there is no data the pointer restarts from 0 once data returns.
            smerNiPodatka = true;
            smerStart = 0;
            smerCilj = 0;
        }
    }
    private void displayLocationSettingsRequest(Context context) {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
        // Low power with an interval of 3600000 ms (1 hour) and a fastest interval of 1800000 ms
        // (30 min). The request exists only to check that location is switched on.
        locationRequest.setInterval(3600000);
        locationRequest.setFastestInterval(1800000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        // Shows the enable-location dialog directly instead of offering it as an option.
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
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
                                    199);
                        } catch (IntentSender.SendIntentException e) {
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        break;
                }
            }
        });
    }

    public void androidMdovoljenja() {
        //Potrebna mdovolenja za Android 6.0
        if (Build.VERSION.SDK_INT >= 23) {
            // Coarse location is needed from Android 6.0 for BLE scan results. The result comes
            // back under request code 123.
            if (this.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 123);
            }
            // Storage write is only asked for when logging to the device (LogDest 0), not to
            // Dropbox. Code 1 has no case in onRequestPermissionsResult.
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
        // Only request code 123 with RESULT_OK starts scanning here. Every other result is
        // ignored.
        if (requestCode == 123 && resultCode == RESULT_OK) {
            startScanning();
            return;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 123: {
                // An empty grantResults array, which happens when the request is interrupted, is
                // treated as a denial.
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
        // BLE setup runs off the UI thread. AsyncTask.execute uses the serial executor, so a stop
        // queued after a start runs after it.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Manager, adapter and scanner are fetched once and cached. Each step only runs if
                // the one before gave a value, so with no Bluetooth, or with Bluetooth off (the
                // scanner is then null), no scan starts and no error is raised.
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
    public void stopScanning() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Nothing to stop if scanning never got a scanner.
                if (null!=btScanner) {
                        btScanner.stopScan(scanCallback);
                }
            }
        });
    }
    public void zahtevaZaPrenosZgodovine () {
        // The packet counter and flags are reset first, then the GATT link is closed, then
        // scanning restarts. The new connection then starts as a first connection with history
        // requested, and the graphs are cleared for the incoming history.
        histStPaketov = 0;
        zgodovinaZahtevana = true;
        prvaPovezava = true;
        zapriGatt();
        startScanning();
        searchSensor();
        resetGrafov();
    }
}
