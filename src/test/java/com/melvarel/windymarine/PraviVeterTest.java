/*
 * Robolectric tests of true wind, computed from the apparent wind and the boat's GPS fix or
 * compass heading, plus the APP/TRUE toggle and the boat-speed units. lokacija feeds a GPS fix
 * through the shadowed LocationManager, and SenzorVetra sends the apparent wind. Results are read
 * from text views and from the rotation of twd_kazalec, which kot normalises to 0..360.
 */
package com.melvarel.windymarine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import senzor.SenzorVetra;

@RunWith(RobolectricTestRunner.class)
public class PraviVeterTest {

    private static final String MAC = "00:11:22:33:44:55";

    private static void lokacija(float hitrost, float smer) {
        // Builds a fix with the given speed and bearing, stamped with the current time, pushes it
        // to the listeners, and waits 50 ms so the activity handles it.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setSpeed(hitrost);
        l.setBearing(smer);
        l.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(l);
        Zaslon.pocakaj(50);
    }

    private static float kot(Zaslon z, int id) {
        // Adding 360 before the modulo maps a negative rotation such as -30 to 330.
        return (z.a.findViewById(id).getRotation() + 360) % 360;
    }

    @Test
    public void preklopAppTrueSeZapomni() {
        Zaslon z = Zaslon.odpri();
        // A long click on btn2 switches the labels to TRUE/TWA/TWS. The choice must survive
        // destroying and reopening the activity, and a second long click goes back to APP/AWA.
        z.a.findViewById(R.id.btn2).performLongClick();
        assertEquals("TRUE", z.tekst(R.id.btn2));
        assertEquals("TWA", z.tekst(R.id.textView13));
        assertEquals("TWS", z.tekst(R.id.textView35));
        z.controller.pause().stop().destroy();
        Zaslon ponovno = Zaslon.odpri();
        assertEquals("TRUE", ponovno.tekst(R.id.btn2));
        ponovno.a.findViewById(R.id.btn2).performLongClick();
        assertEquals("APP", ponovno.tekst(R.id.btn2));
        assertEquals("AWA", ponovno.tekst(R.id.textView13));
    }

    @Test
    public void pravaHitrostKotInSmerIzSmeriPlovila() {
        Zaslon z = Zaslon.odpri("WS_add", 7, "True", true);
        lokacija(5f, 30f);
        SenzorVetra senzor = new SenzorVetra(MAC, SenzorVetra.KOMBINIRAN, 7);
        senzor.oddajHitrostInSmer(10, 90);
        senzor.oddajHitrostInSmer(10, 90);
        // sqrt(10^2 + 5^2) = 11.18 m/s, kot acos(-5 / 11.18) = 116 stopinj
        assertEquals("11", z.tekst(R.id.textView1));
        assertEquals(".1", z.tekst(R.id.textView2));
        // After 12 s the angle shows 116, truncated from 116.x. The direction pointer adds the 30°
        // course: 116 + 30 = 146.
        Zaslon.pocakaj(12000);
        assertEquals("116", z.tekst(R.id.textView8));
        assertEquals(146f, kot(z, R.id.twd_kazalec), 1f);
        // po izrisu kota TWS ostane enaka
        senzor.oddajHitrostInSmer(10, 90);
        assertEquals("11", z.tekst(R.id.textView1));
        assertEquals(".1", z.tekst(R.id.textView2));
    }

    @Test
    public void pravVeterSLocenimaSenzorjemaHitrostiInSmeri() {
        Zaslon z = Zaslon.odpri("WS_add", 3, "WD_add", 2, "True", true);
        lokacija(5f, 90f);
        SenzorVetra hitrost = new SenzorVetra(MAC, SenzorVetra.HITROST_TEMPERATURA, 3);
        SenzorVetra smer = new SenzorVetra(MAC, SenzorVetra.SMER, 2);
        // sqrt(10^2 + 5^2 - 2 * 10 * 5 * cos 45) = 7.37 m/s, kot acos((7.07 - 5) / 7.37) = 73.7
        for (int s = 0; s < 12; s++) {
            smer.oddajSmer(45);
            hitrost.oddajHitrostInTemperaturo(10, 15);
            assertEquals("7", z.tekst(R.id.textView1));
            assertEquals(".3", z.tekst(R.id.textView2));
            Zaslon.pocakaj(1000);
        }
        assertEquals("73", z.tekst(R.id.textView8));
        assertEquals(163f, kot(z, R.id.twd_kazalec), 1.5f);
    }

    @Test
    public void pocasnoPlovilo_SmerIzKompasa() {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor pospesek = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnet = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sm).addSensor(pospesek);
        shadowOf(sm).addSensor(magnet);
        Zaslon z = Zaslon.odpri("WS_add", 7, "True", true);
        // naprava lezi, vrh kaze proti jugu (200): sever je desno spodaj
        double h = Math.toRadians(200);
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(pospesek, new float[] {0, 0, 9.81f}).build());
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnet,
                new float[] {(float) (-Math.sin(h) * 20), (float) (Math.cos(h) * 20), -40}).build());
        // At 0.5 m/s the pointer must land at 290, which is the compass heading 200 plus the 90°
        // wind. The GPS bearing of 0 would instead give about 90.
        lokacija(0.5f, 0f);
        new SenzorVetra(MAC, SenzorVetra.KOMBINIRAN, 7).oddajHitrostInSmer(10, 90);
        Zaslon.pocakaj(12000);
        assertEquals(290f, kot(z, R.id.twd_kazalec), 1f);
    }

    @Test
    public void hitrostPlovilaVsehEnotahInBrezPonudnika() {
        // Each row gives the unit setting, the expected text for 5 m/s and the unit label: 5 × 3.6
        // = 18.0 km/h, 5 × 1.944 ≈ 9.7 kt, 5 × 2.237 ≈ 11.2 mph.
        Object[][] enote = {{0, "5.0", "m/s"}, {1, "18.0", "km/h"}, {2, "9.7", "kt"}, {3, "11.2", "mph"}};
        Zaslon z = Zaslon.odpri();
        for (Object[] e : enote) {
            Zaslon.nastavi("BSPD_unit", e[0]);
            // pause/resume makes the activity read the new unit setting before the next fix
            // arrives.
            z.controller.pause().resume();
            lokacija(5f, 0f);
            assertEquals(e[1], z.tekst(R.id.boatSpeed_text));
            assertEquals(e[2], z.tekst(R.id.boat_speed_unit));
        }
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With the GPS provider disabled, the speed field must show the placeholder text instead
        // of the last value.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Zaslon.pocakaj(100);
        assertEquals("-/- ", z.tekst(R.id.boatSpeed_text));
    }
}
