package com.melvarel.windymarine;

/**
 * Graf hitrosti in smeri zadnje ure cez cel zaslon.
 */
public class Graph1hActivity extends GrafActivity {

    @Override
    protected void narisi(Globalni globalni) {
        float[] sunki = new float[360];
        float[] povprecja = new float[360];
        int[] smeri = new int[360];
        for (int i = 0; i < 360; i++) {
            sunki[i] = globalni.getSpeed1hPeak(i);
            povprecja[i] = globalni.getSpeed1hAvg(i);
            smeri[i] = globalni.getDirection1hAvg(i);
        }
        narisiHitrost(sunki, povprecja);
        narisiSmer(smeri);
    }

    @Override
    protected String[] oznakeCasa() {
        return new String[] {"60", "45", "30", "15", "- min"};
    }
}
