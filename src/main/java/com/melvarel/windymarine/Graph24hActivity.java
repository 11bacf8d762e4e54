package com.melvarel.windymarine;

/**
 * Graf hitrosti in smeri zadnjih 24 ur cez cel zaslon.
 */
public class Graph24hActivity extends GrafActivity {

    @Override
    protected void narisi(Globalni globalni) {
        float[] sunki = new float[360];
        float[] povprecja = new float[360];
        int[] smeri = new int[360];
        for (int i = 0; i < 360; i++) {
            sunki[i] = globalni.getSpeed24hPeak(i);
            povprecja[i] = globalni.getSpeed24hAvg(i);
            smeri[i] = globalni.getDirection24hAvg(i);
        }
        narisiHitrost(sunki, povprecja);
        narisiSmer(smeri);
    }

    @Override
    protected String[] oznakeCasa() {
        return new String[] {"24", "18", "12", "6", "- h"};
    }
}
