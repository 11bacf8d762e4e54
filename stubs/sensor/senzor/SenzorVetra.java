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
 *
 * For the history download it plays the sensor's GATT side through ShadowBluetoothGatt: the
 * history service ...CE01 with characteristic ...cc1 and its 0x2902 descriptor, then 384
 * notifications of 20 bytes. Packets 1-204 hold five 32-bit records (3 bits status, 9 bits
 * direction, 10 bits peak, 10 bits average, speeds in tenths of m/s), packets 205-384 four 40-bit
 * records (1 bit status, 9 bits direction, 10 bits temperature in tenths of °C + 300, 10 bits peak,
 * 10 bits average); each record least significant byte first. Packets 1-60 carry the 10 min
 * series, 61-132 the 1 h, 133-204 the 6 h and 205-384 the 48 h series, newest record first.
 */
package senzor;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.SystemClock;

import java.util.List;
import java.util.Set;
import java.util.UUID;

public class SenzorVetra {

    public static final String HITROST_TEMPERATURA = "1D136AFBCD7A4A4EBAE0D0BFC7FBCE06";
    public static final String KOMBINIRAN = "1D136AFBCD7A4A4EBAE0D0BFC7FBCE07";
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

    private static final UUID ZGODOVINA = UUID.fromString("1D136AFB-CD7A-4A4E-BAE0-D0BFC7FBCE01");
    private static final UUID ZGODOVINA_ZNACILNOST = UUID.fromString("e7add780-b042-4876-aae1-112855353cc1");
    private static final UUID OPISNIK = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private BluetoothGattCharacteristic znacilnost;

    /**
     * Sprejme povezavo, ki jo je aplikacija odprla do te naprave: ponudi storitev zgodovine in
     * sporoci, da je povezava vzpostavljena. Vrne null, ce aplikacija povezave ni odprla.
     */
    public BluetoothGatt sprejmiPovezavo() {
        List<BluetoothGatt> povezave = shadowOf(naprava).getBluetoothGatts();
        if (povezave.isEmpty()) {
            return null;
        }
        BluetoothGatt gatt = povezave.get(povezave.size() - 1);
        BluetoothGattService storitev = new BluetoothGattService(ZGODOVINA, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        znacilnost = new BluetoothGattCharacteristic(ZGODOVINA_ZNACILNOST,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        znacilnost.addDescriptor(new BluetoothGattDescriptor(OPISNIK,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        storitev.addCharacteristic(znacilnost);
        shadowOf(gatt).addDiscoverableService(storitev);
        shadowOf(gatt).allowCharacteristicNotification(znacilnost);
        shadowOf(gatt).notifyConnection(naprava.getAddress());
        return gatt;
    }

    /**
     * Poslje pakete zgodovine od {@code prvi} do {@code zadnji} (1 do 384). Zapisi so najstarejsi prvi:
     * {sunek m/s, povprecje m/s, smer} in za 48 h se temperatura v °C; 10000 pomeni, da podatka ni,
     * in se poslje kot najvecja vrednost polja.
     */
    public void posljiZgodovino(BluetoothGatt gatt, double[][] min10, double[][] h1, double[][] h6, double[][] h48,
            int prviPaket, int zadnjiPaket) {
        for (int p = prviPaket; p <= zadnjiPaket; p++) {
            byte[] paket = new byte[20];
            if (p <= 204) {
                double[][] serija = p <= 60 ? min10 : p <= 132 ? h1 : h6;
                int prvi = p <= 60 ? (p - 1) * 5 : p <= 132 ? (p - 61) * 5 : (p - 133) * 5;
                for (int k = 0; k < 5; k++) {
                    double[] z = serija[serija.length - 1 - (prvi + k)];
                    long beseda = (long) polje(z[2], 1, 0, 0x1FF) << 20 | polje(z[0], 10, 0, 0x3FF) << 10
                            | polje(z[1], 10, 0, 0x3FF);
                    zapisi(paket, k * 4, beseda, 4);
                }
            } else {
                int prvi = (p - 205) * 4;
                for (int k = 0; k < 4; k++) {
                    double[] z = h48[h48.length - 1 - (prvi + k)];
                    long beseda = (long) polje(z[2], 1, 0, 0x1FF) << 30 | (long) polje(z[3], 10, 300, 0x3FF) << 20
                            | polje(z[0], 10, 0, 0x3FF) << 10 | polje(z[1], 10, 0, 0x3FF);
                    zapisi(paket, k * 5, beseda, 5);
                }
            }
            znacilnost.setValue(paket);
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, znacilnost, paket);
        }
    }

    private static int polje(double vrednost, double faktor, int odmik, int najvec) {
        if (vrednost >= 10000) {
            return najvec;
        }
        return (int) Math.max(0, Math.min(najvec, Math.round(vrednost * faktor) + odmik));
    }

    private static void zapisi(byte[] paket, int od, long beseda, int bajtov) {
        for (int i = 0; i < bajtov; i++) {
            paket[od + i] = (byte) (beseda >>> (8 * i));
        }
    }
}
