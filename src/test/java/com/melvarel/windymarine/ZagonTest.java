/*
 * Starts the main screen under Robolectric with native graphics and checks its empty first state.
 * The three reading fields must show "-/-" before any sensor data, and each of the nine chart
 * frames must hold exactly one GraphicalView. It then draws the whole window into a bitmap, so
 * every chart's onDraw runs, and takes the activity through pause, stop and destroy.
 */
package com.melvarel.windymarine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZagonTest {

    @Test
    public void glavniZaslonSeOdpreSPraznimiMeritvamiInPetimiGrafi() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        assertEquals("-/-", ((TextView) a.findViewById(R.id.textView1)).getText().toString());
        assertEquals("-/-", ((TextView) a.findViewById(R.id.textView8)).getText().toString());
        assertEquals("-/-", ((TextView) a.findViewById(R.id.textView4)).getText().toString());
        int[] grafi = {R.id.graph10min, R.id.smer10min, R.id.graph1h, R.id.smer1h, R.id.graph6h, R.id.smer6h,
                R.id.graph24h, R.id.smer24h, R.id.graph24ht};
        for (int id : grafi) {
            ViewGroup okvir = a.findViewById(id);
            assertEquals(1, okvir.getChildCount());
            assertTrue(okvir.getChildAt(0) instanceof GraphicalView);
        }
        View koren = a.getWindow().getDecorView();
        // Nothing is asserted on the bitmap, so this step fails only if drawing one of the views
        // throws.
        Bitmap slika = Bitmap.createBitmap(koren.getWidth(), koren.getHeight(), Bitmap.Config.ARGB_8888);
        koren.draw(new Canvas(slika));
        c.pause().stop().destroy();
    }
}
