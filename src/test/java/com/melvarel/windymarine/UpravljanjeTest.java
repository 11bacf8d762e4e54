/*
 * Robolectric tests of the main screen's gestures and alarm, and of the aggregated history buffers
 * and charts. poteg builds a horizontal swipe from raw touch events, or a tap when dx is 0.
 * Private chart renderers and datasets are read by reflection, with smeriNaGrafu collecting the
 * values of series titled avg. Readings come from SenzorVetra and time advances with
 * Zaslon.pocakaj. The periodic jobs vsako1minuto and vsake4minute are run by hand so that the 6 h
 * and 24 h aggregates fill without waiting.
 */
package com.melvarel.windymarine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import senzor.SenzorVetra;

@RunWith(RobolectricTestRunner.class)
public class UpravljanjeTest {

    private static final String MAC = "00:11:22:33:44:55";

    /** Poteg po pogledu: dx < 0 v levo, dx > 0 v desno; brez premika je to dotik. */
    static void poteg(View v, float dx) {
        long zacetek = SystemClock.uptimeMillis();
        // A left swipe starts at x 250 and a right one at 20, so the move has room. Five MOVE
        // events 10 ms apart cover dx in equal steps, and UP lands at x + dx after 60 ms. With dx
        // 0 every event stays at the same point.
        float x = dx < 0 ? 250 : 20;
        v.dispatchTouchEvent(MotionEvent.obtain(zacetek, zacetek, MotionEvent.ACTION_DOWN, x, 40, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(zacetek, zacetek + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 5, 40, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(zacetek, zacetek + 60, MotionEvent.ACTION_UP, x + dx, 40, 0));
    }

    @Test
    public void ponastavitevNajvecjeHitrostiZDolgimPritiskomInDvojnimDotikom() {
        Zaslon z = Zaslon.odpri("WS_add", 3);
        SenzorVetra senzor = new SenzorVetra(MAC, SenzorVetra.HITROST_TEMPERATURA, 3);
        senzor.oddajHitrostInTemperaturo(12.3, 20);
        assertEquals("12", z.tekst(R.id.textView9));
        // A long click on the peak value resets it to 0.0 and shows the max_reset toast.
        z.a.findViewById(R.id.textView9).performLongClick();
        assertEquals("0", z.tekst(R.id.textView9));
        assertEquals(".0", z.tekst(R.id.peak_speed_decimalka));
        assertEquals(z.a.getString(R.string.max_reset), ShadowToast.getTextOfLatestToast());

        senzor.oddajHitrostInTemperaturo(7.5, 20);
        assertEquals("7", z.tekst(R.id.textView9));
        // Two taps 100 ms apart on textView10 reset the peak from 7 to 0.
        poteg(z.a.findViewById(R.id.textView10), 0);
        Zaslon.pocakaj(100);
        poteg(z.a.findViewById(R.id.textView10), 0);
        assertEquals("0", z.tekst(R.id.textView9));
    }

    @Test
    public void vetrnicaMacroSeZapomni() {
        Zaslon z = Zaslon.odpri();
        assertEquals(R.drawable.gauge, z.slika(R.id.imageView9));
        // A long click swaps the gauge image for the macro one; destroying and reopening the
        // activity must keep it.
        z.a.findViewById(R.id.imageView9).performLongClick();
        assertEquals(R.drawable.macro, z.slika(R.id.imageView9));
        z.controller.pause().stop().destroy();
        assertEquals(R.drawable.macro, Zaslon.odpri().slika(R.id.imageView9));
    }

    @Test
    public void alarmUtripaInZvoniNadMejoUtisaSeInPrenehaPodMejo() {
        final List<MediaPlayer> predvajalniki = new ArrayList<>();
        // The create listener collects every MediaPlayer the app creates, so the test can check
        // that exactly one is made and that it loops.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> predvajalniki.add(mp));
        Zaslon z = Zaslon.odpri("WS_add", 3, "AlarmON", true, "AlarmV", 10);
        assertEquals(R.drawable.alarm1, z.slika(R.id.imageView2));
        SenzorVetra senzor = new SenzorVetra(MAC, SenzorVetra.HITROST_TEMPERATURA, 3);
        // A reading of 10.0, equal to the AlarmV limit of 10, already triggers the alarm: red
        // text, an animation and a looping sound.
        senzor.oddajHitrostInTemperaturo(10.0, 20);
        TextView hitrost = z.a.findViewById(R.id.textView1);
        assertEquals(Color.parseColor("#e91414"), hitrost.getCurrentTextColor());
        assertNotNull(hitrost.getAnimation());
        assertEquals(1, predvajalniki.size());
        assertTrue(predvajalniki.get(0).isPlaying());
        assertTrue(predvajalniki.get(0).isLooping());

        // A long click on the alarm icon stops playback and shows the alarm_muted toast.
        z.a.findViewById(R.id.imageView2).performLongClick();
        assertFalse(predvajalniki.get(0).isPlaying());
        assertEquals(z.a.getString(R.string.alarm_muted), ShadowToast.getTextOfLatestToast());

        // A reading of 9.9, below the limit, turns the text back to blue and removes the
        // animation.
        senzor.oddajHitrostInTemperaturo(9.9, 20);
        assertEquals(Color.parseColor("#148fc5"), hitrost.getCurrentTextColor());
        assertNull(hitrost.getAnimation());
    }

    @Test
    public void agregatiVGlobalniInGrafi_PotegPoObrocuPlosc() {
        Zaslon z = Zaslon.odpri("WS_add", 3, "WD_add", 2);
        Globalni g = (Globalni) z.a.getApplicationContext();
        // Before any reading, the newest 10-minute slots report 10000.
        assertEquals(10000f, g.getSpeed10minPeak(299), 0);
        assertEquals(10000, g.getDirection10minAvg(299));
        SenzorVetra hitrost = new SenzorVetra(MAC, SenzorVetra.HITROST_TEMPERATURA, 3);
        SenzorVetra smer = new SenzorVetra(MAC, SenzorVetra.SMER, 2);
        // Over 12 s, speed alternates 4/6 m/s and direction 340/30°. The 10-minute peak is 6 and
        // the direction average crosses north to 5. The 1 h slot 359 holds peak 6 and mean (4 +
        // 6)/2 = 5, while slot 0 still has its initial value.
        for (int s = 0; s < 12; s++) {
            hitrost.oddajHitrostInTemperaturo(s % 2 == 0 ? 4.0 : 6.0, 15.0);
            smer.oddajSmer(s % 2 == 0 ? 340 : 30);
            Zaslon.pocakaj(1000);
        }
        assertEquals(6.0f, g.getSpeed10minPeak(299), 0.01);
        assertEquals(5, g.getDirection10minAvg(299));
        assertEquals(6.0f, g.getSpeed1hPeak(359), 0.01);
        assertEquals(5.0f, g.getSpeed1hAvg(359), 0.01);
        assertEquals(10000f, g.getSpeed1hPeak(0), 0);
        // Running both jobs directly moves the new values into the 6 h and 24 h buffers, including
        // the 15° temperature average.
        z.a.vsako1minuto.run();
        z.a.vsake4minute.run();
        assertEquals(6.0f, g.getSpeed6hPeak(359), 0.01);
        assertEquals(6.0f, g.getSpeed24hPeak(359), 0.01);
        assertEquals(15.0f, g.getTemperature24hAvg(359), 0.01);

        // plosce v obroc: levo 1 -> 2, desno 2 -> 1 -> 5
        poteg(z.a.findViewById(R.id.graf1), -200);
        assertEquals(View.VISIBLE, z.a.findViewById(R.id.graf2).getVisibility());
        assertEquals(View.INVISIBLE, z.a.findViewById(R.id.graf1).getVisibility());
        assertEquals(R.drawable.polna, z.slika(R.id.pika2));
        poteg(z.a.findViewById(R.id.graf2), 200);
        poteg(z.a.findViewById(R.id.graf1), 200);
        assertEquals(View.VISIBLE, z.a.findViewById(R.id.graf5).getVisibility());
        assertEquals(R.drawable.polna, z.slika(R.id.pika5));
        z.controller.pause().resume();
        assertEquals(View.VISIBLE, z.a.findViewById(R.id.graf5).getVisibility());
    }

    @Test
    public void urneOznake6hIn24hGrafovSledijoMinuti() throws Exception {
        // ura, ki kaze 48. minuto: oznaka trenutne ure je 48 minut pred koncem osi
        TimeZone pas = TimeZone.getDefault();
        // Sets the default zone offset to (48 − current UTC minute) minutes so that local time
        // reads minute 48; for example, UTC minute 10 gives +38 min. The original zone is restored
        // in finally.
        int odmik = (48 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.MINUTE)) * 60000;
        TimeZone.setDefault(new SimpleTimeZone(odmik, "48"));
        try {
            Zaslon z = Zaslon.odpri();
            Zaslon.pocakaj(600);
            Calendar zdaj = Calendar.getInstance();
            String ura = String.format("%02dh", zdaj.get(Calendar.HOUR_OF_DAY));
            int minuta = zdaj.get(Calendar.MINUTE);
            // 6 h: korak je minuta; 24 h: korak so 4 minute
            String[][] grafi = {{"mRenderer6h", "1"}, {"mRenderer24h", "4"}, {"mRenderer24hs", "4"}};
            for (String[] graf : grafi) {
                Field f = MainActivity.class.getDeclaredField(graf[0]);
                f.setAccessible(true);
                double x = -1;
                // Takes the x of the label that matches the current hour; it stays −1 if no such
                // label exists.
                for (Map.Entry<Double, String> e : ((XYMultipleSeriesRenderer) f.get(z.a)).xTextLabels.entrySet()) {
                    if (e.getValue().equals(ura)) x = e.getKey();
                }
                // The label must sit minuta/step before 360. At minute 48 that is 312 on the 6 h
                // chart and 348 on the 24 h charts, within 1.
                assertEquals(graf[0], 360 - minuta / Double.parseDouble(graf[1]), x, 1);
            }
        } finally {
            TimeZone.setDefault(pas);
        }
    }

    /** Smeri na grafu (serije "avg"), kot jih je glavni zaslon nazadnje narisal. */
    static Set<Double> smeriNaGrafu(MainActivity a, String polje) throws Exception {
        // Only series titled avg contribute: the title check in the inner loop condition skips the
        // others entirely.
        Field f = MainActivity.class.getDeclaredField(polje);
        f.setAccessible(true);
        XYMultipleSeriesDataset d = (XYMultipleSeriesDataset) f.get(a);
        Set<Double> smeri = new HashSet<>();
        for (int s = 0; s < d.getSeriesCount(); s++) {
            for (int i = 0; d.getSeriesAt(s).getTitle().equals("avg") && i < d.getSeriesAt(s).getItemCount(); i++) {
                smeri.add(d.getSeriesAt(s).getY(i));
            }
        }
        return smeri;
    }

    @Test
    public void smerPoPrekinitviSenzorjaSmeriVPovprecjihInGrafih() throws Exception {
        Zaslon z = Zaslon.odpri("WS_add", 3, "WD_add", 2);
        Globalni g = (Globalni) z.a.getApplicationContext();
        SenzorVetra hitrost = new SenzorVetra(MAC, SenzorVetra.HITROST_TEMPERATURA, 3);
        SenzorVetra smer = new SenzorVetra(MAC, SenzorVetra.SMER, 2);
        // 270, 49 s brez senzorja smeri (nadzor ga po 20 do 40 s razglasi za nedosegljivega),
        // nato spet 270, prvic 1 s pred 10-sekundnim povprecjem
        for (int s = 0; s < 85; s++) {
            hitrost.oddajHitrostInTemperaturo(5.0, 15.0);
            if (s < 10 || s >= 59) smer.oddajSmer(270);
            Zaslon.pocakaj(1000);
        }
        z.a.vsako1minuto.run();
        z.a.vsake4minute.run();
        // The gap must not bring in any other direction. The 6 h and 24 h averages stay 270, and
        // each 1 h slot is either 270 or still 10000.
        assertEquals(270, g.getDirection6hAvg(359));
        assertEquals(270, g.getDirection24hAvg(359));
        for (int i = 0; i < 360; i++) {
            assertTrue(g.getDirection1hAvg(i) == 270 || g.getDirection1hAvg(i) == 10000);
        }
        // One more second lets the charts redraw. The 6 h and 24 h charts may hold no avg points
        // yet, so containsAll also accepts an empty set.
        Zaslon.pocakaj(1000);
        assertEquals(Set.of(270.0), smeriNaGrafu(z.a, "mDataset2"));
        assertEquals(Set.of(270.0), smeriNaGrafu(z.a, "mDataset1hs"));
        assertTrue(Set.of(270.0).containsAll(smeriNaGrafu(z.a, "mDataset6hs")));
        assertTrue(Set.of(270.0).containsAll(smeriNaGrafu(z.a, "mDataset24hs")));

        // najnovejse 2-sekundno povprecje manjka: zacetek je prva veljavna smer
        Arrays.fill(z.a.direction10minBufferAvgs, 10000);
        z.a.direction10minBufferAvgs[290] = 90;
        z.a.vsako1minuto.run();
        z.a.vsake4minute.run();
        assertEquals(90, g.getDirection6hAvg(359));
        assertEquals(90, g.getDirection24hAvg(359));
    }
}
