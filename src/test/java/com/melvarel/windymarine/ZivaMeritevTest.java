/*
 * Feeds live sensor packets to the main screen and checks what it shows. This covers speed and
 * temperature split into whole and decimal parts in each unit, the signal and battery icons, the
 * Beaufort number, and the gust and average fields. It also covers combined sensor packets, the
 * direction label and pointer (including the path across north and the macro rose), and the reset
 * after packets stop.
 */
package com.melvarel.windymarine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import senzor.SenzorVetra;

@RunWith(RobolectricTestRunner.class)
public class ZivaMeritevTest {

    private static final String MAC = "00:11:22:33:44:55";

    /** Vsako sekundo kazalec ostane na kratkem loku od {@code od} cez sever do {@code doKota}. */
    private static void kazalecKratkoPot(Zaslon z, int sekund, float od, float doKota) {
        // Each second the pointer rotation is brought into 0 to 360 and must lie on the arc
        // through north, at most doKota or at least od. With 339.5 and 20.5, a reading of 350
        // passes and 180 fails.
        for (int i = 0; i < sekund; i++) {
            Zaslon.pocakaj(1000);
            float kot = (z.a.findViewById(R.id.imageView4).getRotation() + 360) % 360;
            assertTrue("kazalec " + kot, kot <= doKota || kot >= od);
        }
    }

    @Test
    public void senzorHitrostiInTemperatureVsehEnotah() {
        Zaslon z = Zaslon.odpri("WS_add", 3);
        SenzorVetra senzor = new SenzorVetra(MAC, SenzorVetra.HITROST_TEMPERATURA, 3);
        // Speed 12.3 shows as "12" and ".3" with Beaufort 6, and temperature 21.4 as "21" and
        // ".5".
        senzor.oddajHitrostInTemperaturo(12.3, 21.4);
        assertEquals("12", z.tekst(R.id.textView1));
        assertEquals(".3", z.tekst(R.id.textView2));
        assertEquals("6", z.tekst(R.id.textView11));
        assertEquals("21", z.tekst(R.id.textView4));
        assertEquals(".5", z.tekst(R.id.textView15));
        assertEquals("°C", z.tekst(R.id.textView6));
        assertEquals(R.drawable.signal1, z.slika(R.id.signal1));
        assertEquals(R.drawable.lowbat0, z.slika(R.id.imageView5));
        // With no new packet, the signal icon drops to signal0 within 300 ms.
        Zaslon.pocakaj(300);
        assertEquals(R.drawable.signal0, z.slika(R.id.signal1));

        // km/h, vozli, mph in °F veljajo od naslednjega paketa
        Object[][] enote = {{1, "44", ".2"}, {2, "23", ".8"}, {3, "27", ".5"}};
        for (Object[] e : enote) {
            // In km/h, 12.3 × 3.6 = 44.28 shows as "44" and ".2". T_unit 1 gives °F, where 21.4 °C
            // is 70.52 °F, shown as "70" and ".5".
            Zaslon.nastavi("SP_unit", e[0], "T_unit", 1);
            senzor.oddajHitrostInTemperaturo(12.3, 21.4);
            assertEquals(e[1], z.tekst(R.id.textView1));
            assertEquals(e[2], z.tekst(R.id.textView2));
        }
        assertEquals("70", z.tekst(R.id.textView4));
        assertEquals(".5", z.tekst(R.id.textView15));
        assertEquals("°F", z.tekst(R.id.textView6));

        senzor.setPraznaBaterija(true);
        senzor.oddajHitrostInTemperaturo(5, 20);
        assertEquals(R.drawable.lowbat1, z.slika(R.id.imageView5));
        senzor.setPraznaBaterija(false);
        senzor.oddajHitrostInTemperaturo(5, 20);
        assertEquals(R.drawable.lowbat0, z.slika(R.id.imageView5));

        // senzor z drugim naslovom se ne uposteva
        new SenzorVetra(MAC, SenzorVetra.HITROST_TEMPERATURA, 4).oddajHitrostInTemperaturo(30, 10);
        // SP_unit is still 3 from the loop, so the last accepted speed of 5 reads about 5 × 2.237
        // = 11.18, shown as "11".
        assertEquals("11", z.tekst(R.id.textView1));

        // vsaka hitrost dobi stevilo svojega pasu po Beaufortu
        double[][] bft = {{13.9, 7}, {20.7, 8}, {17.1, 7}, {20.8, 9}, {13.8, 6}, {7.9, 4}, {5.4, 3}, {3.4, 2}};
        for (double[] b : bft) {
            senzor.oddajHitrostInTemperaturo(b[0], 20);
            assertEquals(String.valueOf((int) b[1]), z.tekst(R.id.textView11));
        }

        // sunek nad 100 km/h: povprecje se se naprej osvezuje
        Zaslon.nastavi("SP_unit", 1);
        // Six packets of 30, one second apart, shown in km/h. The gust field shows 30 × 3.6 = 108,
        // and the average must equal the activity's avg times 3.6 with one decimal, any decimal
        // comma turned into a point.
        for (int s = 0; s < 6; s++) {
            Zaslon.pocakaj(1000);
            senzor.oddajHitrostInTemperaturo(30, 20);
        }
        assertEquals("108", z.tekst(R.id.textView9));
        assertEquals(String.format("%.1f", z.a.avg * 3.6).replace(',', '.'), z.tekst(R.id.textView5));
    }

