package com.melvarel.windymarine;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

public class MainActivity extends Activity {
	
    private float live_meritev;
    private String podatki;
    private byte SP_unit;
    private byte BSPD_unit;
    private boolean LogON;
    private boolean cloudLive;
    private byte T_unit;
    public static boolean WS_lowbatt = false;
    public static boolean WD_lowbatt = false;
    private boolean ActIsRunning;
    private short WS_add;
    private short WD_add;
    private boolean AlarmON;
    private short AlarmV;
    boolean smerNiPodatka = true;
    int[] dirBuffer2s = new int[10];
    int stevecDirBuffer2s;
    int[] dirBuffer10s = new int[100];
    int stevecDirBuffer10s;
    int stevecSpeed2s;
    int stevecSpeed10s;
    int stevecTemp2s;
    int stevecTemp4min;
    float speed2sPeak;
    float speed10sPeak;
    float vsotaSpeed2sAvg;
    float vsotaSpeed10sAvg;
    float vsotaTemp4minAvg;
    double vsotaTemp2s;
    
    float currWindSpeed;
    float boatSpeed;
    String windMode = "app";
    
    boolean speedNiDosega = true;
    boolean dirNiDosega = true;
    float hitrost_popravek = 0;
    float temp_popravek = 0;
    int smer_popravek = 0;
    float smer_do = 0;
    float smerZaTWD = 0;
    
    float max = 0;
    int stevec_hitrost = 0;
    int stevec_smer = 0;
    int stevec_prejetih_za_graf = 0;
    int stevec_prejetih_za_graf_combi = 0;
    float vsota_hitrosti_za_graf = 0;
    float max_za_graf = 0;
    int stevec_prejetih_za_graf_3min = 0;
    float vsota_hitrosti_za_graf_3min = 0;
    float max_za_graf_3min = 0;
    float vsota_temperatur = 0;
    float vsota_temperatur_combi = 0;
    String temp_String_C = "";
    String temp_String_F = "";
    
    Float temp_C;
    Float temp_F;
    private int WSadresa;
    private int WDadresa;    
    private boolean vrsta_senzorja;
    
    int stevilo_meritev_za_avg = 0;
    
    boolean hitrost_prisotna = false;
    boolean smer_prisotna = false;
    private float zadnja_meritev;
    
    ObjectAnimator animation;
    
    private static MediaPlayer alarm_sound;
    boolean alarm_aktiviran = false;
    
