package com.melvarel.windymarine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

public class MainActivity extends Activity {
	
	private static final String[] allSensorUuids = {
	"1D136AFBCD7A4A4EBAE0D0BFC7FBCE06",
	"1D136AFBCD7A4A4EBAE0D0BFC7FBCE07","1D136AFBCD7A4A4EBAE0D0BFC7FBCE08"
	} ;
	private static BluetoothGatt bluetoothGatt;
	
	private Handler histTransHandler;
	private int histStatus;

	private byte BSPD_unit;

	float boatSpeed;
	float boatDirection;

	boolean zgodovinaZahtevana=false;
	
	private static double[] averSp10min=new double[300];
	private static double[] peakSp10min=new double[300];
	private static int[] dir10min=new int[300];

	private static double[] averSp1h=new double[360];
	private static double[] peakSp1h=new double[360];
	private static int[] dir1h=new int[360];
	private static double[] averSp6h=new double[360];
	private static double[] peakSp6h=new double[360];
	private static int[] dir6h=new int[360];
	
	private static double[] averSp48h=new double[720];
	private static double[] peakSp48h=new double[720];
	private static int[] dir48h=new int[720];
	private static double[] temp48h=new double[720];

	ProgressDialog loading;
	AlertDialog alert;
	
	String versionDataFromServer="";
	
	private Context context=this;
	
	boolean prenosKoncan=false;
	
	public void searchSensor(){
		// Dismisses an earlier dialog so repeated searches never stack dialogs.
		if (loading != null)
			loading.cancel();
		// Every search starts at 0, so if nothing advances histStatus, the timeout reports that no
		// sensors were found.
		histStatus=0;
		loading=new ProgressDialog(this);
		loading.setTitle(this.getResources().getString(R.string.loading));
		loading.setMessage(this.getResources().getString(R.string.searching4sensors));
		loading.setCancelable(false);
		loading.setButton("Cancel", new DialogInterface.OnClickListener() {
	        public void onClick(
	        DialogInterface dialog, int which) {
	        	// Clearing every pending callback stops the one-minute timeout from firing after a
	        	// manual cancel.
	        	histTransHandler.removeCallbacksAndMessages(null);
	        	stopScanning();
	        	zapriGatt();
	        	startScanning();
	        }
		});
		loading.show();
		// After 60000 ms (one minute), histStatus decides which alert is shown, then the link is
		// closed and scanning restarts.
		histTransHandler.postDelayed(new Runnable() {
			public void run() {
				if (loading!=null)
					runOnUiThread(new Runnable() {
						public void run() {
							loading.cancel();
							zgodovinaZahtevana=false;
						}
					});
				
				switch(histStatus){
				case 0:
					showAlert(getResources().getString(R.string.noNavisSensors));		
					break;
				case 1:
					showAlert(getResources().getString(R.string.noSelectedSensor));
					break;
				case 2:
					showAlert(getResources().getString(R.string.sensorNotReady));
					break;
				case 3:
					showAlert(getResources().getString(R.string.transferERR));
					break;
				}
				zapriGatt();
	        	startScanning();
			}
		}, 1*60*1000);
	} 
	
