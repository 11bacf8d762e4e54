/*
 * Drives the app's screens and checks their behaviour: the five chart panels, the full-screen
 * graphs, the options menu and the settings screen with its saved values, the exit dialog, and the
 * permission and Bluetooth requests. It also checks what is released on destroy. Most tests open
 * the main screen through Zaslon.odpri and feed it packets with SenzorVetra. Started activities
 * are read back one at a time from the application shadow.
 */
package com.melvarel.windymarine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import senzor.SenzorVetra;

@RunWith(RobolectricTestRunner.class)
public class ZasloniTest {

    /**
     * Returns the class name of the next activity intent the app started, or for an implicit
     * intent its action and data joined by a space. Each call consumes one intent, so calls must
     * follow the order of the clicks.
     */
    private static String zacetaAktivnost() {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return i.getComponent() != null ? i.getComponent().getClassName() : i.getAction() + " " + i.getDataString();
    }

    /**
     * Panels and graph activities are paired by index. After UpravljanjeTest.poteg on panel i and
     * a 400 ms wait, the started activity must be the i-th graph class.
     */
    @Test
    public void dotikPlosceOdpreNjenCelozaslonskiGraf() {
        Zaslon z = Zaslon.odpri();
        int[] plosce = {R.id.graf1, R.id.graf2, R.id.graf3, R.id.graf4, R.id.graf5};
        Class<?>[] grafi = {Graph10minActivity.class, Graph1hActivity.class, Graph6hActivity.class,
                Graph24hActivity.class, Graph24hTActivity.class};
        for (int i = 0; i < plosce.length; i++) {
            View plosca = z.a.findViewById(plosce[i]);
            UpravljanjeTest.poteg(plosca, 0);
            Zaslon.pocakaj(400);
            assertEquals(grafi[i].getName(), zacetaAktivnost());
        }
    }

