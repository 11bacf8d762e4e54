package com.melvarel.windymarine;

import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Os Y grafa hitrosti v izbrani enoti: od 0 do malo nad najvecjo hitrostjo, z oznakami v
 * okroglih korakih. Stevilcne oznake klicatelji izklopijo, zato so tu besedilne.
 */
public class PrikazYosi {

    /** Faktorji pretvorbe iz m/s: 0 m/s, 1 km/h, 2 vozli, 3 mph. */
    static float faktor(byte enota) {
        switch (enota) {
            case 1:
                return 3.6f;
            case 2:
                return 1.94f;
            case 3:
                return 2.24f;
            default:
                return 1f;
        }
    }

    public static void PrikaziOs(byte enota, float max, XYMultipleSeriesRenderer renderer) {
        double vrh = max * faktor(enota) * 1.1;
        if (vrh < 5) {
            vrh = 5;
        }
        // korak 1, 2, 5, 10, 20, 50 ... tako, da je oznak najvec pet
        double korak = 1;
        while (vrh / korak > 5) {
            double red = Math.pow(10, Math.floor(Math.log10(korak)));
            korak = korak / red < 2 ? 2 * red : korak / red < 5 ? 5 * red : 10 * red;
        }
        renderer.setYAxisMin(0);
        renderer.setYAxisMax(vrh);
        for (double y = 0; y <= vrh; y += korak) {
            renderer.addYTextLabel(y, String.valueOf(Math.round(y)));
        }
    }
}
