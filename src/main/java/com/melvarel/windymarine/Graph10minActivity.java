package com.melvarel.windymarine;

/**
 * Graf hitrosti in smeri zadnjih 10 min cez cel zaslon.
 */
public class Graph10minActivity extends GrafActivity {

    @Override
    protected void narisi(Globalni globalni) {
        float[] sunki = new float[300];
        float[] povprecja = new float[300];
        int[] smeri = new int[300];
        for (int i = 0; i < 300; i++) {
            sunki[i] = globalni.getSpeed10minPeak(i);
            smeri[i] = globalni.getDirection10minAvg(i);
        }
        // povprecje veljavnih sunkov kot ravna crta, kot na glavnem zaslonu
        float vsota = 0;
        int stevec = 0;
        for (float v : sunki) {
            if (v < 9999) {
                vsota += v;
                stevec++;
            }
        }
        java.util.Arrays.fill(povprecja, stevec > 0 ? vsota / stevec : 10000);
        narisiHitrost(sunki, povprecja);
        narisiSmer(smeri);
    }

    @Override
    protected String[] oznakeCasa() {
        return new String[] {"10", "7.5", "5", "2.5", "- min"};
    }
}