    /**
     * First child of the content frame, which is the root of the activity's inflated layout.
     */
    private static ViewGroup grafi(Activity a) {
        return (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * The 1-hour graph screen holds two children, the chart first. After 600 ms the chart must be
     * a different view object, so the screen replaces it as it refreshes. The 24-hour temperature
     * screen has a single child.
     */
    @Test
    public void celozaslonskiGrafRiseIzGlobalniInOstajaSvez() {
        ViewGroup grafi = grafi(Robolectric.buildActivity(Graph1hActivity.class).setup().get());
        assertEquals(2, grafi.getChildCount());
        assertTrue(grafi.getChildAt(0) instanceof GraphicalView);
        View prej = grafi.getChildAt(0);
        Zaslon.pocakaj(600);
        assertNotSame(prej, grafi.getChildAt(0));
        assertEquals(1, grafi(Robolectric.buildActivity(Graph24hTActivity.class).setup().get()).getChildCount());
    }

    /**
     * Each menu click starts one intent. The help and buy items send ACTION_VIEW intents, and the
     * about screen shows its version text.
     */
    @Test
    public void meniOdpreNastavitveOpisInBrskalnik() {
        Zaslon z = Zaslon.odpri();
        ShadowActivity s = shadowOf(z.a);
        s.clickMenuItem(R.id.settings);
        assertEquals(SettingsActivity.class.getName(), zacetaAktivnost());
        s.clickMenuItem(R.id.help);
        assertEquals(Intent.ACTION_VIEW + " http://www.vendor.example/help.php", zacetaAktivnost());
        s.clickMenuItem(R.id.buy);
        assertEquals(Intent.ACTION_VIEW + " http://www.vendor.example", zacetaAktivnost());
        s.clickMenuItem(R.id.about);
        assertEquals(AboutActivity.class.getName(), zacetaAktivnost());
        Activity opis = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 1.2.0", ((TextView) opis.findViewById(R.id.verzija)).getText().toString());
    }

    /**
     * Sensor address 3 lets a speed-5 packet land in the 10-minute peak at index 299. The test
     * then edits the settings screen and reads the stored values only after that screen is
     * destroyed.
     */
    @Test
    public void nastavitveSeShranijoInVeljajoNaGlavnemZaslonu() {
        Zaslon z = Zaslon.odpri("WS_add", 3, "wsFac", 30);
        new SenzorVetra("00:11:22:33:44:55", SenzorVetra.HITROST_TEMPERATURA, 3).oddajHitrostInTemperaturo(5, 20);
        Zaslon.pocakaj(2100);
        Globalni g = (Globalni) z.a.getApplicationContext();
        assertEquals(5f, g.getSpeed10minPeak(299), 0.01);
        z.controller.pause().stop();

        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity n = c.get();
        assertEquals("3", ((EditText) n.findViewById(R.id.ws_add)).getText().toString());
        ((EditText) n.findViewById(R.id.ws_add)).setText("12");
        ((EditText) n.findViewById(R.id.wd_add)).setText("600");
        ((EditText) n.findViewById(R.id.alarm_v)).setText("15");
        ((EditText) n.findViewById(R.id.ws_fac)).setText("abc");
        ((EditText) n.findViewById(R.id.temp_fac)).setText("");
        ((EditText) n.findViewById(R.id.wd_fac)).setText("-20");
        ((Spinner) n.findViewById(R.id.sp_unit)).setSelection(1);
        ((Spinner) n.findViewById(R.id.t_unit)).setSelection(1);
        ((CheckBox) n.findViewById(R.id.alarm_on)).setChecked(true);
        ((CheckBox) n.findViewById(R.id.disp_auto_off)).setChecked(false);
        c.pause().stop().destroy();

        // Valid entries are stored. The entry 600 leaves WD_add unset, and "abc" keeps the earlier
        // wsFac of 30. The empty temperature factor leaves tempFac unset, which is why the default
        // 6 comes back.
        SharedPreferences p = Zaslon.nastavi();
        assertEquals(12, p.getInt("WS_add", 0));
        assertFalse(p.contains("WD_add"));
        assertEquals(15, p.getInt("AlarmV", 0));
        assertEquals(30, p.getInt("wsFac", 0));
        assertEquals(6, p.getInt("tempFac", 6));
        assertFalse(p.contains("tempFac"));
        assertEquals(-20, p.getInt("wdFac", 0));
        assertEquals(1, p.getInt("SP_unit", 0));
        assertEquals(1, p.getInt("T_unit", 0));
        assertTrue(p.getBoolean("AlarmON", false));
        assertFalse(p.getBoolean("DispAutoOff", true));

        // Back on the main screen, the chosen units and the alarm icon show and the 10-minute peak
        // slot reads 10000 again. With DispAutoOff false, the keep-screen-on flag is cleared.
        z.controller.start().resume();
        assertEquals("km/h", z.tekst(R.id.textView3));
        assertEquals("°F", z.tekst(R.id.textView6));
        assertEquals(R.drawable.alarm1, z.slika(R.id.imageView2));
        assertEquals(10000f, g.getSpeed10minPeak(299), 0);
        assertEquals(0, z.a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * A negative answer in the exit dialog keeps the activity. A positive answer either finishes
     * it or moves its task to the back, and the test accepts both.
     */
    @Test
    public void nazajVprasaZaIzhod() {
        Zaslon z = Zaslon.odpri();
        z.a.onBackPressed();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Zaslon.pocakaj(50);
        assertFalse(z.a.isFinishing());
        z.a.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Zaslon.pocakaj(50);
        assertTrue(z.a.isFinishing() || shadowOf(z.a).isTaskMovedToBack());
    }

    /**
     * Without odpri nothing is granted and Bluetooth stays off. The screen therefore asks for fine
     * location first and starts a Bluetooth enable request; other started activities are skipped
     * until that request is found.
     */
    @Test
    public void dovoljenjaInVklopBluetootha() {
        Zaslon.nastavi("LogON", true, "LogDest", 0);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowActivity s = shadowOf(c.get());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, s.getLastRequestedPermission().requestedPermissions[0]);
        ShadowActivity.IntentForResult zahteva = s.getNextStartedActivityForResult();
        while (!BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(zahteva.intent.getAction())) {
            zahteva = s.getNextStartedActivityForResult();
        }

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Once location is granted, a pause and resume makes the screen ask next for storage write
        // permission.
        c.pause().resume();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, s.getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Returning RESULT_OK with the adapter now on lets a sensor packet through: speed 3.3
        // shows as "3".
        s.receiveResult(zahteva.intent, Activity.RESULT_OK, null);
        new SenzorVetra("00:11:22:33:44:55", SenzorVetra.HITROST_TEMPERATURA, 0).oddajHitrostInTemperaturo(3.3, 20);
        assertEquals("3", ((TextView) c.get().findViewById(R.id.textView1)).getText().toString());
    }

    /**
     * The create listener records every MediaPlayer, so the alarm player can be checked; with
     * AlarmON and a threshold of 1, a speed-5 packet must start it. Destroy must release the wake
     * lock, end the player and store vrsta_senzorja as false. One second later the main looper
     * must have no task left.
     */
    @Test
    public void zivljenjskiCikel() {
        final java.util.List<android.media.MediaPlayer> predvajalniki = new java.util.ArrayList<>();
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((mp, shadow) -> predvajalniki.add(mp));
        Zaslon z = Zaslon.odpri("WS_add", 3, "AlarmON", true, "AlarmV", 1);
        assertTrue((z.a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        PowerManager.WakeLock zaklep = ShadowPowerManager.getLatestWakeLock();
        assertTrue(zaklep.isHeld());
        new SenzorVetra("00:11:22:33:44:55", SenzorVetra.HITROST_TEMPERATURA, 3).oddajHitrostInTemperaturo(5, 10);
        assertTrue(predvajalniki.get(0).isPlaying());
        z.controller.pause().stop().destroy();
        assertFalse(zaklep.isHeld());
        assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, shadowOf(predvajalniki.get(0)).getState());
        assertFalse(Zaslon.nastavi().getBoolean("vrsta_senzorja", true));
        Zaslon.pocakaj(1000);
        assertEquals(java.time.Duration.ZERO, shadowOf(android.os.Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