	private void showAlert(final String msg){
		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder=new AlertDialog.Builder(context);
				builder.setMessage(msg);
				builder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
			          public void onClick(DialogInterface dialog, int id) {
			            dialog.cancel();
			          }
					});
				alert=builder.create();
				alert.show();
			}
		});
	}
	
	private void zapriGatt() {
		if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
            // Set only when a link was actually open and closed.
            prenosKoncan=true;
		}
		// Runs even with no open link, so any pending timeout is always dropped.
		histTransHandler.removeCallbacksAndMessages(null);
	}	
	
	private static String hexToBin(String s) {
	    String binary = "";
	    for (int i = 0; i < s.length(); i++) {
	        // Each hex digit becomes 4 bits, e.g. "A3" gives "10100011". Any other character is
	        // skipped without error, and an empty string gives "".
	        switch (s.charAt(i)) {
	            case '0': 
	                binary += "0000";
	                break;
	            case '1': 
	                binary += "0001";
	                break;       
	            case '2': 
	                binary += "0010";
	                break;
	            case '3': 
	                binary += "0011";
	                break;   
	            case '4': 
	                binary += "0100";
	                break;   
	            case '5': 
	                binary += "0101";
	                break;   
	            case '6': 
	                binary += "0110";
	                break;   
	            case '7': 
	                binary += "0111";
	                break;   
	            case '8': 
	                binary += "1000";
	                break;   
	            case '9': 
	                binary += "1001";
	                break;   
	            case 'A': 
	            case 'a': 
	                binary += "1010";
	                break;   
	            case 'B': 
	            case 'b': 
	                binary += "1011";
	                break;   
	            case 'C': 
	            case 'c': 
	                binary += "1100";
	                break;   
	            case 'D': 
	            case 'd': 
	                binary += "1101";
	                break;   
	            case 'E': 
	            case 'e': 
	                binary += "1110";
	                break;   
	            case 'F': 
	            case 'f': 
	                binary += "1111";
	                break;           
	        }
	    }
	    return binary;
	}	
	
	private static boolean uuidIsSensor(String sensors){
		for (String s:allSensorUuids){
			// The match is exact and case-sensitive, so a UUID with dashes or in lowercase is not
			// recognised.
			if (s.equals(sensors)) return true;
		}
		return false;
	}
	
	// values out of the valid range are marked with 10000
	public void ureditevPodatkov(){
		for (int i=0;i<300;i++){
			// 10000 is itself out of every range, so running this again leaves marked entries
			// unchanged.
			if (averSp10min[i]<0 || averSp10min[i]>65){
				averSp10min[i]=10000;
			}
			if (peakSp10min[i]<0 || peakSp10min[i]>65){
				peakSp10min[i]=10000;
			}
			if (dir10min[i]<0 || dir10min[i]>359){
				dir10min[i]=10000;
			}
		}
		for (int i=0;i<360;i++){
			if (averSp1h[i]<0 || averSp1h[i]>65){
				averSp1h[i]=10000;
			}
			if (peakSp1h[i]<0 || peakSp1h[i]>65){
				peakSp1h[i]=10000;
			}
			if (averSp6h[i]<0 || averSp6h[i]>65){
				averSp6h[i]=10000;
			}
			if (peakSp6h[i]<0 || peakSp6h[i]>65){
				peakSp6h[i]=10000;
			}
			if (dir1h[i]<0 || dir1h[i]>359){
				dir1h[i]=10000;
			}
			if (dir6h[i]<0 || dir6h[i]>359){
				dir6h[i]=10000;
			}
		}
		for (int i=0;i<720;i++){
			if (averSp48h[i]<0 || averSp48h[i]>65){
				averSp48h[i]=10000;
			}
			if (peakSp48h[i]<0 || peakSp48h[i]>65){
				peakSp48h[i]=10000;
			}
			if (dir48h[i]<0 || dir48h[i]>359){
				dir48h[i]=10000;
			}
			if (temp48h[i]<-30 || temp48h[i]>70){
				temp48h[i]=10000;
			}
		}	
	}
	
	public void izrisGrafov(){
		Globalni o=((Globalni) getApplicationContext());
		// Range marking must come before the copy, so only checked values or the 10000 marker
		// reach the graphs.
		ureditevPodatkov();
		nehajrisati();
		for(int k=0;k<300;k++){
			o.addSpeed10minPeak((float)peakSp10min[k]);
			o.addDirection10minAvg((int)dir10min[k]);
		}
		for(int k=0;k<360;k++){
			o.addSpeed1hAvg((float)averSp1h[k]);
			o.addSpeed1hPeak((float)peakSp1h[k]);
			o.addDirection1hAvg((int)dir1h[k]);
			o.addSpeed6hAvg((float)averSp6h[k]);
			o.addSpeed6hPeak((float)peakSp6h[k]);
			o.addDirection6hAvg((int)dir6h[k]);
		}
		// only the second half of the 48h data goes to the 24h graphs
		for(int k=360;k<720;k++){
			o.addSpeed24hAvg((float)averSp48h[k]);
			o.addSpeed24hPeak((float)peakSp48h[k]);
			o.addDirection24hAvg((int)dir48h[k]);
			o.addTemperature24hAvg((float)temp48h[k]);
		}
		izrisujgrafe();
	}
	
	public void resetGrafov(){
		// Fills every slot with the same 10000 marker that ureditevPodatkov uses for invalid data.
		for (int k=0;k<300;k++){
			averSp10min[k]=10000;
			peakSp10min[k]=10000;
			dir10min[k]=10000;
		}
		for (int k=0;k<360;k++){
			averSp1h[k]=10000;
			peakSp1h[k]=10000;
			dir1h[k]=10000;
			averSp6h[k]=10000;
			peakSp6h[k]=10000;
			dir6h[k]=10000;
		}
		for (int k=0;k<720;k++){
			averSp48h[k]=10000;
			peakSp48h[k]=10000;
			dir48h[k]=10000;
			temp48h[k]=10000;
		}
	}
	
	float popravekHitrosti(byte X){
		float Y;
		// X=10 gives 10.0, X=-2 gives 16.0. The full byte range maps to 79.0 down to -48.5.
		Y=(float) (15-X*0.5);
		return Y;
	}
	
	float popravekTemperature(byte X){
		float Y;
		// X=4 gives 1.0, X=-4 gives 5.0.
		Y=(float) (3-X*0.5);
		return Y;
	}

	short trueWindDirection(short windIn, short boatDirIn){
		short out;
		int x;
		// Sums above 360 wrap once, e.g. 300+90=390 gives 30. A sum of exactly 360 stays 360.
		x=windIn+boatDirIn;
		if(x>360) out=(short) (x-360);
		else out=(short) x;
		return out;
    }
	
	private class Mylocationlistener implements LocationListener {
		@Override        
		public void onLocationChanged(Location location) {           
			if (location != null) {  
				TextView tw = (TextView) findViewById(R.id.boatSpeed_text);
				TextView un = (TextView) findViewById(R.id.boat_speed_unit);
				// Android reports speed in m/s and bearing in degrees. The other units use the
				// factors 3.6, 1.94 and 2.24, so 10 m/s shows as 36.0 km/h or 19.4 kt.
				boatSpeed=location.getSpeed();
				boatDirection=location.getBearing();		    	
				
                switch (BSPD_unit) {
			    case 0: // m/s
			    	// Values of 100 or more are shown as whole numbers, and smaller ones with one
			    	// decimal. The comma is replaced because String.format follows the default
			    	// locale.
			    	if(boatSpeed>=100)
			    		tw.setText(String.valueOf(Math.round(boatSpeed)));
			    	else tw.setText(String.format("%.1f",boatSpeed).replace(',', '.'));
			    	un.setText("m/s");
			        break;
			    case 1: // km/h
			    	if(boatSpeed*3.6>=100)
			    		tw.setText(String.valueOf(Math.round(boatSpeed*3.6)));
			    	else tw.setText(String.format("%.1f",boatSpeed*3.6).replace(',', '.'));
			    	un.setText("km/h");
				    break;
			    case 2: // knots
			    	if(boatSpeed*1.94>=100)
			    		tw.setText(String.valueOf(Math.round(boatSpeed*1.94)));
			    	else tw.setText(String.format("%.1f",boatSpeed*1.94).replace(',', '.'));
			    	un.setText("kt");
			    	break;
			    case 3: // mph
			    	if(boatSpeed*2.24>=100)
			    		tw.setText(String.valueOf(Math.round(boatSpeed*2.24)));
			    	else tw.setText(String.format("%.1f",boatSpeed*2.24).replace(',', '.'));
			    	un.setText("mph");
			    	break;
                }
			}
		}          
		@Override        
		public void onProviderDisabled(String provider) {  
			// "-/- " marks that no speed is available.
			TextView tw = (TextView) findViewById(R.id.boatSpeed_text);
			tw.setText("-/- ");
		}          
		@Override        
		public void onProviderEnabled(String provider) { 
		}    

		@Override        
		public void onStatusChanged(String provider, int status, Bundle extras) {          
			TextView tw = (TextView) findViewById(R.id.boatSpeed_text);
			switch (status) {
			case LocationProvider.OUT_OF_SERVICE:
				tw.setText("-/- ");
				break;
			case LocationProvider.TEMPORARILY_UNAVAILABLE:
				tw.setText("-/- ");
				break;
			}
		}
	}  
	
	private class SendfeedbackJob extends AsyncTask<String, Void, String> {
		  protected String doInBackground(String... params) { 
			// Cleared before each fetch, so a failed read leaves it empty and onPostExecute
			// reports no data. Lines are joined with no separator, so the file's fields must be
			// delimited by ";" and ":::" rather than newlines.
			versionDataFromServer="";
			  try {
				    URL url = new URL("http://updates.example/apps/windyMarineVersion.txt");
					BufferedReader in=new BufferedReader(new InputStreamReader(url.openStream()));
					String line;
					while ((line=in.readLine())!=null) 
						versionDataFromServer+=line;
					in.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		 return "ok";
		  }
		  protected void onPostExecute(String result) {
			  if(versionDataFromServer.length()>0){
				  int codeStart=versionDataFromServer.indexOf("versionCode");
				  int codeEnd=versionDataFromServer.indexOf(";versionName");
				  int nameStart=versionDataFromServer.indexOf("versionName");
				  int nameEnd=versionDataFromServer.indexOf(";What");
				  int whatStart=versionDataFromServer.indexOf("What");
				  // The key "versionCode" and "versionName" are each 11 characters long, so each
				  // value starts 11 past its key. This check rejects missing keys and separators
				  // placed before the value ends, which would otherwise make substring throw.
				  if (codeStart<0 || codeEnd<codeStart+11 || nameStart<0 || nameEnd<nameStart+11 || whatStart<0){
					  NoDataFromServer();
					  return;
				  }
				  // For "versionCode12;versionName1.3.0;What...", codeStart is 0 and codeEnd is
				  // 13, so the code is "12".
				  String serverVersionCode=versionDataFromServer.substring(codeStart+11,codeEnd);
				  int serverVersionCINT;
				  try {
					  serverVersionCINT= Integer.parseInt(serverVersionCode);
				  } catch (NumberFormatException e) {
					  NoDataFromServer();
					  return;
				  }
				  String serverVersionName=versionDataFromServer.substring(nameStart+11,nameEnd);
				  // The installed version compared here comes from these literals.
				  int versionCodeINT=11;
				  String versionName="1.2.0";
				  // An update is offered whenever the code or the name differs, including when the
				  // server lists a lower version.
				  if (versionCodeINT==serverVersionCINT && versionName.equals(serverVersionName)){
					  appUpToDate();
				  }
				  else{
					  String updateExplanation="";
					  updateExplanation+="Version installed: "+versionName+"\r\n";
					  updateExplanation+="Version available: "+serverVersionName+"\r\n\r\n";
					  // Everything from "What" to the end is shown, with each ":::" turned into a
					  // line break.
					  updateExplanation+=versionDataFromServer.substring(whatStart).replace(":::","\r\n"); 
					  updateAvailable(updateExplanation);
				  }
			  } else NoDataFromServer();
		  }
	}

}
