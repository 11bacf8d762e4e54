/*
 * vsakoSekundo is the per-call entry. Each time, it rereads the logging preferences, optionally
 * sends the live line, and counts calls while logging is on. Every 600th call writes a block that
 * vrstice builds from MainActivity's static log buffers. prvic must run before the first block,
 * since it sets the file name used for both the device file and the Dropbox path.
 */
package com.melvarel.windymarine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.WriteMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logiranje meritev. Vsakih 600 sekund so vseh 300 dvosekundnih mest v logirnih medpomnilnikih
 * MainActivity nova; takrat se zapisejo kot vrstice (cas;povprecje;sunek;smer;temperatura, brez
 * podatka prazno) v datoteko na napravi (LogDest 0) ali na Dropbox (LogDest 1). Z vklopljenim
 * cloudLive se ob vsakem klicu na Dropbox nalozijo trenutne meritve.
 */
public class Logging {

    /**
     * Static and only appended to, so every Dropbox upload of the log sends the whole text
     * gathered so far.
     */
    public static String dropboxZapisi = "";

    static final String LIVE_DATOTEKA = "/WindyMarine_live.txt";

    private String imeDatoteke;
    private int stevecSekund;

    /** Zacetek logiranja: ime datoteke iz casa zacetka. */
    public void prvic(Context context) {
        imeDatoteke = "WindyMarine_" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date()) + ".txt";
        stevecSekund = 0;
    }

    public void vsakoSekundo(MainActivity activity) {
        SharedPreferences nastavitve = activity.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE);
        boolean LogON = nastavitve.getBoolean("LogON", false);
        byte LogDest = (byte) nastavitve.getInt("LogDest", 0);
        boolean cloudLive = nastavitve.getBoolean("cloudLive", false);

        // Runs before the LogON check, so the live upload happens on every call even while logging
        // is off.
        if (cloudLive && DropboxClient.isLinked()) {
            naloziNaDropbox(LIVE_DATOTEKA, trenutneMeritve((Globalni) activity.getApplicationContext()));
        }
        if (!LogON) {
            return;
        }
        stevecSekund++;
        // With one call per second, 600 calls cover the 300 two-second slots, which is ten
        // minutes.
        if (stevecSekund < 600) {
            return;
        }
        stevecSekund = 0;
        String vrstice = vrstice(System.currentTimeMillis());
        if (LogDest == 0) {
            zapisiNaNapravo(activity, vrstice);
        } else if (LogDest == 1) {
            // Appended even when not linked, so a later linked upload still includes earlier
            // blocks.
            dropboxZapisi += vrstice;
            if (DropboxClient.isLinked()) {
                naloziNaDropbox("/" + imeDatoteke, dropboxZapisi);
            }
        }
    }

    /** 300 vrstic, ena na dve sekundi; zadnja ima cas zdaj. */
    static String vrstice(long zdaj) {
        SimpleDateFormat oblika = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 300; i++) {
            // Slot i is stamped zdaj − (299 − i)·2 s: i = 0 lies 598 s before zdaj, and i = 299 is
            // zdaj itself.
            sb.append(oblika.format(new Date(zdaj - (299 - i) * 2000L))).append(';')
                    .append(vrednost(MainActivity.averSpeedLogBuff[i])).append(';')
                    .append(vrednost(MainActivity.peakSpeedLogBuff[i])).append(';')
                    .append(MainActivity.dirLogBuff[i] == 10000 ? "" : String.valueOf(MainActivity.dirLogBuff[i])).append(';')
                    .append(vrednost(MainActivity.tempLogBuff[i])).append('\n');
        }
        return sb.toString();
    }

    private static String vrednost(double v) {
        // Compares exactly with the no-data marker; other values get one decimal with a dot, so
        // 18.4 gives "18.4".
        return v == 10000 ? "" : String.format(Locale.US, "%.1f", v);
    }

    /** cas;hitrost v m/s;smer;temperatura, brez podatka prazno. */
    static String trenutneMeritve(Globalni globalni) {
        float hitrost = globalni.getCurrHitrost();
        int smer = globalni.getCurrSmer();
        // Speed is kept in tenths of m/s, so 63 becomes "6.3".
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + ";"
                + (hitrost == 10000 ? "" : String.format(Locale.US, "%.1f", hitrost / 10)) + ";"
                + (smer == 10000 ? "" : String.valueOf(smer)) + ";"
                + globalni.getCurrTemp() + "\n";
    }

    private void zapisiNaNapravo(Context context, String vrstice) {
        // getExternalFilesDir returns null when external storage is unavailable, and the internal
        // files directory is used instead.
        File mapa = context.getExternalFilesDir(null);
        if (mapa == null) {
            mapa = context.getFilesDir();
        }
        // Opens in append mode, so each ten-minute block is added to the same file named in prvic.
        try (FileWriter pisec = new FileWriter(new File(mapa, imeDatoteke), true)) {
            pisec.write(vrstice);
        } catch (IOException e) {
            Log.e("Logging", "zapis na napravo", e);
        }
    }

    private static void naloziNaDropbox(final String pot, final String vsebina) {
        // The token is read on the calling thread; the upload runs on AsyncTask's shared executor,
        // and failures are only logged.
        final String zeton = MainActivity.ACCESS_TOKEN;
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // OVERWRITE replaces the file at pot each time.
                    DropboxClient.getClient(zeton).files().uploadBuilder(pot).withMode(WriteMode.OVERWRITE)
                            .uploadAndFinish(new ByteArrayInputStream(vsebina.getBytes(StandardCharsets.UTF_8)));
                } catch (DbxException | IOException | RuntimeException e) {
                    Log.e("Logging", "nalaganje na Dropbox", e);
                }
            }
        });
    }
}
