package com.melvarel.windymarine;

/**
 * Povecevalna (macro) vetrnica: obmocje okoli premca od -60 do 60 stopinj zavzame dvakrat vec
 * kota kazalca (-120 do 120), preostalih 120 stopinj na vsaki strani pa polovico (120 do 180).
 */
public class SmerMacro {

    private static final float MEJA = 60f;

    /**
     * Smer vetra v kot kazalca na macro vetrnici, 0..360 in toliko polnih obratov kot smer, da
     * se kazalec vrti po isti (kratki) poti kot na navadni vetrnici.
     */
    public static float getMacroSmer(float smer) {
        float obrati = (float) Math.floor(smer / 360) * 360;
        float s = smer - obrati;
        float predznacena = s > 180 ? s - 360 : s;
        float a = Math.abs(predznacena);
        float kot = Math.signum(predznacena) * (a <= MEJA ? a * 2 : 2 * MEJA + (a - MEJA) / 2);
        return (kot < 0 ? kot + 360 : kot) + obrati;
    }

    /** Predznaceni kot kazalca na macro vetrnici v pravo predznaceno smer; obratno od getMacroSmer. */
    public static float getNavadnoSmer(float kot) {
        float a = Math.abs(kot);
        float smer = a <= 2 * MEJA ? a / 2 : MEJA + (a - 2 * MEJA) * 2;
        return Math.signum(kot) * smer;
    }
}
