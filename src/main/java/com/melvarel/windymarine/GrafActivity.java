/*
 * Base for the full-screen chart activities. onResume starts a self-repeating Runnable that every
 * 500 ms clears the frame and calls the subclass's narisi, which builds charts through
 * narisiHitrost, narisiSmer or narisiTemperaturo; onPause stops it. Each chart is a separate
 * AChartEngine view stacked in one FrameLayout, with a transparent dummy series fixing the X range
 * so the stacked charts line up. Speed and temperature units are read from preferences once, in
 * onCreate.
 */
package com.melvarel.windymarine;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.widget.FrameLayout;

import java.util.function.IntToDoubleFunction;
import java.util.function.IntUnaryOperator;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Skupno celozaslonskim grafom: grafi plosce se iz Globalni znova narisejo vsakih 500 ms.
 * Hitrost in smer se narisata drug cez drugega (os hitrosti levo, smeri desno), kot na glavnem
 * zaslonu. Vrednost nad 9999 pomeni, da podatka ni, in prekine crto.
 */
public abstract class GrafActivity extends Activity {

    private FrameLayout okvir;
    private Handler handler;
    /**
     * These are read only in onCreate, so a unit change takes effect when the activity is created
     * again.
     */
    private byte SP_unit, T_unit;

    private final Runnable izris = new Runnable() {
        public void run() {
            // Clearing first keeps the frame from piling up a new set of chart views every 500 ms.
            okvir.removeAllViews();
            narisi((Globalni) getApplicationContext());
            handler.postDelayed(izris, 500);
        }
    };

    protected abstract void narisi(Globalni globalni);

    /** Pet oznak casovne osi, od najstarejse do zdaj. */
    protected abstract String[] oznakeCasa();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        okvir = new FrameLayout(this);
        setContentView(okvir);
        handler = new Handler();
        SharedPreferences nastavitve = getSharedPreferences(MainActivity.PREFS_NAME, MODE_PRIVATE);
        SP_unit = (byte) nastavitve.getInt("SP_unit", 0);
        T_unit = (byte) nastavitve.getInt("T_unit", 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Draws at once, and because the run re-posts itself, this also starts the 500 ms loop.
        izris.run();
    }

    @Override
    protected void onPause() {
        // Without this the loop would keep redrawing after the activity leaves the foreground.
        handler.removeCallbacks(izris);
        super.onPause();
    }

    /** Hitrost in smer iz 360 mest plosce, ki jih vrnejo getterji Globalni. */
    void narisiHitrostInSmer(IntToDoubleFunction sunek, IntToDoubleFunction povprecje, IntUnaryOperator smer) {
        // Sized 360 to match the 1 h, 6 h and 24 h buffers; the 10-minute chart builds its own
        // 300-slot arrays instead of using this helper.
        float[] sunki = new float[360];
        float[] povprecja = new float[360];
        int[] smeri = new int[360];
        for (int i = 0; i < 360; i++) {
            sunki[i] = (float) sunek.applyAsDouble(i);
            povprecja[i] = (float) povprecje.applyAsDouble(i);
            smeri[i] = smer.applyAsInt(i);
        }
        narisiHitrost(sunki, povprecja);
        narisiSmer(smeri);
    }

    /** Povprecja (modro) in sunki (rdece) v izbrani enoti hitrosti. */
    void narisiHitrost(float[] sunki, float[] povprecja) {
        float max = 0;
        for (float v : sunki) {
            // Only real gusts count. If all are missing, max stays 0 and PrikaziOs falls back to
            // its minimum top of 5.
            if (v < 10000 && v > max) max = v;
        }
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        XYMultipleSeriesRenderer renderer = renderer(dataset, Paint.Align.LEFT, sunki.length);
        float faktor = PrikazYosi.faktor(SP_unit);
        dodajSerije(dataset, renderer, povprecja, faktor, 0, Color.parseColor("#0070c0"), false);
        dodajSerije(dataset, renderer, sunki, faktor, 0, Color.parseColor("#c00000"), false);
        // max is passed in m/s; PrikaziOs converts it with the same factor used for the series.
        PrikazYosi.PrikaziOs(SP_unit, max, renderer);
        okvir.addView(ChartFactory.getCubeLineChartView(this, dataset, renderer, 0.5f));
    }

