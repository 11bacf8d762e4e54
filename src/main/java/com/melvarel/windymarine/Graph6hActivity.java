package com.melvarel.windymarine;

/**
 * Graf hitrosti in smeri zadnjih 6 ur cez cel zaslon.
 */
public class Graph6hActivity extends GrafActivity {

    @Override
    protected void narisi(Globalni globalni) {
        float[] sunki = new float[360];
        float[] povprecja = new float[360];
        int[] smeri = new int[360];
        for (int i = 0; i < 360; i++) {
            sunki[i] = globalni.getSpeed6hPeak(i);
            povprecja[i] = globalni.getSpeed6hAvg(i);
            smeri[i] = globalni.getDirection6hAvg(i);
        }
        narisiHitrost(sunki, povprecja);
        narisiSmer(smeri);
    }

    @Override
    protected String[] oznakeCasa() {
        return new String[] {"6", "4.5", "3", "1.5", "- h"};
    }
}
