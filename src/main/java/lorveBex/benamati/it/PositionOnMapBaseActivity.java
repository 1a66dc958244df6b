package lorveBex.benamati.it;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

/**
 * 
 * Questa è la mappa di base con la tua posizione attuale, il pulsante
 * mappa/satellite e il pulsante di centraggio.
 *
 */

public class PositionOnMapBaseActivity extends MapActivity {
	
	
	//ritornerà vero se viene premuto il tasto satellittare mappa
	boolean isSatView = false;
	/**
	 * Keeps the flag, the map mode and the toggle icon in step. The icon shows the mode a tap
	 * switches to.
	 */
	void setSatView(boolean sat) {
		isSatView = sat;
		mapview.setSatellite(isSatView);
		if (isSatView) { // quando in modalità satellite visualizzo l'icona mappa
			((ImageView)findViewById(R.id.toggleMappaSatellite)).setImageResource(R.drawable.map);
		} else {         // quando in modalità mappa visualizzo l'icona sat
			((ImageView)findViewById(R.id.toggleMappaSatellite)).setImageResource(R.drawable.sat);
		}
	}
	
	
	public MapView mapview; // mi serve per ottenere la mappa
	/**
	 * No route is shown on this map.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	
	MyLocationOverlay myLocationOverlay; // mappa dove in overlay ci sarà la tua posizione attuale
	
	/***
	 * Questa variabile definisce il livello di zoom predefinito usato dal centraggio,
	 * in metri: il numero rappresenta quanti metri è "larga" di default la vista 
	 */
	public double zoomWidthMeters = 500;
	/**
	 * Meters covered by one microdegree at the current position. They stay 1 until the first fix.
	 */
	double microLatToMeters = 1;
	double microLonToMeters = 1;

	void centerView() {
		GeoPoint myLocation = myLocationOverlay.getMyLocation();
		if (myLocation != null) {
			mapview.getController().animateTo(myLocation);
			// Meters divided by meters per microdegree gives microdegrees, e.g. 500 / 0.111 ≈ 4500
			// of latitude. Before the first fix this is 500.
			mapview.getController().zoomToSpan((int) (zoomWidthMeters / microLatToMeters), (int)(zoomWidthMeters / microLonToMeters));
		}
	}
	
	/*
	 * Calcola quanti metri corrispondono a un microgrado di latitudine e a un
	 * microgrado di longitudine nella tua posizione attuale.
	 */
	void updateMicrodegreesConversion() {
		// There is no null check here, so this needs a fix. onCreate only calls it from
		// runOnFirstFix.
		GeoPoint myLocation = myLocationOverlay.getMyLocation();
		float distance[] = new float[3];
		// Measures one microdegree step north. distance[0] receives the length in meters.
		Location.distanceBetween(myLocation.getLatitudeE6()/1e6, myLocation.getLongitudeE6()/1e6, (myLocation.getLatitudeE6()+1)/1e6, myLocation.getLongitudeE6()/1e6, distance);
		microLatToMeters = distance[0];
		// One microdegree step east is shorter than north by cos(latitude), e.g. about 0.079 m
		// against 0.111 m at 45°.
		Location.distanceBetween(myLocation.getLatitudeE6()/1e6, myLocation.getLongitudeE6()/1e6, myLocation.getLatitudeE6()/1e6, (myLocation.getLongitudeE6()+1)/1e6, distance);
		microLonToMeters = distance[0];
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before any findViewById below.
		setContentView(R.layout.position_on_map);
		
		// previene che si spenga lo schermo	
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		

		// usa una mapview da usare per mandare un delle istruzioni al sistema
		mapview = (MapView) findViewById(R.id.mapview);
		mapview.setBuiltInZoomControls(true);

		// aggiunge il layer base
		mapview.getOverlays().add(new MapOverlayBase());
		
		// aggiunge il sub layer 
		myLocationOverlay = new GMapMyLocationOverlay(this, mapview);
		// Subclasses add their overlays after super.onCreate, so those are drawn above these two.
		mapview.getOverlays().add(myLocationOverlay);
		
		// al primo fix aggiorna la conversione microgradi/metri e centra la vista
		myLocationOverlay.runOnFirstFix(new Runnable() {
				public void run() {
					updateMicrodegreesConversion();
					// The conversion must run before centering, or the spans use factors of 1.
					centerView();
				}
			});
		// Applies the starting mode so the icon matches it.
		setSatView(isSatView);
		
		Button btn;
		btn = (Button) findViewById(R.id.buttonExtra);
		// Hidden here; the touch subclass shows it again.
		btn.setVisibility(View.GONE);
		
		ImageView toggleMappaSat = (ImageView)findViewById(R.id.toggleMappaSatellite);
		toggleMappaSat.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setSatView(!isSatView);
			}
		});
		
		ImageView zoomToFit = (ImageView)findViewById(R.id.zoomToFit);
		zoomToFit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				centerView();
			}
		});

	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Location and compass updates run only while the activity is in front, matching onPause.
		myLocationOverlay.enableCompass();
		myLocationOverlay.enableMyLocation();
	}

	@Override
	protected void onPause() {
		super.onPause();
		myLocationOverlay.disableCompass();
		myLocationOverlay.disableMyLocation();
	}
	
	/***
	 * Overlay con la tua posizione corrente
	 *
	 */
	public class GMapMyLocationOverlay extends MyLocationOverlay {

		private MapView mapView;

		public GMapMyLocationOverlay(Context context, MapView mv) {
			super(context, mv);
			mapView = mv;
		}
		
		@Override
		public void onLocationChanged(Location location) {
			super.onLocationChanged(location);
		}
	}
}
