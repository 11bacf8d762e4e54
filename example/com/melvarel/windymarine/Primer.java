/*
 * Drives the main screen end to end under Robolectric. The screen is opened with speed address 3
 * and direction address 2, and two SenzorVetra objects are created on those same addresses. Thirty
 * rounds of readings are sent, with a call to Zaslon.pocakaj(1000) after each. Only then are the
 * view texts read and printed and the decor view drawn into a bitmap, and the controller is torn
 * down last, after the PNG is written.
 */
package com.melvarel.windymarine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import senzor.SenzorVetra;

/**
 * Primer zagona (README): odpre glavni zaslon pod Robolectricom, ga napaja iz nadomestka senzorja
 * vetra (hitrost s temperaturo na naslovu 3, smer na naslovu 2), izpise, kar zaslon kaze, in ga
 * shrani kot target/zaslon.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Primer {

    @Test
    public void zazeni() throws Exception {
        Zaslon z = Zaslon.odpri("WS_add", 3, "WD_add", 2);
        MainActivity a = z.a;
        SenzorVetra hitrost = new SenzorVetra("00:11:22:33:44:55", SenzorVetra.HITROST_TEMPERATURA, 3);
        SenzorVetra smer = new SenzorVetra("00:11:22:33:44:66", SenzorVetra.SMER, 2);
        for (int s = 0; s < 30; s++) {
            // Speed follows 6 + 3·sin(s/3), so it swings between 3 and 9 (s = 0 gives 6) while
            // temperature stays 18.4; direction steps through 40..46 as s % 7 cycles.
            hitrost.oddajHitrostInTemperaturo(6 + 3 * Math.sin(s / 3.0), 18.4);
            smer.oddajSmer(40 + s % 7);
            Zaslon.pocakaj(1000);
        }
        izpisi(a);
        View koren = a.getWindow().getDecorView();
        // The bitmap takes the decor view's current laid-out size, so the drawing captures the
        // whole window as it stands after the readings.
        Bitmap slika = Bitmap.createBitmap(koren.getWidth(), koren.getHeight(), Bitmap.Config.ARGB_8888);
        koren.draw(new Canvas(slika));
        try (FileOutputStream izhod = new FileOutputStream("target/zaslon.png")) {
            slika.compress(Bitmap.CompressFormat.PNG, 100, izhod);
        }
        System.out.println("Zaslon shranjen v target/zaslon.png");
        // The lifecycle is unwound in reverse order: pause, then stop, then destroy.
        z.controller.pause().stop().destroy();
    }

    static void izpisi(MainActivity a) {
        System.out.println("Veter " + besedilo(a, R.id.textView35) + ": " + besedilo(a, R.id.textView1)
                + besedilo(a, R.id.textView2) + " " + besedilo(a, R.id.textView3) + "  Bft " + besedilo(a, R.id.textView11)
                + "  povprecje " + besedilo(a, R.id.textView5) + "  max " + besedilo(a, R.id.textView9)
                + besedilo(a, R.id.peak_speed_decimalka));
        System.out.println("Smer " + besedilo(a, R.id.textView13) + ": " + besedilo(a, R.id.textView8)
                + "  temperatura " + besedilo(a, R.id.textView4) + besedilo(a, R.id.textView15) + " "
                + besedilo(a, R.id.textView6) + "  plovilo " + besedilo(a, R.id.boatSpeed_text) + " "
                + besedilo(a, R.id.boat_speed_unit));
    }

    /**
     * Throws ClassCastException if the id belongs to a view that is not a TextView, and
     * NullPointerException if findViewById finds no such view.
     */
    private static String besedilo(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
