/*
 * Stand-in for a wireless wind sensor (a device, not rebuilt here). It makes the adverts a sensor
 * sends, with the sensor UUID and the 32-bit data word where MainActivity parses them, and hands
 * them to the app's running BLE scans through Robolectric's Bluetooth shadows, on the main thread
 * as Android delivers scan results.
 *
 * Data word, bit 0 (most significant) first: bit 0 unused, bits 1-9 sensor address, bit 10 low
 * battery, bits 11-20 speed in tenths of m/s (direction in degrees on a direction sensor),
 * bits 21-31 temperature (tenths of °C + 400) on a speed and temperature sensor; on a combined
 * sensor bit 21 tells temperature (1, tenths of °C + 300 in bits 22-31) from direction (0).
 */
package senzor;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.SystemClock;

import java.util.Set;

public class SenzorVetra {

    public static final String HITROST_TEMPERATURA = "1D136AFBCD7A4A4EBAE0D0BFC7FBCE06";
    public static final String HITROST_TEMPERATURA_STAR = "1D136AFBCD7A4A4EBAE0D0BFC7FBCE00";
    public static final String KOMBINIRAN = "1D136AFBCD7A4A4EBAE0D0BFC7FBCE07";
    public static final String KOMBINIRAN_STAR = "1D136AFBCD7A4A4EBAE0D0BFC7FBCE02";
    public static final String SMER = "CC801A35876C4B4F835FEF5C557ADA6D";

    private final BluetoothDevice naprava;
    private final String uuid;
    private final int naslov;
    private boolean praznaBaterija;

    public SenzorVetra(String mac, String uuid, int naslov) {
        this.naprava = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        this.uuid = uuid;
        this.naslov = naslov;
    }

    public BluetoothDevice getNaprava() {
        return naprava;
    }

    public void setPraznaBaterija(boolean prazna) {
        praznaBaterija = prazna;
    }

    /** Senzor hitrosti in temperature: hitrost v m/s, temperatura v °C. */
    public void oddajHitrostInTemperaturo(double hitrost, double temperatura) {
        oddaj(glava() | desetinke(hitrost) << 11 | (int) Math.round(temperatura * 10 + 400));
    }

    /** Kombinirani senzor, paket s temperaturo (bit 21 = 1). */
    public void oddajHitrostInTemperaturoKombinirano(double hitrost, double temperatura) {
        oddaj(glava() | desetinke(hitrost) << 11 | 1 << 10 | (int) Math.round(temperatura * 10 + 300));
    }

    /** Kombinirani senzor, paket s smerjo v stopinjah (bit 21 = 0). */
    public void oddajHitrostInSmer(double hitrost, int smer) {
        oddaj(glava() | desetinke(hitrost) << 11 | smer);
    }

    /** Senzor smeri: smer v stopinjah. */
    public void oddajSmer(int smer) {
        oddaj(glava() | smer << 11);
    }

    private int glava() {
        return naslov << 22 | (praznaBaterija ? 1 << 21 : 0);
    }

    private static int desetinke(double hitrost) {
        return (int) Math.round(hitrost * 10) & 0x3FF;
    }

    /** Oglas: zastavice, videz, podatki storitve z UUID senzorja in podatkovno besedo, moc oddajnika. */
    public byte[] oglas(int beseda) {
        byte[] b = new byte[32];
        int i = 0;
        b[i++] = 2; b[i++] = 0x01; b[i++] = 0x06;
        b[i++] = 3; b[i++] = 0x19; b[i++] = 0x40; b[i++] = 0x05;
        b[i++] = 21; b[i++] = 0x21;
        for (int k = 0; k < 16; k++) {
            b[i++] = (byte) Integer.parseInt(uuid.substring(2 * k, 2 * k + 2), 16);
        }
        b[i++] = (byte) (beseda >>> 24); b[i++] = (byte) (beseda >>> 16);
        b[i++] = (byte) (beseda >>> 8); b[i++] = (byte) beseda;
        b[i++] = 2; b[i++] = 0x0A; b[i] = 0;
        return b;
    }

    /** Preda oglas vsem tekocim iskanjem; pocaka, da aplikacija iskanje zacne (najvec 5 s). */
    public void oddaj(int beseda) {
        BluetoothLeScanner iskalnik = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        Set<ScanCallback> poslusalci = shadowOf(iskalnik).getScanCallbacks();
        for (long konec = System.currentTimeMillis() + 5000; poslusalci.isEmpty() && System.currentTimeMillis() < konec; ) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            poslusalci = shadowOf(iskalnik).getScanCallbacks();
        }
        ScanResult rezultat = new ScanResult(naprava, ScanRecord.parseFromBytes(oglas(beseda)), -60,
                SystemClock.elapsedRealtimeNanos());
        for (ScanCallback poslusalec : poslusalci) {
            poslusalec.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, rezultat);
        }
    }
}
