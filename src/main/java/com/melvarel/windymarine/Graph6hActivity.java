package com.melvarel.windymarine;

/**
 * Graf hitrosti in smeri zadnjih 6 ur cez cel zaslon.
 */
public class Graph6hActivity extends GrafActivity {

    @Override
    protected void narisi(Globalni globalni) {
        narisiHitrostInSmer(globalni::getSpeed6hPeak, globalni::getSpeed6hAvg, globalni::getDirection6hAvg);
    }

    @Override
    protected String[] oznakeCasa() {
        return new String[] {"6", "4.5", "3", "1.5", "- h"};
    }
}
