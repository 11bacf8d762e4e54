/*
 * Robolectric tests of logging wind data to the device and to Dropbox, of the live-data upload,
 * and of linking and unlinking the Dropbox account. Before each test a StreznikDropbox is started
 * over a fresh temp directory with a fixed token, after calling StreznikDropbox.preusmeri and
 * clearing the static token and log text. Readings are injected through SenzorVetra and time is
 * advanced with Zaslon.pocakaj. Uploaded files appear in the temp directory from a background
 * thread, so the tests poll for them.
 */
package com.melvarel.windymarine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dropbox.core.android.AuthActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import senzor.SenzorVetra;
import streznik.StreznikDropbox;

@RunWith(RobolectricTestRunner.class)
public class LogiranjeTest {

    private static final String ZETON = "zeton-jadralca";

    private Path mapa;
    private StreznikDropbox dropbox;

    @Before
    public void zacni() throws Exception {
        mapa = Files.createTempDirectory("dropbox");
        StreznikDropbox.preusmeri();
        // Static fields persist between tests in the same JVM, so they are reset here; otherwise a
        // token or log text from an earlier test would carry into the next one.
        MainActivity.ACCESS_TOKEN = null;
        Logging.dropboxZapisi = "";
        dropbox = new StreznikDropbox(mapa, ZETON);
    }

    @After
    public void koncaj() {
        dropbox.close();
    }

