package selsatro.benamati.it;

import android.app.Activity;
import android.content.Intent;
import android.location.GpsSatellite;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import lorveBex.benamati.it.ActualPositionData;
import lorveBex.benamati.it.DrawGpsClass;
import lorveBex.benamati.it.GpsReadClass;

import java.util.Calendar;
import java.util.Iterator;

import nornelio.benamati.it.Preferences;

//-------------------------------------------------------------------------------------------------------------------------------------
//Visualizzazione delle letture del GPS 
//-------------------------------------------------------------------------------------------------------------------------------------
public class GpsReadingsActivity extends Activity {
	// Costanti
	int refreshInterval = 1000; // In millesimi di secondo
	/**
	 * Update interval and minimum distance are passed to GpsReadClass.
	 */
	int gpsUpdateTime = 1000;
	float gpsUpdateDistance = 0;
	
	// Strumenti
	GpsReadClass gps = null;
	DrawGpsClass drawGps = null;
	TextView textLatitude = null;
	TextView textLongitude = null;
	TextView textAltitude = null;
	TextView textSpeed = null;
	TextView textVisible = null;
	TextView textUsed = null;
	TextView textAccuracy = null;
	TextView textFixTime = null;
	TextView textCurrentTime = null;
	TextView textDeviceTime = null;
	
	// Threads
	boolean requestedToExit = false;
    boolean uiTaskTerminated = true;
    /**
     * This blocks the calling thread until a previous loop reports it has ended. The wait can last
     * up to about one refreshInterval, because that loop checks requestedToExit only after each
     * sleep.
     */
    void startUiUpdate()  {
		
		// Attende la conclusione del thread di update della UI eventualmente già in esecuzione
		while (!uiTaskTerminated)
			SystemClock.sleep(10);
		
		// The flags are reset before the loop starts, so a loop started after stopUiUpdate runs
		// again and a pause that comes before the worker runs still stops it.
		uiTaskTerminated = false;
		requestedToExit = false;
		// Update periodico della UI (per non rallentare troppo lo schermo)
		new AsyncTask<Void, Double, Void>()  {
			@Override
			protected Void doInBackground(Void... params)
		   { 
				while (!requestedToExit) {
					// The value itself is unused; publishing only triggers onProgressUpdate on the
					// UI thread once per refreshInterval.
					publishProgress (Math.random());
					SystemClock.sleep (refreshInterval);
				}
				uiTaskTerminated = true;
				return null;
		   }
		
		   @Override
		   protected void onProgressUpdate(Double... values)
		   { 
			// Forza il repaint del grafico
			drawGps.draw(gps);
			 			
			// Scrive i dati nelle varie viste
			if (gps == null) return;
			if (gps.available_sats == null) return;
			int sat_cnt = 0;
			int sat_fix = 0;
			for(Iterator<GpsSatellite> i = gps.available_sats.iterator(); i.hasNext();) {
				GpsSatellite current = i.next();
				sat_cnt++;
				if (current.usedInFix()) sat_fix++;
			}
			
			// Until a first fix exists, the text fields keep their previous content.
			if (gps.lastFixTime <= 0) {
				return;
			}
			Calendar cal = Calendar.getInstance();
			ActualPositionData ap = ActualPositionData.getInstance();
			
			textLatitude.setText(String.format("%f",gps.lastLocation.getLatitude()));
			textLongitude.setText (String.format("%f", gps.lastLocation.getLongitude()));
			textAltitude.setText(ap.getDistanceAsString(gps.lastLocation.getAltitude()));
			textSpeed.setText(ap.getDistanceAsString(gps.lastLocation.getSpeed())+"/s");
			textVisible.setText(String.format ("%d", sat_cnt));
			textUsed.setText(String.format ("%d", sat_fix));
			textAccuracy.setText (ap.getDistanceAsString(gps.lastLocation.getAccuracy()));
			cal.setTimeInMillis(gps.lastLocation.getTime());
			// Hours are space-padded and minutes and seconds zero-padded, e.g. " 9:05:03".
			textFixTime.setText(String.format("%2d:%02d:%02d",cal.getTime().getHours(),cal.getTime().getMinutes(),cal.getTime().getSeconds()));
			long now_device = System.currentTimeMillis();
			// The device clock is shifted by the gap between the fix timestamp and lastFixTime.
			// For example, a gap of 2000 ms with a device time of 10:00:00 shows 10:00:02.
			long now_atomic = now_device + (gps.lastLocation.getTime() - gps.lastFixTime);
			cal.setTimeInMillis(now_atomic);
			textCurrentTime.setText(String.format("%2d:%02d:%02d",cal.getTime().getHours(),cal.getTime().getMinutes(),cal.getTime().getSeconds()));
			cal.setTimeInMillis(now_device);
			textDeviceTime.setText(String.format("%2d:%02d:%02d",cal.getTime().getHours(),cal.getTime().getMinutes(),cal.getTime().getSeconds()));
		   }
	 }.execute();
	 }; // fine task update periodico
		
	/*
	* Interrompe il ciclo di update dopo l'ultima iterazione 	
	*/
	void stopUiUpdate() {
		requestedToExit = true;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
		Preferences.getInstance(this).setCurrentTheme(this);
		super.onCreate(savedInstanceState);
        setContentView(R.layout.readings);
     
        // Blocca lo spegnimento dello schermo
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	   	
        // Aggancia le visualizzazioni
		textLatitude = (TextView) findViewById(R.id.textLatitude);
		textLongitude = (TextView) findViewById(R.id.textLongitude);
		textAltitude = (TextView) findViewById(R.id.textAltitude);
		textSpeed = (TextView) findViewById(R.id.textSpeed);
		textVisible = (TextView) findViewById(R.id.textVisible);
		textUsed = (TextView) findViewById(R.id.textUsed);
		textAccuracy = (TextView) findViewById(R.id.textAccuracy);
		textFixTime = (TextView) findViewById(R.id.textFixTime);
		textCurrentTime = (TextView) findViewById(R.id.textCurrentTime);
		textDeviceTime = (TextView) findViewById(R.id.textDeviceTime);
		 
		// Gestisce la caption del pulsante (devono averla passata con l'Intent) 
        // Se il testo manca, nasconde la barra
        String caption = getIntent().getStringExtra("ButtonCaption");
        
		if (caption == null || caption.equals(""))
			((FrameLayout)findViewById(R.id.frameShare)).setVisibility(View.GONE);
		else ((Button)findViewById(R.id.okButton)).setText(caption);		
        	   	
        // Crea le istanze locali al thread dei componenti
        gps = new GpsReadClass (this, gpsUpdateTime, gpsUpdateDistance);
        drawGps = new DrawGpsClass(this, 
        		(FrameLayout)findViewById(R.id.layoutHisto), null, null,null, null, null);

		// Management del pulsante OK
		((Button)findViewById(R.id.okButton)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("latitude", gps.lastLocation.getLatitude());
				intent.putExtra("longitude", gps.lastLocation.getLongitude());
				intent.putExtra("altitude", gps.lastLocation.getAltitude());
				// The coordinates are returned with RESULT_CANCELED, so a caller reading them
				// cannot rely on RESULT_OK.
				setResult(Activity.RESULT_CANCELED, intent);
				finish();
			}
		});
	}

    protected void onResume() {
    	super.onResume();
    	// GPS updates resume before the refresh loop starts, and both stop again in onPause.
    	gps.resume();
    	startUiUpdate();
    }
    
    protected void onPause() {
    	super.onPause();
    	gps.pause();
    	// The loop ends after its current sleep, not immediately.
    	stopUiUpdate();
    }
}