    /**
     * Parses the packet held in podatki, not the string parameter. The marker found in it selects
     * the bit layout, and eight hex characters at offsets 50 to 57 hold one 32-bit word. A packet
     * shorter than 58 characters throws here.
     */
    private void NewDataReceived(String string) {
		
	 	// 1 = speed shown in the user unit has three digits, the decimal digit is hidden
	 	float lowBatWS = 0;
	 
		Globalni global = (Globalni) getApplicationContext();

		ImageView LowBatImg = (ImageView) findViewById(R.id.imageView5);
		
		// Data samples
		float speed = 9999;
		int dir = 9999;
		float temp = 9999;
		
		// Restore preferences
		SharedPreferences UporabniskeNastavitve = getSharedPreferences("UporabniskeNastavitve", 0);
		// Settings are read again for every packet, so a changed unit, address or alarm limit
		// applies from the next packet on. The stored ints are cut down to short or byte.
		WS_add = (short) UporabniskeNastavitve.getInt("WS_add", 0);
		WD_add = (short) UporabniskeNastavitve.getInt("WD_add", 0);
		T_unit = (byte) UporabniskeNastavitve.getInt("T_unit", 0);
		SP_unit = (byte) UporabniskeNastavitve.getInt("SP_unit", 0);
		BSPD_unit = (byte) UporabniskeNastavitve.getInt("BSPD_unit", 0);
		AlarmON = UporabniskeNastavitve.getBoolean("AlarmON", false);
		LogON = UporabniskeNastavitve.getBoolean("LogON", false);
		cloudLive = UporabniskeNastavitve.getBoolean("cloudLive", false);
		AlarmV = (short) UporabniskeNastavitve.getInt("AlarmV", 0);
		
		// Packets with speed plus either temperature or direction in the same word
if (podatki.lastIndexOf("1D136AFBCD7A4A4EBAE0D0BFC7FBCE02") > -1 || podatki.lastIndexOf("1D136AFBCD7A4A4EBAE0D0BFC7FBCE07") > -1 || podatki.lastIndexOf("1D136AFBCD7A4A4EBAE0D0BFC7FBCE08") > -1) {

// Combined sensor: speed and, by bit 21, either temperature or direction all come in one word.
vrsta_senzorja = true;

// uint32 = dolžina 8-je
String hex_podatki = podatki.substring(50, 58);
// Padding to 32 characters keeps the fixed bit offsets below valid however long the binary string
// is.
String bin = hex2bin(hex_podatki);
int dolzina = bin.length();
for(int i = dolzina; i < 32; i++) {
bin = "0" + bin;
}

// Bits 11 to 20 hold a 10-bit speed (0 to 1023). After hitrost_popravek it is in tenths of m/s,
// e.g. 123 with factor 1 gives 12.3 m/s.
String hitrost_str = bin.substring(11, 21);
int hitrost_int = Integer.parseInt(hitrost_str, 2);
float hitrost = hitrost_int * hitrost_popravek;
if(hitrost < 0) hitrost=0;

// address of this recieved packet
String WSadresa_str = bin.substring(1, 10);
// Bits 1 to 9 form the 9-bit sender address (0 to 511). Only packets whose address equals WS_add
// are used.
WSadresa = Integer.parseInt(WSadresa_str, 2);

// check if address is the same as weather station address
if(WSadresa == WS_add ) {

global.setCurrHitrost( hitrost );

// Is low battery?
String WS_lowbat = bin.substring(10, 11);
// Bit 10 is the low battery flag of the sender.
if(WS_lowbat.equals("1")) {

WS_lowbatt = true;

} else {

WS_lowbatt = false;

}  

stevec_hitrost++;
hitrost_prisotna = true;
speedNiDosega = false;
// One sensor carries both values here, so both "not reached" flags are cleared.
dirNiDosega = false;
currWindSpeed = hitrost/10;
float hitrost_v_uporabniski_enoti = 0;

if(SP_unit != 0) { // 0 = m/s

if (SP_unit == 1) { //Kilometer na ura (km/h)

hitrost_v_uporabniski_enoti = (float) ((hitrost/10)*3.6);

} else if (SP_unit == 2) { // Vozli (kn)

hitrost_v_uporabniski_enoti = (float) ((hitrost/10)*1.94);

} else if (SP_unit == 3) { //Milja na ura (mph)

hitrost_v_uporabniski_enoti = (float) ((hitrost/10)*2.24);

}

}

lowBatWS = 0;

// At 100 or more in the user unit, e.g. 30 m/s = 108 km/h, the value is rounded to whole tenths of
// m/s and the decimal digit is hidden to fit three digits.
if(hitrost_v_uporabniski_enoti >= 100) {

hitrost = Math.round(hitrost);
lowBatWS = 1;
}

// speed in tenths of the unit
float hitrost_desetinke = hitrost;
hitrost = hitrost/10;
speed = hitrost;
TextView hitrost1 = (TextView) findViewById(R.id.textView1);
TextView hitrost2 = (TextView) findViewById(R.id.textView2);
TextView beaufort = (TextView) findViewById(R.id.textView11);
TextView orientir = (TextView) findViewById(R.id.orientir);
TextView merska_enota = (TextView) findViewById(R.id.textView5);
TextView merska_enota2 = (TextView) findViewById(R.id.textView6);
ImageView image = (ImageView) findViewById(R.id.signal1);
// Shows the signal icon lit for 250 ms per accepted speed packet.
final Handler handler = new Handler();

handler.postDelayed(new Runnable() {
ImageView image = (ImageView) findViewById(R.id.signal1);
    @Override
public void run() {
image.setImageResource(R.drawable.signal0);
    }
}, 250);
image.setImageResource(R.drawable.signal1);

// Thresholds are in m/s, and hitrost is in m/s from here on.
if(hitrost < 0.3)beaufort.setText("0");
else if(hitrost >= 0.3 && hitrost<=1.5)beaufort.setText("1");
else if(hitrost >= 1.6  && hitrost<=3.4)beaufort.setText("2");
else if(hitrost >= 3.5  && hitrost<=5.4)beaufort.setText("3");
else if(hitrost >= 5.5  && hitrost<=7.9)beaufort.setText("4");
else if(hitrost >= 8.0  && hitrost<=10.7)beaufort.setText("5");
else if(hitrost >= 10.8 && hitrost<=13.8)beaufort.setText("6");
else if(hitrost >= 13.9 && hitrost<=17.1)beaufort.setText("7");
else if(hitrost >= 17.2 && hitrost <= 20.7)beaufort.setText("8");
else if(hitrost >= 20.8 && hitrost <= 24.4)beaufort.setText("9");
else if(hitrost >= 24.5 && hitrost<=28.4)beaufort.setText("10");
else if(hitrost >= 28.5 && hitrost<=32.6)beaufort.setText("11");
else if(hitrost >= 32.7 )beaufort.setText("12");

// Only readings of 0 to 70 m/s feed the max, the averages and the graph sums. Values outside that
// range still update the display.
if(hitrost >= 0 && hitrost <= 70) {

if(hitrost >= max)max = hitrost;
        
stevilo_meritev_za_avg++;	        
dodajAVG_mer(hitrost);
zadnja_meritev = hitrost;
live_meritev = hitrost;

izracunAVG();
stevec_prejetih_za_graf++;
stevec_prejetih_za_graf_3min++;
vsota_hitrosti_za_graf = vsota_hitrosti_za_graf + hitrost;
vsota_hitrosti_za_graf_3min = vsota_hitrosti_za_graf_3min + hitrost;
// The peak is kept rounded to 0.1 m/s, e.g. 123.4 tenths gives 123, then 12.3.
if(hitrost >= max_za_graf){
max_za_graf = hitrost_desetinke;
max_za_graf = (float) (Math.round(max_za_graf));
max_za_graf = max_za_graf/10;
}
if(hitrost >= max_za_graf_3min){
max_za_graf_3min = hitrost_desetinke;
max_za_graf_3min = (float) (Math.round(max_za_graf_3min));
max_za_graf_3min = max_za_graf_3min/10;
}
prikaziWindSpeedPeak();

// In true-wind mode only the displayed value is replaced. The max, averages and graph sums above
// keep the measured speed.
if(windMode == "true") {
hitrost_desetinke = trueWindSpeed(boatSpeed, currWindSpeed, (short) (int) smer_do);
}
        
// Prikaz v uporabniški enoti
hitrost = SP_unit==0 ? hitrost_desetinke : SP_unit==1 ? (float) (hitrost_desetinke*3.6) : SP_unit==2 ? (float) (hitrost_desetinke*1.94) : SP_unit==3 ? (float) (hitrost_desetinke*2.24) : hitrost_desetinke;
String hitrost_text = String.valueOf((int)hitrost);
String hitrost_text1 = "0";
// The last digit becomes the decimal, e.g. 442 gives "44" and ".2". A single digit such as 7 gets
// a leading "0".
if (hitrost_text.length() > 1) hitrost_text1 = hitrost_text.substring(0, hitrost_text.length()-1);
String hitrost_text2 = hitrost_text.substring(hitrost_text.length()-1, hitrost_text.length());
hitrost1.setText(hitrost_text1);
            
hitrost2.setText("."+hitrost_text2);
orientir.setText(""); // clear the letter

// hide digit
if(lowBatWS==1) {
hitrost2.setText("");
hitrost2.setVisibility(View.GONE);
            	
}else
hitrost2.setVisibility(View.VISIBLE);
// Alarm
Animation anim = new AlphaAnimation(0.0f, 1.0f);
anim.setDuration(400); //You can manage the blinking time with this parameter
anim.setStartOffset(150);
anim.setRepeatMode(Animation.REVERSE);
anim.setRepeatCount(Animation.INFINITE);

// hitrost is in tenths of the user unit, so /10 compares it in the unit AlarmV is set in. Blinking
// and sound start only when the alarm goes from off to on.
if(AlarmON && ActIsRunning && ((hitrost)/10)>=AlarmV){

hitrost1.setTextColor(Color.parseColor("#e91414"));
hitrost2.setTextColor(Color.parseColor("#e91414"));
if(alarm_aktiviran==false) {
hitrost1.startAnimation(anim);
hitrost2.startAnimation(anim);
playAlarm();
}
alarm_aktiviran=true;
}
// Below the limit or with the alarm off, colours return to normal. The blinking and the sound stop
// only if the alarm was on.
if(((hitrost)/10)<AlarmV || AlarmON==false) {
hitrost1.setTextColor(Color.parseColor("#148fc5"));
hitrost2.setTextColor(Color.parseColor("#148fc5"));
if(alarm_aktiviran==true) {
hitrost1.clearAnimation();
hitrost2.clearAnimation();
if (alarm_sound!=null) alarm_sound.pause();
}
alarm_aktiviran=false;
}

// bit 21 tells whether the rest of the word is temperature or direction
String stanje_bitov = bin.substring(21, 22);
String data = bin.substring(22, 32);

if(stanje_bitov.equals("1")) {

float temp1 = Integer.parseInt(data, 2);
temp1 = temp1 + temp_popravek;
stevec_prejetih_za_graf_combi++;
// 10 bits, offset 300, in tenths of °C: raw 550 gives 25.0 °C. Only -30 to 70 °C is accepted.
float temp_meritev = (temp1-300)/10;

if(temp_meritev >=  -30.0f && temp_meritev <= 70.0f) {

if(T_unit==0) {
// vrednost v C    			
String temp_text = String.format("%.1f", temp_meritev).replace(',', '.');
float temp_zaokrozena = Float.parseFloat(temp_text);
vsota_temperatur_combi = vsota_temperatur_combi + temp_zaokrozena;
temp_C = temp_zaokrozena;
temp_String_C = temp_text;
PrikaziTemp(temp_String_C);
merska_enota2.setText("°C");
} else if (T_unit==1) {

// vrednost v F
String temp_text = String.format("%.1f", temp_meritev*1.8 + 32).replace(',', '.');
// The sum always stays in °C, even when °F is shown.
vsota_temperatur_combi = vsota_temperatur_combi + Float.parseFloat(String.format("%.1f", temp_meritev).replace(',', '.'));
temp_F = Float.parseFloat(temp_text);
temp_String_F = temp_text;
PrikaziTemp(temp_String_F);
merska_enota2.setText("°F");

}

temp = temp_meritev;
}

} else {

stevec_smer++;
smerNiPodatka = false;

int smer1_int = Integer.parseInt(bin.substring(22, 32), 2);
smer1_int = smer1_int + smer_popravek;
float smer1 = (float) smer1_int;
        			
// change direction if it is the case
if(smer1 > 359) smer1 = smer1 - 360;
if(smer1 < 0) smer1 = smer1 + 360;
        			
global.setCurrSmer( Math.round(smer1) );
dir = Math.round(smer1);
smer_do = (float) Math.round(smer1);
smerZaTWD = (float) Math.round(smer1);

}
        
}

} else {

// Another sender's speed is not stored.
speed = 9999; //since the speed is of different address
}


} else if (podatki.lastIndexOf("1D136AFBCD7A4A4EBAE0D0BFC7FBCE00") > -1 || podatki.lastIndexOf("1D136AFBCD7A4A4EBAE0D0BFC7FBCE06") > -1) { 

// Packets with speed and temperature

vrsta_senzorja = false;

// Speed plus temperature sensor: same address, battery and speed bits as above, and bits 21 to 31
// are temperature.
String hex_podatki = podatki.substring(50, 58);
String bin = hex2bin(hex_podatki);
int dolzina = bin.length();
for(int i = dolzina; i < 32; i++) {
bin = "0" + bin;
}
        
String hitrost_str = bin.substring(11, 21);
int hitrost_int = Integer.parseInt(hitrost_str, 2);
float hitrost = hitrost_int * hitrost_popravek;
if(hitrost < 0) hitrost=0;
        
// address of this recieved packet
String WSadresa_str = bin.substring(1, 10);
WSadresa = Integer.parseInt(WSadresa_str, 2); 
    	 
// check if address is the same as weather station address
if(WSadresa == WS_add ) {
     		
global.setCurrHitrost( hitrost );
        		
// Is low battery?
String WS_lowbat = bin.substring(10, 11);
if(WS_lowbat.equals("1")) {
        			
WS_lowbatt = true;
         
}else {
        			
WS_lowbatt = false;
        		
}
        		
stevec_hitrost++;
hitrost_prisotna = true;
speedNiDosega = false;
float hitrost_v_uporabniski_enoti = 0;
        		
if( SP_unit != 0 ) { // 0 = m/s
        			
if( SP_unit == 1 ) { //Kilometer na ura (km/h)
        				
hitrost_v_uporabniski_enoti = (float) ((hitrost/10)*3.6);
        				
}else if( SP_unit == 2 ) { // Vozli (kn)
        				
hitrost_v_uporabniski_enoti = (float) ((hitrost/10)*1.94);
        			
}else if( SP_unit == 3 ){ //Milja na ura (mph)
        			
hitrost_v_uporabniski_enoti = (float) ((hitrost/10)*2.24);
        			
}
        		
}

lowBatWS = 0;
        		
if(hitrost_v_uporabniski_enoti >= 100) {
        				
hitrost = Math.round(hitrost);

lowBatWS = 1;
        			
}
        		
// speed in tenths of the unit
float hitrost_desetinke = hitrost;
hitrost = hitrost/10;       		
speed = hitrost;
TextView hitrost1 = (TextView) findViewById(R.id.textView1);
TextView hitrost2 = (TextView) findViewById(R.id.textView2);
TextView beaufort = (TextView) findViewById(R.id.textView11);
TextView orientir = (TextView) findViewById(R.id.orientir);
TextView merska_enota = (TextView) findViewById(R.id.textView6);

ImageView image = (ImageView) findViewById(R.id.signal1);
        		
final Handler handler = new Handler();

handler.postDelayed(new Runnable() {
ImageView image = (ImageView) findViewById(R.id.signal1);
    @Override
public void run() {
image.setImageResource(R.drawable.signal0);
    }
}, 250);
image.setImageResource(R.drawable.signal1);

if(hitrost < 0.3) beaufort.setText("0");
else if(hitrost >= 0.3 && hitrost<=1.5)beaufort.setText("1");
else if(hitrost >= 1.6  && hitrost<=3.4)beaufort.setText("2");
else if(hitrost >= 3.5  && hitrost<=5.4)beaufort.setText("3");
else if(hitrost >= 5.5  && hitrost<=7.9)beaufort.setText("4");
else if(hitrost >= 8.0  && hitrost<=10.7)beaufort.setText("5");
else if(hitrost >= 10.8 && hitrost<=13.8)beaufort.setText("6");
else if(hitrost >= 13.9 && hitrost<=17.1)beaufort.setText("7");
else if(hitrost >= 17.2 && hitrost <= 20.7)beaufort.setText("8");
else if(hitrost >= 20.8 && hitrost <= 24.4)beaufort.setText("9");
else if(hitrost >= 24.5 && hitrost<=28.4)beaufort.setText("10");
else if(hitrost >= 28.5 && hitrost<=32.6)beaufort.setText("11");
else if(hitrost >= 32.7 )beaufort.setText("12");
        		
if(hitrost >= 0 && hitrost <= 70 ) {
        			
if(hitrost >= max)max = hitrost; 
        			
stevilo_meritev_za_avg++;	        			
dodajAVG_mer(hitrost);
zadnja_meritev = hitrost;
live_meritev = hitrost;
izracunAVG();
        				
stevec_prejetih_za_graf++;
stevec_prejetih_za_graf_3min++;	        				
vsota_hitrosti_za_graf = vsota_hitrosti_za_graf + hitrost;
vsota_hitrosti_za_graf_3min = vsota_hitrosti_za_graf_3min + hitrost;
        				
if(hitrost >= max_za_graf){
max_za_graf = hitrost_desetinke;
max_za_graf = (float) (Math.round(max_za_graf));
max_za_graf = max_za_graf/10;
}
if(hitrost >= max_za_graf_3min){
max_za_graf_3min = hitrost_desetinke;
max_za_graf_3min = (float) (Math.round(max_za_graf_3min));
max_za_graf_3min = max_za_graf_3min/10;
}
prikaziWindSpeedPeak();
        				
// Prikaz v uporabniški enoti
hitrost = SP_unit==0 ? hitrost_desetinke : SP_unit==1 ? (float) (hitrost_desetinke*3.6) : SP_unit==2 ? (float) (hitrost_desetinke*1.94) : SP_unit==3 ? (float) (hitrost_desetinke*2.24) : hitrost_desetinke;
String hitrost_text = String.valueOf((int)hitrost);
String hitrost_text1 = "0";
if (hitrost_text.length() > 1) hitrost_text1 = hitrost_text.substring(0, hitrost_text.length()-1);
String hitrost_text2 = hitrost_text.substring(hitrost_text.length()-1, hitrost_text.length());
hitrost1.setText(hitrost_text1);
        			
hitrost2.setText("."+hitrost_text2);
        			
orientir.setText(""); // clear the letter

// hide digit
if(lowBatWS==1) {
hitrost2.setText("");
hitrost2.setVisibility(View.GONE);
        			
}else
hitrost2.setVisibility(View.VISIBLE);

// Alarm
Animation anim = new AlphaAnimation(0.0f, 1.0f);
anim.setDuration(400); //You can manage the blinking time with this parameter
anim.setStartOffset(150);
anim.setRepeatMode(Animation.REVERSE);
anim.setRepeatCount(Animation.INFINITE);
        			
if(AlarmON && ActIsRunning && ((hitrost)/10)>=AlarmV){
        				
hitrost1.setTextColor(Color.parseColor("#e91414"));
hitrost2.setTextColor(Color.parseColor("#e91414"));
if(alarm_aktiviran==false) {
hitrost1.startAnimation(anim);
hitrost2.startAnimation(anim);
playAlarm();
}
alarm_aktiviran=true;
}
if(((hitrost)/10)<AlarmV || AlarmON==false) {
hitrost1.setTextColor(Color.parseColor("#148fc5"));
hitrost2.setTextColor(Color.parseColor("#148fc5"));
if(alarm_aktiviran==true) {
hitrost1.clearAnimation();
hitrost2.clearAnimation();
if (alarm_sound!=null) alarm_sound.pause();
}
alarm_aktiviran=false;
}

String temp_str = bin.substring(21, 32);
int temp_int = Integer.parseInt(temp_str, 2);
float temp1 = temp_int + temp_popravek;
// 11 bits, offset 400, in tenths of °C: raw 650 gives 25.0 °C. Only -40 to 80 °C is accepted.
float temp_meritev = (temp1-400)/10;
if(temp_meritev >= -40 && temp_meritev <= 80 ) {

if(T_unit==0) {
// vrednost v C    			
String temp_text = String.format("%.1f", temp_meritev).replace(',', '.');
float temp_zaokrozena = Float.parseFloat(temp_text);
vsota_temperatur = vsota_temperatur + temp_zaokrozena;
temp_C = temp_zaokrozena;
temp_String_C = temp_text;
PrikaziTemp(temp_String_C);
merska_enota.setText("°C");

}else if (T_unit==1) {

// vrednost v F
String temp_text = String.format("%.1f", temp_meritev*1.8 + 32).replace(',', '.');
vsota_temperatur = vsota_temperatur + Float.parseFloat(String.format("%.1f", temp_meritev).replace(',', '.'));
temp_F = Float.parseFloat(temp_text);
temp_String_F = temp_text;
PrikaziTemp(temp_String_F);
merska_enota.setText("°F");
}

temp = temp_meritev;
}
}
        		
} else 
speed = 9999; // since the speed is different address
        		
} else if (podatki.lastIndexOf("CC801A35876C4B4F835FEF5C557ADA6D") > -1) {
        		
// Packets with direction
vrsta_senzorja = false;
        		  
String hex_podatki = podatki.substring(50, 58);
String bin = hex2bin(hex_podatki);
int dolzina = bin.length();
for(int i = dolzina; i < 32; i++) {
bin = "0" + bin;
}
// Direction-only sensor: bits 11 to 20 give degrees before smer_popravek is added.
String smer_str = bin.substring(11, 21);
int smer_int = Integer.parseInt(smer_str, 2);
smer_int = smer_int + smer_popravek;
float k = (float) smer_int; 
if(k > 360) k = k - 360;
if(k < 0) k = k + 360;
global.setCurrSmer( Math.round(k) );
        		
// address of this recieved packet
String WDadresa_str = bin.substring(1, 10);
WDadresa = Integer.parseInt(WDadresa_str, 2);
        		
// check if address is the same as wind direction sensor address
if(WDadresa == WD_add ) {
        			
// Is low battery?
String WD_lowbat = bin.substring(10, 11);
        			
if(WD_lowbat.equals("1")) { 
        				
WD_lowbatt = true;
        			
}else {
        				
WD_lowbatt = false;
        				
}
        		        			
smer_prisotna = true;
stevec_smer++;
smerNiPodatka = false;
dirNiDosega = false;
dir = Math.round(k);
ImageView image = (ImageView) findViewById(R.id.signal1);

// The signal icon blinks for direction only when no speed packet has come or no speed address is
// set. Otherwise the speed packets drive it.
if(speedNiDosega || WS_add==0){

final Handler handler = new Handler();
handler.postDelayed(new Runnable() {
ImageView image = (ImageView) findViewById(R.id.signal1);
    @Override
public void run() {
image.setImageResource(R.drawable.signal0);
    }
}, 250);
image.setImageResource(R.drawable.signal1);
}
smer_do = (float) Math.round(k);
smerZaTWD = (float) Math.round(k);
}

}
       		
// The flags are static and persist between packets, so a low battery on either sensor keeps the
// icon on until that sensor reports otherwise.
if(WS_lowbatt == true || WD_lowbatt == true ){

LowBatImg.setImageResource(R.drawable.lowbat1);
}
    		
if(WS_lowbatt == false && WD_lowbatt == false ){

LowBatImg.setImageResource(R.drawable.lowbat0);
}

// data storing
if(speed!=9999) {

// Sums and peaks of speed in m/s, kept for the 2 s and 10 s figures.
vsotaSpeed2sAvg = vsotaSpeed2sAvg + speed;
vsotaSpeed10sAvg = vsotaSpeed10sAvg + speed;
stevecSpeed2s++;
stevecSpeed10s++;
if(speed > speed2sPeak) speed2sPeak = speed;
if(speed > speed10sPeak) speed10sPeak = speed;
}

// and direction
if(dir!=9999){
// When a counter has reached its buffer size, that sample only resets the counter and is not
// stored.
if( stevecDirBuffer2s < 10 ) {
dirBuffer2s[stevecDirBuffer2s] = dir;
} else stevecDirBuffer2s = 0;
if( stevecDirBuffer10s < 100 ) {
dirBuffer10s[stevecDirBuffer10s] = dir;
} else stevecDirBuffer10s = 0;

stevecDirBuffer2s++;
stevecDirBuffer10s++;
}

// and temperature
if(temp!=9999) {
// Temperature is summed in °C, the value before any conversion to °F.
vsotaTemp2s = vsotaTemp2s + (double) temp;
stevecTemp2s++;
vsotaTemp4minAvg = vsotaTemp4minAvg + temp;
stevecTemp4min++;
}
	}
	
}
