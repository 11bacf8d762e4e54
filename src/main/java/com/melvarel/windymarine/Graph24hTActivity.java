/*
 * Copies the 360 stored 24-hour temperature averages from Globalni, oldest first, and hands them
 * to the shared temperature chart, labelled from 24 h back to now.
 */
package com.melvarel.windymarine;

/**
 * Graf temperature zadnjih 24 ur cez cel zaslon.
 */
public class Graph24hTActivity extends GrafActivity {

    @Override
    protected void narisi(Globalni globalni) {
        float[] temperature = new float[360];
        for (int i = 0; i < 360; i++) {
            temperature[i] = globalni.getTemperature24hAvg(i);
        }
        narisiTemperaturo(temperature);
    }

    @Override
    protected String[] oznakeCasa() {
        return new String[] {"24", "18", "12", "6", "- h"};
    }
}
