/*
 * Robolectric tests of the update check started from the menu. Each test serves files from a temp
 * directory through StreznikDatotek, used via kotPosrednik, and writes apps/windyMarineVersion.txt
 * with verzija. It then clicks the menu item and waits for the AlertDialog that the background
 * check opens. The tests cover an equal version, a newer version with release notes and its two
 * buttons, and malformed data or an unreachable server with a retry.
 */
package com.melvarel.windymarine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import streznik.StreznikDatotek;

@RunWith(RobolectricTestRunner.class)
public class PosodobitveTest {

    private Path mapa;
    private StreznikDatotek streznik;
    private Zaslon z;

    @Before
    public void zacni() throws Exception {
        mapa = Files.createTempDirectory("posodobitve");
        Files.createDirectories(mapa.resolve("apps"));
        streznik = new StreznikDatotek(mapa);
        streznik.kotPosrednik();
        z = Zaslon.odpri();
    }

    @After
    public void koncaj() {
        streznik.close();
        // The proxy settings are JVM-wide system properties, so they are cleared to keep them out
        // of later tests.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void verzija(String vsebina) throws Exception {
        Files.write(mapa.resolve("apps/windyMarineVersion.txt"), vsebina.getBytes("UTF-8"));
    }

    /** Preveri prek menija in pocaka na pogovorno okno, ki ga odpre preverjanje v ozadju. */
    private AlertDialog preveri() {
        // The dialog shown before the click is remembered, so that the new dialog opened by the
        // background check can be told apart from it.
        Dialog prej = ShadowDialog.getLatestDialog();
        shadowOf(z.a).clickMenuItem(R.id.check4updates);
        return novoOkno(prej);
    }

    private static AlertDialog novoOkno(Dialog prej) {
        // At most 200 rounds of Zaslon.pocakaj(20) plus 10 ms of real sleep, stopping once the
        // latest dialog differs from prej. On timeout it returns the old dialog.
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == prej; i++) {
            Zaslon.pocakaj(20);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of discarding it.
                Thread.currentThread().interrupt();
            }
        }
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String besedilo(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void enakaVerzija() throws Exception {
        // Code 11 and name 1.2.0 match the installed app (see the expected text in the next test),
        // so the up-to-date message is expected.
        verzija("versionCode11;versionName1.2.0;What nothing new");
        AlertDialog d = preveri();
        assertEquals(z.a.getString(R.string.appUpToDateMessage), besedilo(d, R.id.message));
    }

    @Test
    public void novaVerzijaInNadgradnja() throws Exception {
        verzija("versionCode12;versionName1.3.0;\nWhat's new::: - true wind:::- charts");
        AlertDialog d = preveri();
        // The leading newline of the notes is dropped, and each ':::' becomes a CRLF line break
        // after a blank line that separates the notes from the version lines.
        assertEquals("Version installed: 1.2.0\r\nVersion available: 1.3.0\r\n\r\nWhat's new\r\n - true wind\r\n- charts",
                besedilo(d, R.id.message));
        // The negative button opens the app's store page.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Zaslon.pocakaj(50);
        Intent trgovina = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.melvarel.windymarine", trgovina.getDataString());
        d = preveri();
        // The positive button closes the dialog.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Zaslon.pocakaj(50);
        assertFalse(d.isShowing());
    }

    @Test
    public void brezPodatkovInPonovniPoskus() throws Exception {
        String niPodatkov = z.a.getString(R.string.noDataFromServerMessage);
        // Text without the expected fields, and a non-numeric code such as X1, both produce the
        // no-data message, as does a closed server.
        verzija("nothing here");
        assertEquals(niPodatkov, besedilo(preveri(), R.id.message));
        verzija("versionCodeX1;versionName1.2.0;What");
        assertEquals(niPodatkov, besedilo(preveri(), R.id.message));
        streznik.close();
        AlertDialog d = preveri();
        assertEquals(niPodatkov, besedilo(d, R.id.message));

        // A new server and a valid file are prepared before the negative button, acting as retry,
        // is pressed. The retry must open a different dialog showing the up-to-date message.
        streznik = new StreznikDatotek(mapa);
        streznik.kotPosrednik();
        verzija("versionCode11;versionName1.2.0;What");
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AlertDialog znova = novoOkno(d);
        assertTrue(znova != d);
        assertEquals(z.a.getString(R.string.appUpToDateMessage), besedilo(znova, R.id.message));
    }
}
