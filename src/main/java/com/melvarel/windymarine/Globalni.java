/*
 * Holds chart history for the whole process as fixed-length float and int arrays, fed through add
 * methods and read back by index, plus the latest speed, direction and temperature. Because it is
 * the Application object, activities reach the same arrays by casting getApplicationContext(), as
 * the graph activities and Logging do. onCreate fills every buffer with 10000 before anything is
 * added, so a fresh buffer reads as all missing rather than as zero wind.
 */
package com.melvarel.windymarine;

import android.app.Application;

/**
 * Podatki za grafe, skupni vsem zaslonom. Vsak medpomnilnik se pri dodajanju pomakne v levo,
 * najnovejsa vrednost je na zadnjem indeksu. 10000 pomeni, da podatka ni.
 */
public class Globalni extends Application {

    /**
     * The 10-minute buffers hold 300 slots while every other series holds 360, so valid indexes
     * are 0..299 here and 0..359 elsewhere.
     */
    private final float[] speed10minPeak = new float[300];
    private final int[] direction10minAvg = new int[300];
    private final float[] speed1hPeak = new float[360];
    private final float[] speed1hAvg = new float[360];
    private final int[] direction1hAvg = new int[360];
    private final float[] speed6hPeak = new float[360];
    private final float[] speed6hAvg = new float[360];
    private final int[] direction6hAvg = new int[360];
    private final float[] speed24hPeak = new float[360];
    private final float[] speed24hAvg = new float[360];
    private final int[] direction24hAvg = new int[360];
    private final float[] temperature24hAvg = new float[360];

    // minutne in 3-minutne serije
    private final float[] avg = new float[360];
    private final float[] max = new float[360];
    private final float[] avg12 = new float[360];
    private final float[] max12 = new float[360];
    private final float[] temp3 = new float[360];

    private int offset10min, offset1h, offset6h, offset24h;

    /**
     * Starts as the no-data marker, so Logging writes an empty speed field until a speed is set.
     */
    private float currHitrost = 10000;
    private int currSmer = 10000;
    private String currTemp = "";

    private byte kateriFullScreen;

    @Override
    public void onCreate() {
        super.onCreate();
        reset_hitrost();
        reset_smer();
    }

    /**
     * Shifts every element one place toward index 0, dropping the oldest, and writes the new value
     * at the end; for example [a, b, c] plus d becomes [b, c, d]. Each add copies the whole array.
     */
    private static void dodaj(float[] buffer, float value) {
        System.arraycopy(buffer, 1, buffer, 0, buffer.length - 1);
        buffer[buffer.length - 1] = value;
    }

    private static void dodaj(int[] buffer, int value) {
        System.arraycopy(buffer, 1, buffer, 0, buffer.length - 1);
        buffer[buffer.length - 1] = value;
    }

    /** Hitrosti in temperatura: vsi medpomnilniki brez podatka. */
    public void reset_hitrost() {
        // Only float buffers are reset here and the direction arrays are untouched, so speed and
        // direction history can be cleared independently.
        for (float[] b : new float[][] {speed10minPeak, speed1hPeak, speed1hAvg, speed6hPeak, speed6hAvg,
                speed24hPeak, speed24hAvg, temperature24hAvg, avg, max, avg12, max12, temp3}) {
            java.util.Arrays.fill(b, 10000);
        }
    }

    /** Smeri: vsi medpomnilniki brez podatka. */
    public void reset_smer() {
        for (int[] b : new int[][] {direction10minAvg, direction1hAvg, direction6hAvg, direction24hAvg}) {
            java.util.Arrays.fill(b, 10000);
        }
    }

    public void addSpeed10minPeak(float v) { dodaj(speed10minPeak, v); }
    /**
     * No range check is made: an i outside the buffer length throws
     * ArrayIndexOutOfBoundsException. Index 0 is the oldest sample.
     */
    public float getSpeed10minPeak(int i) { return speed10minPeak[i]; }
    public void addDirection10minAvg(int v) { dodaj(direction10minAvg, v); }
    public int getDirection10minAvg(int i) { return direction10minAvg[i]; }

    public void addSpeed1hPeak(float v) { dodaj(speed1hPeak, v); }
    public float getSpeed1hPeak(int i) { return speed1hPeak[i]; }
    public void addSpeed1hAvg(float v) { dodaj(speed1hAvg, v); }
    public float getSpeed1hAvg(int i) { return speed1hAvg[i]; }
    public void addDirection1hAvg(int v) { dodaj(direction1hAvg, v); }
    public int getDirection1hAvg(int i) { return direction1hAvg[i]; }

    public void addSpeed6hPeak(float v) { dodaj(speed6hPeak, v); }
    public float getSpeed6hPeak(int i) { return speed6hPeak[i]; }
    public void addSpeed6hAvg(float v) { dodaj(speed6hAvg, v); }
    public float getSpeed6hAvg(int i) { return speed6hAvg[i]; }
    public void addDirection6hAvg(int v) { dodaj(direction6hAvg, v); }
    public int getDirection6hAvg(int i) { return direction6hAvg[i]; }

    public void addSpeed24hPeak(float v) { dodaj(speed24hPeak, v); }
    public float getSpeed24hPeak(int i) { return speed24hPeak[i]; }
    public void addSpeed24hAvg(float v) { dodaj(speed24hAvg, v); }
    public float getSpeed24hAvg(int i) { return speed24hAvg[i]; }
    public void addDirection24hAvg(int v) { dodaj(direction24hAvg, v); }
    public int getDirection24hAvg(int i) { return direction24hAvg[i]; }
    public void addTemperature24hAvg(float v) { dodaj(temperature24hAvg, v); }
    public float getTemperature24hAvg(int i) { return temperature24hAvg[i]; }

    public void dodajAVG(float v) { dodaj(avg, v); }
    public void dodajMAX(float v) { dodaj(max, v); }
    public void dodajAVG12(float v) { dodaj(avg12, v); }
    public void dodajMAX12(float v) { dodaj(max12, v); }
    public void dodajTEMP3(float v) { dodaj(temp3, v); }

    public void setOffset10min(int offset) { offset10min = offset; }
    public void setOffset1h(int offset) { offset1h = offset; }
    public void setOffset6h(int offset) { offset6h = offset; }
    public void setOffset24h(int offset) { offset24h = offset; }

    /** Trenutna hitrost v desetinkah m/s, 10000 brez podatka. */
    public void setCurrHitrost(float hitrost) { currHitrost = hitrost; }
    public float getCurrHitrost() { return currHitrost; }
    /**
     * 10000 also marks a missing direction; Logging leaves the field empty for it.
     */
    public void setCurrSmer(int smer) { currSmer = smer; }
    public int getCurrSmer() { return currSmer; }
    /**
     * Stored as text and written by Logging unchanged; the empty default gives an empty field.
     */
    public void setCurrTemp(String temp) { currTemp = temp; }
    public String getCurrTemp() { return currTemp; }

    /**
     * Any byte is accepted; nothing here checks the value.
     */
    public void setKateriFullScreen(byte kateri) { kateriFullScreen = kateri; }
    public byte getKateriFullScreen() { return kateriFullScreen; }
}
