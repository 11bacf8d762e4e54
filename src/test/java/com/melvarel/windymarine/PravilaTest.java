/*
 * Unit tests of MainActivity's calculations and buffers, on an activity that is built but not
 * taken through its lifecycle, plus SmerMacro and HexBin. The tests cover direction averaging
 * across north, the true-wind formulas, the buffers rejecting out-of-range values, the macro dial
 * mapping and its inverse, and the hex and correction helpers.
 */
package com.melvarel.windymarine;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PravilaTest {

    private final MainActivity a = Robolectric.buildActivity(MainActivity.class).get();

    @Test
    public void povprecjeSmeriCezSever() {
        // Averages go the short way round: 350 and 10 give 0, and 340 and 30 (50° apart) give 5.
        // Opposite directions 90 and 270 give 180. 10 and 21 give 15, so the half degree is
        // truncated.
        assertEquals(15, MainActivity.povpSmer(10, 21));
        assertEquals(0, MainActivity.povpSmer(350, 10));
        assertEquals(5, MainActivity.povpSmer(340, 30));
        assertEquals(180, MainActivity.povpSmer(90, 270));
    }

    @Test
    public void pravaHitrostInKot() {
        // With boat speed 5 and apparent speed 10 at 90°, sqrt(10² + 5²) = 11.18 comes back as
        // 111.8. At 0°, 10 − 5 = 5 comes back as 50, so speeds are returned ×10.
        assertEquals(111.8f, a.trueWindSpeed(5, 10, (short) 90), 0.1f);
        assertEquals(50f, a.trueWindSpeed(5, 10, (short) 0), 0.01f);
        // A port angle of 270 mirrors the result to −116. With boat speed 0 the true angle equals
        // the apparent 45.
        assertEquals(116, a.trueWindAngle(5, 10, (short) 90));
        assertEquals(-116, a.trueWindAngle(5, 10, (short) 270));
        assertEquals(45, a.trueWindAngle(0, 10, (short) 45));
        // hitrosti se izenacita: kot ostane vhodni
        assertEquals(0, a.trueWindAngle(10, 10, (short) 0));
        // 300 + 90 = 390 wraps to 30, but 300 + 60 stays 360 rather than becoming 0.
        assertEquals(30, a.trueWindDirection((short) 300, (short) 90));
        assertEquals(360, a.trueWindDirection((short) 300, (short) 60));
    }

    @Test
    public void medpomnilnikiSprejmejoSamoVeljavneVrednosti() {
        a.resetirajVseZaGrafeHitrost();
        // Slot 299 is the newest. After the reset, 12.5 is kept while 70 and −1 are rejected.
        // 10000 is accepted and pushes 12.5 into slot 298. Direction 360 and temperature 80.5 are
        // likewise rejected.
        a.addBufferPeak(12.5f);
        a.addBufferPeak(70f);
        a.addBufferPeak(-1f);
        assertEquals(12.5f, a.getBufferPeak(299), 0);
        a.addBufferPeak(10000f);
        assertEquals(10000f, a.getBufferPeak(299), 0);
        assertEquals(12.5f, a.getBufferPeak(298), 0);
        a.addDirLogBuffer(359);
        a.addDirLogBuffer(360);
        assertEquals(359, a.getDirLogBuffer(299));
        a.addTempLogBuffer(-40);
        a.addTempLogBuffer(80.5);
        assertEquals(-40, a.getTempLogBuffer(299), 0);
    }

    @Test
    public void macroVetrnicaInObratno() {
        // Within ±60° the pointer angle doubles: 30 gives 60, and 330 (−30) gives −60, shown as
        // 300. Beyond 60° the formula is 120 + (a − 60)/2, so 120 gives 150 and 180 stays 180. 390
        // keeps its full turn: 60 + 360 = 420.
        assertEquals(60f, SmerMacro.getMacroSmer(30), 0.001);
        assertEquals(300f, SmerMacro.getMacroSmer(330), 0.001);
        assertEquals(150f, SmerMacro.getMacroSmer(120), 0.001);
        assertEquals(180f, SmerMacro.getMacroSmer(180), 0.001);
        assertEquals(420f, SmerMacro.getMacroSmer(390), 0.001);
        // Round trip every 15° from −180 to 180. Pointer angles above 180 are first turned back to
        // signed form, because getNavadnoSmer expects a signed angle.
        for (int smer = -180; smer <= 180; smer += 15) {
            float kazalec = SmerMacro.getMacroSmer(smer);
            assertEquals(smer, SmerMacro.getNavadnoSmer(kazalec > 180 ? kazalec - 360 : kazalec), 0.001);
        }
    }

    @Test
    public void bitnaPoljaInPopravki() {
        // hex2bin drops leading zeros: 0F gives 1111, not 00001111.
        assertEquals("10100011", a.hex2bin("A3"));
        assertEquals("1111", a.hex2bin("0F"));
        assertEquals(0f, a.popravekHitrosti((byte) 30), 0);
        assertEquals(10f, a.popravekHitrosti((byte) 10), 0);
        assertEquals(0f, a.popravekTemperature((byte) 6), 0);
        assertEquals("1A3F", HexBin.encode(new byte[] {0x1A, 0x3F}));
    }
}