    /**
     * Combined sensor on address 7: speed-and-temperature packets update speed, temperature and
     * Beaufort (7.9 gives 4). A speed-and-direction packet shows 90 degrees within 12 s and sets
     * the stored current direction.
     */
    @Test
    public void kombiniranSenzorPoBitu21TemperaturaAliSmer() {
        Zaslon z = Zaslon.odpri("WS_add", 7);
        SenzorVetra senzor = new SenzorVetra(MAC, SenzorVetra.KOMBINIRAN, 7);
        senzor.oddajHitrostInTemperaturoKombinirano(8.4, 15.0);
        assertEquals("8", z.tekst(R.id.textView1));
        assertEquals(".4", z.tekst(R.id.textView2));
        assertEquals("15", z.tekst(R.id.textView4));
        senzor.oddajHitrostInTemperaturoKombinirano(7.9, 15.0);
        assertEquals("4", z.tekst(R.id.textView11));
        senzor.oddajHitrostInSmer(8.4, 90);
        Zaslon.pocakaj(12000);
        assertEquals("90", z.tekst(R.id.textView8));
        assertEquals(90, ((Globalni) z.a.getApplicationContext()).getCurrSmer());
    }

    /**
     * Direction sensor on address 2: 340 degrees is labelled "-20" and 360 is labelled "0". The
     * pointer must cross north rather than go the long way round.
     */
    @Test
    public void senzorSmeriKazalecKratkoPotInOznakaPredznacena() {
        Zaslon z = Zaslon.odpri("WD_add", 2);
        SenzorVetra senzor = new SenzorVetra(MAC, SenzorVetra.SMER, 2);
        senzor.oddajSmer(20);
        Zaslon.pocakaj(8000);
        assertEquals("20", z.tekst(R.id.textView8));
        // od 20 do 340 cez sever, ne cez jug
        senzor.oddajSmer(340);
        kazalecKratkoPot(z, 8, 339.5f, 20.5f);
        assertEquals("-20", z.tekst(R.id.textView8));
        // od 90 do 360 naravnost na sever
        senzor.oddajSmer(90);
        Zaslon.pocakaj(8000);
        senzor.oddajSmer(360);
        kazalecKratkoPot(z, 12, 359.5f, 90.5f);
        assertEquals("0", z.tekst(R.id.textView8));

        // macro vetrnica: kazalec na povecani lestvici, oznaka ostane prava smer
        z.a.findViewById(R.id.imageView9).performLongClick();
        senzor.oddajSmer(30);
        Zaslon.pocakaj(10000);
        assertEquals("30", z.tekst(R.id.textView8));
        // On the macro rose, 30 degrees is still labelled 30 while the pointer stands at 60.
        assertEquals(60f, (z.a.findViewById(R.id.imageView4).getRotation() + 360) % 360, 0.5);
    }

    /**
     * After packets from both sensors stop, a further 40 s must empty speed, temperature and
     * direction to "-/-". The pointer must return to a multiple of 360, and the stored current
     * direction must reset to 10000.
     */
    @Test
    public void po20sBrezPaketovPrikazPrazen() {
        Zaslon z = Zaslon.odpri("WS_add", 3, "WD_add", 2);
        new SenzorVetra(MAC, SenzorVetra.HITROST_TEMPERATURA, 3).oddajHitrostInTemperaturo(6.0, 18.0);
        new SenzorVetra(MAC, SenzorVetra.SMER, 2).oddajSmer(100);
        Zaslon.pocakaj(12000);
        assertEquals("6", z.tekst(R.id.textView1));
        assertEquals("100", z.tekst(R.id.textView8));
        Zaslon.pocakaj(40000);
        assertEquals("-/-", z.tekst(R.id.textView1));
        assertEquals("-/-", z.tekst(R.id.textView4));
        assertEquals("-/-", z.tekst(R.id.textView8));
        assertEquals(0f, z.a.findViewById(R.id.imageView4).getRotation() % 360, 0.01);
        assertEquals(10000, ((Globalni) z.a.getApplicationContext()).getCurrSmer());
    }
}
