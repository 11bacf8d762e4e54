package com.melvarel.windymarine;

/**
 * Povecevalna (macro) vetrnica: obmocje okoli premca od -60 do 60 stopinj zavzame dvakrat vec
 * kota kazalca (-120 do 120), preostalih 120 stopinj na vsaki strani pa polovico (120 do 180).
 */
public class SmerMacro {

    private static final float MEJA = 60f;

    /** Smer vetra (tudi zunaj -180..180) v predznaceni kot kazalca na macro vetrnici. */
    public static float getMacroSmer(float smer) {
        float s = ((smer % 360) + 360) % 360;
        if (s > 180) {
            s -= 360;
        }
        float a = Math.abs(s);
        float kot = a <= MEJA ? a * 2 : 2 * MEJA + (a - MEJA) / 2;
        return Math.signum(s) * kot;
    }

    /** Predznaceni kot kazalca na macro vetrnici v pravo predznaceno smer; obratno od getMacroSmer. */
    public static float getNavadnoSmer(float kot) {
        float a = Math.abs(kot);
        float smer = a <= 2 * MEJA ? a / 2 : MEJA + (a - 2 * MEJA) * 2;
        return Math.signum(kot) * smer;
    }
}
