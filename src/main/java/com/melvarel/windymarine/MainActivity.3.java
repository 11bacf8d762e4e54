package com.melvarel.windymarine;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MainActivity extends Activity {

    private static BluetoothGatt bluetoothGatt;
    boolean gattVzpostavljen;
    boolean zgodovinaZahtevana;
    private int histStatus;

    // log tab
    public static double[] averSpeedLogBuff = new double[300];
    public static double[] peakSpeedLogBuff = new double[300];
    public static double[] tempLogBuff= new double[300];
    static int[] dirLogBuff= new int[300];
    int stevecTemp2s;
    double vsotaTemp2s;

    // ZA BRANJE ZGODOVINE
    private static HexBin converter = new HexBin();
    private int histStPaketov;
    /**
     * History tables hold 300 ten-minute, 360 one-hour, 360 six-hour and 720 forty-eight-hour
     * slots, each filled from the last index toward 0.
     */
    private static double[] averSp10min = new double[300];
    private static double[] peakSp10min = new double[300];
    private static int[] dir10min = new int[300];

    private static double[] averSp1h = new double[360];
    private static double[] peakSp1h = new double[360];
    private static int[] dir1h = new int[360];

    private static double[] averSp6h = new double[360];
    private static double[] peakSp6h = new double[360];
    private static int[] dir6h = new int[360];

    private static double[] averSp48h = new double[720];
    private static double[] peakSp48h = new double[720];
    private static int[] dir48h = new int[720];
    private static double[] temp48h = new double[720];

    /**
     * Fills every log slot with 10000 and clears the 2-second temperature sum and counter.
     */
    public void resetirajVseZaLog(){
        for(int i = 0; i < 300; i++) {
            averSpeedLogBuff[i] = 10000;
            peakSpeedLogBuff[i] = 10000;
            tempLogBuff[i] = 10000;
            dirLogBuff[i] = 10000;
        }
        vsotaTemp2s = 0;
        stevecTemp2s = 0;
    }


    private static final UUID HistServiceUuid = UUID.fromString("1D136AFB-CD7A-4A4E-BAE0-D0BFC7FBCE01");
    private static final UUID HistCharacteristicUuid = UUID.fromString("e7add780-b042-4876-aae1-112855353cc1");
    private static final UUID HistDescriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    ProgressDialog loading;
    public String loadingMsg = ""; // sporocilo, ki ga changeMessage prikaze v loadingu
    /**
     * The message is read when the runnable runs, so it shows the latest text even if several
     * posts are queued.
     */
    private Runnable changeMessage = new Runnable() {//to se klice samo po potrebi
        public void run() {
            loading.setMessage(loadingMsg);
        }
    };


    // GATT CALLBACK ZA BRANJE
    public final BluetoothGattCallback readGattCallback = new BluetoothGattCallback() {
        // Queue of characteristics still to subscribe. The head is the one whose descriptor write
        // is outstanding, and it is removed only when that write is confirmed.
        List<BluetoothGattCharacteristic> chars = new ArrayList<BluetoothGattCharacteristic>();

        @Override
        public void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {

            // Service discovery starts only after the connection is up. onServicesDiscovered then
            // picks history or live subscriptions.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.v("GATT", "Connected!");
                gattVzpostavljen = true;
                stopScanning();
                bluetoothGatt.discoverServices();
            }
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.v("GATT", "Disconnected...");
                gattVzpostavljen = false;
            }
        }


        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
            // The branch depends on zgodovinaZahtevana being set before the connection is made.
            if (zgodovinaZahtevana){
                BluetoothGattCharacteristic characteristic = bluetoothGatt
                        .getService(HistServiceUuid)
                        .getCharacteristic(HistCharacteristicUuid);
                MainActivity.bluetoothGatt.setCharacteristicNotification(characteristic, true);
                // 0x2902 org.bluetooth.descriptor.gatt.client_characteristic_configuration.xml
                UUID uuid = HistDescriptorUuid;
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(uuid);
                // Writing ENABLE_NOTIFICATION_VALUE to the descriptor makes the device send
                // notifications. setCharacteristicNotification alone only enables local delivery.
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                MainActivity.bluetoothGatt.writeDescriptor(descriptor);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                subscribeToCharacteristics(bluetoothGatt);
                histStatus = 2; // histStatus == 2 --> 2 je statusna stevilka za fazo ko zeli uporabnik dobiti zgodovino.
                // (histStatus == 3 --> prihajajo paketi zgodovine)
            }

            else{
                List<BluetoothGattService> vsiServisi;
                vsiServisi = bluetoothGatt.getServices();
                BluetoothGattService storitev = null;
                for(int i = 0; i < vsiServisi.size(); i++)
                {
                    if(vsiServisi.get(i).getCharacteristics().size() > 2) // zadnja storitev z vec kot dvema karakteristikama
                        storitev = vsiServisi.get(i);
                }

                // Only the first three characteristics of the chosen service are queued, in list
                // order.
                chars.add(storitev.getCharacteristics().get(0));
                chars.add(storitev.getCharacteristics().get(1));
                chars.add(storitev.getCharacteristics().get(2));
                subscribeToCharacteristics(bluetoothGatt);
            }
        }

        // vklopi obvestila za prvo karakteristiko v seznamu; naslednjo sprozi onDescriptorWrite
        private void subscribeToCharacteristics(BluetoothGatt bluetoothGatt) {
            // An empty queue ends the subscription chain.
            if (chars.size() == 0) {
                return;
            }
            // Android GATT accepts only one outstanding operation, so only the head of the queue
            // is written. onDescriptorWrite starts the next one.
            BluetoothGattCharacteristic characteristic = chars.get(0);
            bluetoothGatt.setCharacteristicNotification(characteristic, true);
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            UUID uuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(uuid);

            // Without the client configuration descriptor nothing is written and no
            // onDescriptorWrite follows, so the rest of the queue is not processed.
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                bluetoothGatt.writeDescriptor(descriptor);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(bluetoothGatt, descriptor, status);
            // While history is requested the queue is not advanced, so the history descriptor
            // write ends the chain.
            if (!zgodovinaZahtevana){
                chars.remove(0);
                subscribeToCharacteristics(bluetoothGatt);
            }
        }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

                if (zgodovinaZahtevana){
                    histStPaketov ++;
                    // 0.260417 is about 100/384, so the percentage reaches 100 on the last packet.
                    // Packet 192 shows 50%.
                    loadingMsg = "Loading data... " + String.valueOf(Math.round(histStPaketov*0.260417))+"%";
                    runOnUiThread(changeMessage);
                    histStatus = 3; // statusna stevilka 3 pove da prihajajo paketi zgodovine

                    // paketi 1-204: pet 32-bitnih zapisov (3 biti status, 9 bitov smer, 10 bitov sunek, 10 bitov povprecje)
                    if (histStPaketov <= 204) {
                        byte[] chVal = characteristic.getValue();
                        // Each 4-byte record arrives least significant byte first. Reversing every
                        // group of four makes the hex string read from the top bit down. The value
                        // must hold at least 20 bytes, or indexing throws.
                        byte[] chVal2 = {chVal[3], chVal[2], chVal[1], chVal[0], chVal[7], chVal[6], chVal[5], chVal[4], chVal[11], chVal[10], chVal[9], chVal[8], chVal[15], chVal[14], chVal[13], chVal[12], chVal[19], chVal[18], chVal[17], chVal[16]};
                        String hms = converter.encode(chVal2);
                        // Two hex characters per byte, so each 8-character slice is one 32-bit
                        // record.
                        String s1 = hms.substring(0, 8);
                        String s2 = hms.substring(8, 16);
                        String s3 = hms.substring(16, 24);
                        String s4 = hms.substring(24, 32);
                        String s5 = hms.substring(32, 40);


                        s1 = hexToBin(s1);
                        s2 = hexToBin(s2);
                        s3 = hexToBin(s3);
                        s4 = hexToBin(s4);
                        s5 = hexToBin(s5);

                        // The bit offsets assume hexToBin gives 4 bits per hex digit with leading
                        // zeros kept, 32 bits per record.
                        String notekd1 = s1.substring(0, 3);
                        String avedir1 = s1.substring(3, 12);
                        // Ten bits give 0 to 1023, so speeds range from 0.0 to 102.3 after
                        // dividing by 10.
                        double peak1 = (Integer.parseInt(s1.substring(12, 22), 2)) / 10.0;
                        double aver1 = (Integer.parseInt(s1.substring(22, 32), 2)) / 10.0;

                        String notekd2 = s2.substring(0, 3);
                        String avedir2 = s2.substring(3, 12);
                        double peak2 = (Integer.parseInt(s2.substring(12, 22), 2)) / 10.0;
                        double aver2 = (Integer.parseInt(s2.substring(22, 32), 2)) / 10.0;

                        String notekd3 = s3.substring(0, 3);
                        String avedir3 = s3.substring(3, 12);
                        double peak3 = (Integer.parseInt(s3.substring(12, 22), 2)) / 10.0;
                        double aver3 = (Integer.parseInt(s3.substring(22, 32), 2)) / 10.0;

                        String notekd4 = s4.substring(0, 3);
                        String avedir4 = s4.substring(3, 12);
                        double peak4 = (Integer.parseInt(s4.substring(12, 22), 2)) / 10.0;
                        double aver4 = (Integer.parseInt(s4.substring(22, 32), 2)) / 10.0;

                        String notekd5 = s5.substring(0, 3);
                        String avedir5 = s5.substring(3, 12);
                        double peak5 = (Integer.parseInt(s5.substring(12, 22), 2)) / 10.0;
                        double aver5 = (Integer.parseInt(s5.substring(22, 32), 2)) / 10.0;

                        // Nine bits of direction give 0 to 511.
                        int kdIdirection1 = Integer.parseInt(avedir1, 2);
                        int kdIdirection2 = Integer.parseInt(avedir2, 2);
                        int kdIdirection3 = Integer.parseInt(avedir3, 2);
                        int kdIdirection4 = Integer.parseInt(avedir4, 2);
                        int kdIdirection5 = Integer.parseInt(avedir5, 2);

                        int kdIstatus1 = Integer.parseInt(notekd1, 2);
                        int kdIstatus2 = Integer.parseInt(notekd2, 2);
                        int kdIstatus3 = Integer.parseInt(notekd3, 2);
                        int kdIstatus4 = Integer.parseInt(notekd4, 2);
                        int kdIstatus5 = Integer.parseInt(notekd5, 2);

                        // zapisi se vpisujejo od konca tabele proti zacetku
                        if (histStPaketov > 0 && histStPaketov <= 60) {
                            // 60 packets of 5 records fill all 300 slots. Packet 1 writes 299 down
                            // to 295 and packet 60 writes 4 down to 0.
                            averSp10min[(299 - ((histStPaketov-1)*5+0))] = aver1;
                            averSp10min[(299 - ((histStPaketov-1)*5+1))] = aver2;
                            averSp10min[(299 - ((histStPaketov-1)*5+2))] = aver3;
                            averSp10min[(299 - ((histStPaketov-1)*5+3))] = aver4;
                            averSp10min[(299 - ((histStPaketov-1)*5+4))] = aver5;

                            peakSp10min[(299 -((histStPaketov-1)*5+0))] = peak1;
                            peakSp10min[(299 - ((histStPaketov-1)*5+1))] = peak2;
                            peakSp10min[(299 - ((histStPaketov-1)*5+2))] = peak3;
                            peakSp10min[(299 - ((histStPaketov-1)*5+3))] = peak4;
                            peakSp10min[(299 - ((histStPaketov-1)*5+4))] = peak5;

                            dir10min[(299 -((histStPaketov-1)*5+0))] = kdIdirection1;
                            dir10min[(299 - ((histStPaketov-1)*5+1))] = kdIdirection2;
                            dir10min[(299 - ((histStPaketov-1)*5+2))] = kdIdirection3;
                            dir10min[(299 - ((histStPaketov-1)*5+3))] = kdIdirection4;
                            dir10min[(299 - ((histStPaketov-1)*5+4))] = kdIdirection5;
                        }
                        else if (histStPaketov > 60 && histStPaketov <= 132){
                            // Packets 61 to 132 are 72 packets, or 360 records, filling 359 down
                            // to 0.
                            averSp1h[(359 - ((histStPaketov - 61)*5+0))] = aver1;
                            averSp1h[(359 - ((histStPaketov - 61)*5+1))] = aver2;
                            averSp1h[(359 - ((histStPaketov - 61)*5+2))] = aver3;
                            averSp1h[(359 - ((histStPaketov - 61)*5+3))] = aver4;
                            averSp1h[(359 - ((histStPaketov - 61)*5+4))] = aver5;

                            peakSp1h[(359 - ((histStPaketov - 61)*5+0))] = peak1;
                            peakSp1h[(359 - ((histStPaketov - 61)*5+1))] = peak2;
                            peakSp1h[(359 - ((histStPaketov - 61)*5+2))] = peak3;
                            peakSp1h[(359 - ((histStPaketov - 61)*5+3))] = peak4;
                            peakSp1h[(359 - ((histStPaketov - 61)*5+4))] = peak5;

                            dir1h[(359 - ((histStPaketov - 61)*5+0))] = kdIdirection1;
                            dir1h[(359 - ((histStPaketov - 61)*5+1))] = kdIdirection2;
                            dir1h[(359 - ((histStPaketov - 61)*5+2))] = kdIdirection3;
                            dir1h[(359 - ((histStPaketov - 61)*5+3))] = kdIdirection4;
                            dir1h[(359 - ((histStPaketov - 61)*5+4))] = kdIdirection5;

                        }
                        else if (histStPaketov > 132 && histStPaketov <= 204){
                            // Same layout for packets 133 to 204, again 72 packets and 360
                            // records.
                            averSp6h[(359 - ((histStPaketov - 133)*5+0))] = aver1;
                            averSp6h[(359 - ((histStPaketov - 133)*5+1))] = aver2;
                            averSp6h[(359 - ((histStPaketov - 133)*5+2))] = aver3;
                            averSp6h[(359 - ((histStPaketov - 133)*5+3))] = aver4;
                            averSp6h[(359 - ((histStPaketov - 133)*5+4))] = aver5;

                            peakSp6h[(359 - ((histStPaketov - 133)*5+0))] = peak1;
                            peakSp6h[(359 - ((histStPaketov - 133)*5+1))] = peak2;
                            peakSp6h[(359 - ((histStPaketov - 133)*5+2))] = peak3;
                            peakSp6h[(359 - ((histStPaketov - 133)*5+3))] = peak4;
                            peakSp6h[(359 - ((histStPaketov - 133)*5+4))] = peak5;

                            dir6h[(359 - ((histStPaketov - 133)*5+0))] = kdIdirection1;
                            dir6h[(359 - ((histStPaketov - 133)*5+1))] = kdIdirection2;
                            dir6h[(359 - ((histStPaketov - 133)*5+2))] = kdIdirection3;
                            dir6h[(359 - ((histStPaketov - 133)*5+3))] = kdIdirection4;
                            dir6h[(359 - ((histStPaketov - 133)*5+4))] = kdIdirection5;

                        }

                    }
                    // paketi 205-384: stirje 40-bitni zapisi (1 bit status, 9 bitov smer, 10 bitov temperatura, 10 bitov sunek, 10 bitov povprecje)
                    else if(histStPaketov <= 384) {
                        byte[] chVal = characteristic.getValue();
                        // Here records are 5 bytes long and each group of five is reversed the
                        // same way, so 20 bytes hold exactly four records.
                        byte[] chVal2 = {chVal[4],chVal[3],chVal[2], chVal[1], chVal[0], chVal[9], chVal[8], chVal[7], chVal[6], chVal[5], chVal[14], chVal[13], chVal[12], chVal[11], chVal[10], chVal[19], chVal[18], chVal[17], chVal[16], chVal[15]};
                        String hms = converter.encode(chVal2);
                        // Ten hex characters per 40-bit record.
                        String s1 = hms.substring(0, 10);
                        String s2 = hms.substring(10, 20);
                        String s3 = hms.substring(20, 30);
                        String s4 = hms.substring(30, 40);

                        s1 = hexToBin(s1);
                        s2 = hexToBin(s2);
                        s3 = hexToBin(s3);
                        s4 = hexToBin(s4);

                        String notekd1 = s1.substring(0, 1);
                        String avedir1 = s1.substring(1, 10);
                        // Temperature carries an offset of 300 tenths: raw 250 gives -5.0, raw 0
                        // gives -30.0 and raw 1023 gives 72.3.
                        double temp1 = (Integer.parseInt(s1.substring(10, 20), 2) - 300) / 10.0;
                        double peak1 = (Integer.parseInt(s1.substring(20, 30), 2)) / 10.0;
                        double aver1 = (Integer.parseInt(s1.substring(30, 40), 2)) / 10.0;

                        String notekd2 = s2.substring(0, 1);
                        String avedir2 = s2.substring(1, 10);
                        double temp2 = (Integer.parseInt(s2.substring(10, 20), 2) - 300) / 10.0;
                        double peak2 = (Integer.parseInt(s2.substring(20, 30), 2)) / 10.0;
                        double aver2 = (Integer.parseInt(s2.substring(30, 40), 2)) / 10.0;

                        String notekd3 = s3.substring(0, 1);
                        String avedir3 = s3.substring(1, 10);
                        double temp3 = (Integer.parseInt(s3.substring(10, 20), 2) - 300) / 10.0;
                        double peak3 = (Integer.parseInt(s3.substring(20, 30), 2)) / 10.0;
                        double aver3 = (Integer.parseInt(s3.substring(30, 40), 2)) / 10.0;

                        String notekd4 = s4.substring(0, 1);
                        String avedir4 = s4.substring(1, 10);
                        double temp4 = (Integer.parseInt(s4.substring(10, 20), 2) - 300) / 10.0;
                        double peak4 = (Integer.parseInt(s4.substring(20, 30), 2)) / 10.0;
                        double aver4 = (Integer.parseInt(s4.substring(30, 40), 2)) / 10.0;

                        int kdIdirection1 = Integer.parseInt(avedir1, 2);
                        int kdIdirection2 = Integer.parseInt(avedir2, 2);
                        int kdIdirection3 = Integer.parseInt(avedir3, 2);
                        int kdIdirection4 = Integer.parseInt(avedir4, 2);

                        int kdIstatus1 = Integer.parseInt(notekd1, 2);
                        int kdIstatus2 = Integer.parseInt(notekd2, 2);
                        int kdIstatus3 = Integer.parseInt(notekd3, 2);
                        int kdIstatus4 = Integer.parseInt(notekd4, 2);

                            // 180 packets of 4 records fill 720 slots. Packet 205 writes 719 down
                            // to 716 and packet 384 writes 3 down to 0.
                            averSp48h[(719 - ((histStPaketov - 205)*4+0))] = aver1;
                            averSp48h[(719 - ((histStPaketov - 205)*4+1))] = aver2;
                            averSp48h[(719 - ((histStPaketov - 205)*4+2))] = aver3;
                            averSp48h[(719 - ((histStPaketov - 205)*4+3))] = aver4;

                            peakSp48h[(719 - ((histStPaketov - 205)*4+0))] = peak1;
                            peakSp48h[(719 - ((histStPaketov - 205)*4+1))] = peak2;
                            peakSp48h[(719 - ((histStPaketov - 205)*4+2))] = peak3;
                            peakSp48h[(719 - ((histStPaketov - 205)*4+3))] = peak4;

                            dir48h[(719 - ((histStPaketov - 205)*4+0))] = kdIdirection1;
                            dir48h[(719 - ((histStPaketov - 205)*4+1))] = kdIdirection2;
                            dir48h[(719 - ((histStPaketov - 205)*4+2))] = kdIdirection3;
                            dir48h[(719 - ((histStPaketov - 205)*4+3))] = kdIdirection4;

                            temp48h[(719 - ((histStPaketov - 205)*4+0))] = temp1;
                            temp48h[(719 - ((histStPaketov - 205)*4+1))] = temp2;
                            temp48h[(719 - ((histStPaketov - 205)*4+2))] = temp3;
                            temp48h[(719 - ((histStPaketov - 205)*4+3))] = temp4;
                    }


                    // 204 + 180 = 384 packets complete the transfer. Clearing zgodovinaZahtevana
                    // stops later notifications from being counted as history.
                    if (histStPaketov >= 384) {

                        zgodovinaZahtevana = false;
                        histStatus = 4; // statusna stevilka 4 pove da je prisla celotna zgodovina


                        // Closing GATT, restarting the scan and touching the dialog and graphs are
                        // all done on the UI thread.
                        MainActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                zapriGatt();
                                startScanning();

                                if (loading != null) { //če je vključena ikona ki se vrti.
                                    // This already runs on the UI thread, so runOnUiThread runs
                                    // the dialog cancel at once, before izrisGrafov.
                                    MainActivity.this.runOnUiThread(new Runnable() {
                                        public void run() {
                                            loading.cancel();
                                            zgodovinaZahtevana = false;
                                        }
                                    });
                                }
                            izrisGrafov();
                            }
                        });
                    }
                }
            }

        };

}
