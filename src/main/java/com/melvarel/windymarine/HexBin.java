package com.melvarel.windymarine;

/**
 * Pretvorba bajtov v sestnajstisko besedilo: dva znaka (velike crke) na bajt.
 */
public class HexBin {

    private static final char[] ZNAKI = "0123456789ABCDEF".toCharArray();

    public static String encode(byte[] podatki) {
        if (podatki == null) {
            return "";
        }
        char[] niz = new char[podatki.length * 2];
        for (int i = 0; i < podatki.length; i++) {
            niz[2 * i] = ZNAKI[(podatki[i] >> 4) & 0x0F];
            niz[2 * i + 1] = ZNAKI[podatki[i] & 0x0F];
        }
        return new String(niz);
    }
}