    /** Smeri (zelene tocke), os 0..360 na desni. */
    void narisiSmer(int[] smeri) {
        float[] vrednosti = new float[smeri.length];
        // Copied to floats so dodajSerije can be reused with factor 1 and no offset; 10000 still
        // breaks the line.
        for (int i = 0; i < smeri.length; i++) vrednosti[i] = smeri[i];
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        XYMultipleSeriesRenderer renderer = renderer(dataset, Paint.Align.RIGHT, smeri.length);
        dodajSerije(dataset, renderer, vrednosti, 1, 0, Color.parseColor("#029452"), true);
        renderer.setYAxisMin(0);
        renderer.setYAxisMax(360);
        renderer.setYLabelsColor(0, Color.parseColor("#029452"));
        for (int s = 0; s <= 360; s += 45) renderer.addYTextLabel(s, String.valueOf(s));
        okvir.addView(ChartFactory.getScatterChartView(this, dataset, renderer));
    }

    /** Temperatura v °C ali °F. */
    void narisiTemperaturo(float[] temperature) {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        XYMultipleSeriesRenderer renderer = renderer(dataset, Paint.Align.LEFT, temperature.length);
        // T_unit 1 converts °C to °F as v·1.8 + 32, so 20 becomes 68. The missing-data test in
        // dodajSerije runs on the raw value, so 10000 is skipped before conversion.
        dodajSerije(dataset, renderer, temperature, T_unit == 1 ? 1.8f : 1, T_unit == 1 ? 32 : 0,
                Color.parseColor("#00b0f0"), false);
        // Turns numeric Y labels back on after renderer() set them to 0, since temperature adds no
        // text labels.
        renderer.setYLabels(10);
        okvir.addView(ChartFactory.getCubeLineChartView(this, dataset, renderer, 0.5f));
    }

    private XYMultipleSeriesRenderer renderer(XYMultipleSeriesDataset dataset, Paint.Align os, int dolzina) {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        int rob = getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_left);
        renderer.setMargins(new int[] {rob, rob, rob, rob});
        renderer.setLabelsTextSize(getResources().getDimension(R.dimen.graph_labels_text_size));
        renderer.setLabelsColor(Color.parseColor("#7f7f7f"));
        renderer.setAxesColor(Color.parseColor("#7b7b7b"));
        renderer.setGridColor(Color.argb(60, 123, 123, 123));
        renderer.setShowCustomTextGrid(true);
        renderer.setYAxisAlign(os, 0);
        renderer.setYLabels(0);
        renderer.setPointSize(3);
        String[] oznake = oznakeCasa();
        for (int i = 0; i <= 4; i++) {
            // Places five labels at evenly spaced integer positions: 0, 89, 179, 269 and 359 for
            // 360 slots, or 0, 74, 149, 224 and 299 for 300. oznakeCasa must return at least five
            // strings.
            renderer.addXTextLabel((dolzina - 1) * i / 4, oznake[i]);
        }
        // nevidna serija doloci obseg osi X
        XYSeries dummy = new XYSeries("dummy");
        dummy.add(0, 0);
        dummy.add(dolzina - 1, 0);
        XYSeriesRenderer r = new XYSeriesRenderer();
        r.setColor(Color.TRANSPARENT);
        // The renderer and the series are added in the same order, so the dataset's and the
        // renderer's series indexes stay paired.
        renderer.addSeriesRenderer(r);
        dataset.addSeries(dummy);
        return renderer;
    }

    /**
     * Splits the values into runs between missing points and gives each run its own series and
     * renderer, so the line breaks at gaps. For example [1, 2, 10000, 3] yields one series with
     * points at x 0 and 1 and another at x 3.
     */
    private void dodajSerije(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, float[] vrednosti,
            float faktor, float odmik, int barva, boolean tocke) {
        XYSeries serija = null;
        for (int i = 0; i < vrednosti.length; i++) {
            if (vrednosti[i] > 9999) {
                serija = null;
                continue;
            }
            if (serija == null) {
                serija = new XYSeries("serija");
                dataset.addSeries(serija);
                XYSeriesRenderer r = new XYSeriesRenderer();
                r.setColor(barva);
                r.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
                if (tocke) {
                    r.setPointStyle(PointStyle.CIRCLE);
                    r.setFillPoints(true);
                }
                renderer.addSeriesRenderer(r);
            }
            // x stays the original index, so points after a gap keep their time position.
            serija.add(i, vrednosti[i] * faktor + odmik);
        }
    }
}
