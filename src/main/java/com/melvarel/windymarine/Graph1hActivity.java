package com.melvarel.windymarine;

/**
 * Graf hitrosti in smeri zadnje ure cez cel zaslon.
 */
public class Graph1hActivity extends GrafActivity {

    @Override
    protected void narisi(Globalni globalni) {
        narisiHitrostInSmer(globalni::getSpeed1hPeak, globalni::getSpeed1hAvg, globalni::getDirection1hAvg);
    }

    @Override
    protected String[] oznakeCasa() {
        return new String[] {"60", "45", "30", "15", "- min"};
    }
}
