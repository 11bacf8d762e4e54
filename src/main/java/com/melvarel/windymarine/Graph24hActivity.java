package com.melvarel.windymarine;

/**
 * Graf hitrosti in smeri zadnjih 24 ur cez cel zaslon.
 */
public class Graph24hActivity extends GrafActivity {

    @Override
    protected void narisi(Globalni globalni) {
        narisiHitrostInSmer(globalni::getSpeed24hPeak, globalni::getSpeed24hAvg, globalni::getDirection24hAvg);
    }

    @Override
    protected String[] oznakeCasa() {
        return new String[] {"24", "18", "12", "6", "- h"};
    }
}