    /** Caka (najvec 10 s) na datoteko, ki jo nalozi opravilo v ozadju. */
    private Path naDropboxu(String ime) throws Exception {
        // Polls every 20 ms, at most 500 times (about 10 s). It waits another 50 ms after the file
        // appears before returning. It returns the path even if the file never appeared, so the
        // read that follows reports the failure.
        Path p = mapa.resolve(ime);
        for (int i = 0; i < 500 && !Files.exists(p); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(50);
        return p;
    }

    @Test
    public void logNaNapravoVsakih600s() throws Exception {
        // LogDest 0 selects the device as the log target; the icon confirms that logging is on.
        Zaslon z = Zaslon.odpri("WS_add", 3, "LogON", true, "LogDest", 0);
        assertEquals(R.drawable.log_icon1, z.slika(R.id.imageView7));
        new SenzorVetra("00:11:22:33:44:55", SenzorVetra.HITROST_TEMPERATURA, 3).oddajHitrostInTemperaturo(7.5, 16.0);
        File mapaLoga = z.a.getExternalFilesDir(null);
        // After 590 s no file may exist yet; another 12 s takes the total past 600 s, after which
        // exactly one log file must be there.
        Zaslon.pocakaj(590000, 500);
        assertEquals(0, mapaLoga.list().length);
        Zaslon.pocakaj(12000, 500);
        File[] logi = mapaLoga.listFiles();
        assertEquals(1, logi.length);
        List<String> vrstice = Files.readAllLines(logi[0].toPath());
        assertEquals(300, vrstice.size());
        assertTrue(vrstice.get(299).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d;;;;"));
        assertTrue(vrstice.get(0).endsWith(";7.5;7.5;;16.0") || vrstice.get(1).endsWith(";7.5;7.5;;16.0"));
    }

    @Test
    public void logNaDropboxInZiviPodatki() throws Exception {
        Zaslon z = Zaslon.odpri("WS_add", 3, "LogON", true, "LogDest", 1, "access-token", ZETON);
        Zaslon.pocakaj(100);
        assertEquals(R.drawable.dropbox1, z.slika(R.id.imageView7));
        assertEquals(R.drawable.live_icon_off, z.slika(R.id.imageView8));
        new SenzorVetra("00:11:22:33:44:55", SenzorVetra.HITROST_TEMPERATURA, 3).oddajHitrostInTemperaturo(7.5, 16.0);
        Zaslon.pocakaj(2100);
        // Calls the per-second logging step directly 599 times instead of waiting in real time;
        // afterwards the accumulated Dropbox text must have 300 lines.
        for (int i = 0; i < 599; i++) {
            MainActivity.logging.vsakoSekundo(z.a);
        }
        assertEquals(300, Logging.dropboxZapisi.split("\n").length);
        // Polls up to about 10 s for the upload to create any file, then allows 100 ms before
        // reading it.
        for (int i = 0; i < 500 && mapa.toFile().list().length == 0; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(100);
        Path log = mapa.toFile().listFiles()[0].toPath();
        assertTrue(log.getFileName().toString().startsWith("WindyMarine_2"));
        // The uploaded file must match the accumulated text exactly, read as UTF-8.
        assertEquals(Logging.dropboxZapisi, new String(Files.readAllBytes(log), "UTF-8"));
        assertTrue(Logging.dropboxZapisi.split("\n")[299].endsWith(";7.5;7.5;;16.0"));

        Zaslon.nastavi("cloudLive", true);
        // The pause/resume cycle makes the activity take up the changed cloudLive setting before
        // the live icon is checked.
        z.controller.pause().resume();
        assertEquals(R.drawable.live_icon1, z.slika(R.id.imageView8));
        // senzor smeri z drugim naslovom ne pride v zive podatke
        new SenzorVetra("00:11:22:33:44:55", SenzorVetra.SMER, 9).oddajSmer(300);
        MainActivity.logging.vsakoSekundo(z.a);
        String zivo = new String(Files.readAllBytes(naDropboxu("WindyMarine_live.txt")), "UTF-8");
        // The live file ends with speed and temperature but an empty direction field, so the
        // direction reading from sensor 9 was not used.
        assertTrue(zivo, zivo.endsWith(";7.5;;16.0\n"));

        // After logging out and resuming, both the Dropbox icon and the live icon must show their
        // off state.
        MainActivity.logOut(z.a);
        z.controller.pause().resume();
        assertEquals(R.drawable.dropbox0, z.slika(R.id.imageView7));
        assertEquals(R.drawable.live_icon0, z.slika(R.id.imageView8));
    }

    @Test
    public void racunObNadaljevanjuInNedosegljivStreznik() throws Exception {
        // Opening with a stored token makes the app ask for the account. The server records each
        // call as token plus path, and the first call must be get_current_account.
        Zaslon.odpri("access-token", ZETON);
        for (int i = 0; i < 250 && dropbox.klici.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals(ZETON + " /api.dropboxapi.com/2/users/get_current_account", dropbox.klici.get(0));
        // With the server closed, a second opening must still leave the activity running.
        dropbox.close();
        Zaslon z = Zaslon.odpri("access-token", ZETON);
        Thread.sleep(300);
        Zaslon.pocakaj(100);
        assertFalse(z.a.isFinishing());
    }

    @Test
    public void povezavaVNastavitvahInOdklop() {
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
        // Clicking the dropbox button sets MainActivity.poskusPovezave and starts AuthActivity.
        c.get().findViewById(R.id.dropbox).performClick();
        assertTrue(MainActivity.poskusPovezave);
        Intent prijava = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), prijava.getComponent().getClassName());
        // prijavna storitev vrne zeton
        AuthActivity.result = new Intent().putExtra(AuthActivity.EXTRA_ACCESS_TOKEN, "oauth2:")
                .putExtra(AuthActivity.EXTRA_ACCESS_SECRET, ZETON).putExtra(AuthActivity.EXTRA_UID, "1");
        // Resuming after AuthActivity.result is set completes the sign-in. The value passed as the
        // secret extra must end up stored under access-token, and the client must report being
        // linked.
        c.pause().resume();
        assertEquals(ZETON, Zaslon.nastavi().getString("access-token", null));
        assertTrue(DropboxClient.isLinked());
        // A second click on the same button unlinks: the stored token is removed.
        c.get().findViewById(R.id.dropbox).performClick();
        assertNull(Zaslon.nastavi().getString("access-token", null));
        assertFalse(DropboxClient.isLinked());
    }
}
