/*
 * Opens MainActivity with the wanted settings already in place, then lets tests read its views and
 * move simulated time forward. The settings go into the "UporabniskeNastavitve" preferences first.
 * Location and storage permissions are granted, Bluetooth is turned on and every media file gets a
 * fixed length. Only then is the activity built, so onCreate already sees all of this. Tests read
 * text and image resources through tekst and slika, and advance the paused main looper with
 * pocakaj.
 */
package com.melvarel.windymarine;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Zagon glavnega zaslona z izbranimi nastavitvami, kot ga odpre uporabnik, in branje zaslona. */
class Zaslon {

    /**
     * Frame step in milliseconds. The choreographer's frame delay and the default step of pocakaj
     * share it, so each idle step spans one frame.
     */
    private static final long KORAK = 50;

    final ActivityController<MainActivity> controller;
    final MainActivity a;

    private Zaslon(ActivityController<MainActivity> controller) {
        this.controller = controller;
        this.a = controller.get();
    }

    /** Pari kljuc, vrednost (Integer, Boolean ali String) v "UporabniskeNastavitve". */
    static SharedPreferences nastavi(Object... pari) {
        // Takes alternating key and value arguments. An odd count throws at pari[i + 1], and a
        // value that is neither Integer nor Boolean is cast to String. With no arguments nothing
        // is written, and the call just returns the preferences for reading.
        SharedPreferences.Editor e = RuntimeEnvironment.getApplication()
                .getSharedPreferences("UporabniskeNastavitve", 0).edit();
        for (int i = 0; i < pari.length; i += 2) {
            String k = (String) pari[i];
            Object v = pari[i + 1];
            if (v instanceof Integer) e.putInt(k, (Integer) v);
            else if (v instanceof Boolean) e.putBoolean(k, (Boolean) v);
            else e.putString(k, (String) v);
        }
        e.commit();
        return RuntimeEnvironment.getApplication().getSharedPreferences("UporabniskeNastavitve", 0);
    }

    static Zaslon odpri(Object... pari) {
        nastavi(pari);
        // slike tecejo s casom testa, ne vsaka slika premakne uro naprej
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(KORAK));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Every data source reports a 300000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(vir -> new ShadowMediaPlayer.MediaInfo(300000, 0));
        return new Zaslon(Robolectric.buildActivity(MainActivity.class).setup());
    }

    String tekst(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    int slika(int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Cas tece v korakih slike, da animacije tecejo kot na napravi. */
    static void pocakaj(long ms) {
        pocakaj(ms, KORAK);
    }

    static void pocakaj(long ms, long korak) {
        // Idles the main looper in slices of korak, with the last slice shortened. For ms = 120
        // and korak = 50 the steps are 50, 50 and 20.
        for (long t = 0; t < ms; t += korak) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(korak, ms - t)));
        }
    }
}
