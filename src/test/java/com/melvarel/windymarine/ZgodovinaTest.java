/*
 * Tests the history download started by holding the first chart panel. It checks the loading
 * dialog's messages while the screen searches, connects and receives, and how received records
 * fill the stored 10-minute, 1-hour, 6-hour and 24-hour arrays. It also checks the alert shown
 * after a minute when no sensor answers, the chosen sensor is missing, nothing is sent or the
 * transfer stops partway. Each test opens the main screen with wind-speed address 3.
 */
package com.melvarel.windymarine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothGatt;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import senzor.SenzorVetra;

@RunWith(RobolectricTestRunner.class)
public class ZgodovinaTest {

    private static final String MAC = "00:11:22:33:44:55";

    /** Zapisi {sunek, povprecje, smer, temperatura}; zadnji je najnovejsi. */
    private static double[][] serija(int n, double sunek, double povprecje, int smer, double temperatura) {
        // Gusts cycle by index through sunek, sunek + 1 and sunek + 2. The newest of 300 records
        // (i = 299, 299 % 3 = 2) therefore holds sunek + 2, while average, direction and
        // temperature stay fixed.
        double[][] s = new double[n][];
        for (int i = 0; i < n; i++) {
            s[i] = new double[] {sunek + i % 3, povprecje, smer, temperatura};
        }
        return s;
    }

