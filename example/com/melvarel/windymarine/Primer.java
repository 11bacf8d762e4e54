package com.melvarel.windymarine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Primer zagona (README): odpre glavni zaslon pod Robolectricom, izpise, kar zaslon kaze, in ga
 * shrani kot target/zaslon.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Primer {

    @Test
    public void zazeni() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        izpisi(a);
        View koren = a.getWindow().getDecorView();
        Bitmap slika = Bitmap.createBitmap(koren.getWidth(), koren.getHeight(), Bitmap.Config.ARGB_8888);
        koren.draw(new Canvas(slika));
        try (FileOutputStream izhod = new FileOutputStream("target/zaslon.png")) {
            slika.compress(Bitmap.CompressFormat.PNG, 100, izhod);
        }
        System.out.println("Zaslon shranjen v target/zaslon.png");
        c.pause().stop().destroy();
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

    private static String besedilo(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