    /**
     * Holds the first panel for 700 ms with hand-made touch events, which the tests expect to open
     * the loading dialog.
     */
    private static Zaslon zahtevaj() {
        Zaslon z = Zaslon.odpri("WS_add", 3);
        View plosca = z.a.findViewById(R.id.graf1);
        long t = SystemClock.uptimeMillis();
        plosca.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        Zaslon.pocakaj(700);
        plosca.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 50, 50, 0));
        return z;
    }

    private static String sporocilo() {
        return shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void prenosZgodovineNapolniGrafe() {
        Zaslon z = zahtevaj();
        ProgressDialog nalaganje = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(nalaganje.isShowing());
        assertEquals(z.a.getString(R.string.searching4sensors), sporocilo());

        // Address 3 matches WS_add, so this packet moves the dialog from searching to connecting.
        SenzorVetra senzor = new SenzorVetra(MAC, SenzorVetra.HITROST_TEMPERATURA, 3);
        senzor.oddajHitrostInTemperaturo(4, 20);
        Zaslon.pocakaj(50);
        assertEquals(z.a.getString(R.string.connecting2sensor), sporocilo());
        BluetoothGatt gatt = senzor.sprejmiPovezavo();
        double[][] min10 = serija(300, 5, 3, 45, 0);
        double[][] h1 = serija(360, 8, 6, 90, 0);
        double[][] h6 = serija(360, 12, 9, 180, 0);
        double[][] h48 = serija(720, 15, 11, 270, 18.5);
        h1[359][0] = 80;   // zunaj obmocja: vrzel
        h48[719][3] = 75;  // zunaj obmocja: vrzel
        h6[0][2] = 400;    // zunaj obmocja: vrzel
        // The 384 records go in two blocks. After records 1 to 192 the dialog reads 50 percent
        // (192 of 384), and after 193 to 384 it closes together with the GATT connection.
        senzor.posljiZgodovino(gatt, min10, h1, h6, h48, 1, 192);
        Zaslon.pocakaj(50);
        assertEquals("Loading data... 50%", sporocilo());
        senzor.posljiZgodovino(gatt, min10, h1, h6, h48, 193, 384);
        Zaslon.pocakaj(50);
        assertFalse(nalaganje.isShowing());
        assertTrue(shadowOf(gatt).isClosed());

        Globalni g = (Globalni) z.a.getApplicationContext();
        // Records h1[358] and h1[359] keep their order, and h6[0] lands in 6-hour slot 0. The
        // newest 48-hour record, h48[719], ends up in 24-hour temperature slot 359. All three
        // out-of-range entries read back as 10000.
        assertEquals(5 + 299 % 3, g.getSpeed10minPeak(299), 0.01);
        assertEquals(45, g.getDirection10minAvg(299));
        assertEquals(10000f, g.getSpeed1hPeak(359), 0);
        assertEquals(8 + 358 % 3, g.getSpeed1hPeak(358), 0.01);
        assertEquals(6f, g.getSpeed1hAvg(358), 0.01);
        assertEquals(90, g.getDirection1hAvg(0));
        assertEquals(9f, g.getSpeed6hAvg(0), 0.01);
        assertEquals(180, g.getDirection6hAvg(359));
        assertEquals(10000, g.getDirection6hAvg(0));
        assertEquals(11f, g.getSpeed24hAvg(0), 0.01);
        assertEquals(270, g.getDirection24hAvg(100));
        assertEquals(18.5f, g.getTemperature24hAvg(358), 0.01);
        assertEquals(10000f, g.getTemperature24hAvg(359), 0);
    }

    /**
     * Advances 61 s, just past a minute, and expects the latest dialog to be a showing AlertDialog
     * with the given message.
     */
    private static void poMinuti(String pricakovano) {
        Zaslon.pocakaj(61000);
        AlertDialog opozorilo = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(opozorilo.isShowing());
        assertEquals(pricakovano, ((TextView) opozorilo.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void brezSenzorjev() {
        Zaslon z = zahtevaj();
        poMinuti(z.a.getString(R.string.noNavisSensors));
    }

    /**
     * A sensor on address 9 is seen but does not match WS_add 3.
     */
    @Test
    public void izbraniSenzorNiNajden() {
        Zaslon z = zahtevaj();
        new SenzorVetra(MAC, SenzorVetra.HITROST_TEMPERATURA, 9).oddajHitrostInTemperaturo(4, 20);
        poMinuti(z.a.getString(R.string.noSelectedSensor));
    }

    /**
     * The connection is accepted, but no history follows.
     */
    @Test
    public void senzorNiPripravljen() {
        Zaslon z = zahtevaj();
        SenzorVetra senzor = new SenzorVetra(MAC, SenzorVetra.HITROST_TEMPERATURA, 3);
        senzor.oddajHitrostInTemperaturo(4, 20);
        senzor.sprejmiPovezavo();
        poMinuti(z.a.getString(R.string.sensorNotReady));
    }

    /**
     * Only records 1 to 100 arrive, and the test expects the transfer error and a closed
     * connection.
     */
    @Test
    public void napakaPriPrenosu() {
        Zaslon z = zahtevaj();
        SenzorVetra senzor = new SenzorVetra(MAC, SenzorVetra.HITROST_TEMPERATURA, 3);
        senzor.oddajHitrostInTemperaturo(4, 20);
        BluetoothGatt gatt = senzor.sprejmiPovezavo();
        double[][] s = serija(720, 5, 3, 45, 10);
        senzor.posljiZgodovino(gatt, s, s, s, s, 1, 100);
        poMinuti(z.a.getString(R.string.transferERR));
        assertTrue(shadowOf(gatt).isClosed());
    }

    /**
     * The dialog's positive button stops the wait. The sensor then gets no connection (null),
     * while its live packet still shows as "4".
     */
    @Test
    public void prekinitevUstaviCakanje() {
        Zaslon z = zahtevaj();
        ProgressDialog nalaganje = (ProgressDialog) ShadowDialog.getLatestDialog();
        nalaganje.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Zaslon.pocakaj(50);
        SenzorVetra senzor = new SenzorVetra(MAC, SenzorVetra.HITROST_TEMPERATURA, 3);
        senzor.oddajHitrostInTemperaturo(4, 20);
        assertNull(senzor.sprejmiPovezavo());
        assertEquals("4", z.tekst(R.id.textView1));
    }
}
