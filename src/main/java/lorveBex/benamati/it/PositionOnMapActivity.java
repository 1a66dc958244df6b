package lorveBex.benamati.it;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

/**
 * 
 * Questa è la vista che mostra la tua posizione attuale e la tua destinazione.
 * Tutto il resto è gestito dalla PositionOnMapBaseActivity
 *
 */


public class PositionOnMapActivity extends PositionOnMapBaseActivity {
	
	/***
	 * Ottengo le coordinate della mia posizione e di quella di destinazione
	 * ed imposto lo zoom della vista in modo che siano visibili entrambe.
	 */
	@Override
	void centerView() {
		// Returns null until the overlay has a fix, so nothing happens before then.
		GeoPoint myLocation = myLocationOverlay.getMyLocation();
		if (myLocation != null) {
			GeoPoint targetPosition = ActualPositionData.getInstance().getGeoPoint();
			
			// E6 values are integer microdegrees, so the difference is already in microdegrees,
			// e.g. 45.100000 and 45.101000 give 1000.
			double deltaLatInMicrodegrees = Math.round(Math.abs(myLocation.getLatitudeE6() - targetPosition.getLatitudeE6()));
			double deltaLonInMicrodegrees = Math.round(Math.abs(myLocation.getLongitudeE6() - targetPosition.getLongitudeE6()));
			
			double minSpanInMeters = 100; // minimum visualized area...
			
			
			// Converts the 100 m floor to microdegrees with the meters-per-microdegree factors
			// from the first fix. At about 0.111 m per microdegree of latitude this is about 900.
			// Before that conversion runs the factors are 1, so the floor is 100 microdegrees.
			deltaLatInMicrodegrees = Math.max(deltaLatInMicrodegrees, minSpanInMeters / microLatToMeters);
			deltaLonInMicrodegrees = Math.max(deltaLonInMicrodegrees, minSpanInMeters / microLonToMeters);
			
			//CONTROLLA QUESTO NUMERO, MODIFICANDO IL QUALE VARIA LO ZOOM AUTOMATICO QUANDO SI PREME IL BOTTONE
			double aspectRatio = 1.1; // ratio of visualized area : span area
			
			// Adds a 10% margin so both points sit inside the edges, not on them.
			deltaLatInMicrodegrees *= aspectRatio;
			deltaLonInMicrodegrees *= aspectRatio;
			mapview.getController().animateTo(myLocation);
			// The view is centered on my position, so the target can lie a delta away on either
			// side; the full span is twice the delta.
			mapview.getController().zoomToSpan((int) (2*deltaLatInMicrodegrees), (int)(2*deltaLonInMicrodegrees));
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Added after the base overlays, so it is drawn above them.
		mapview.getOverlays().add(new myMapOverlay());
		
	}

	/***
	 * Disegna la bandierina di destinazione e il cerchio dell'accuratezza.
	 */
	class myMapOverlay extends MapOverlayBase {
		public myMapOverlay() {
		}
		

		/**
		 * Returning true asks the map to draw again right away.
		 */
		public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
			super.draw(canvas, mapView, shadow);
			Point screenPts = new Point();

			mapView.getProjection().toPixels(ActualPositionData.getInstance().getGeoPoint(), screenPts);
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.bandierina);
            
			// The bitmap's bottom-left corner is placed on the point, so the flag's base marks the
			// target.
			canvas.drawBitmap(bmp, screenPts.x, screenPts.y - bmp.getHeight(), null);
			float accuratezza = (float) ActualPositionData.getInstance().accuratezza;

			// Zero or negative accuracy draws no circle.
			if (accuratezza > 0) {

				// Pixels per meter grow with 1/cos(latitude) away from the equator, e.g. at 60°
				// the factor is 2. The target's own latitude is used.
				double radius = mapView.getProjection().metersToEquatorPixels( accuratezza ) * ( 1 / Math.cos( Math.toRadians( ActualPositionData.getInstance().latitudine ) ) );

				Paint fillPaint = new Paint();
				fillPaint.setARGB(20, 255, 0, 0);
				fillPaint.setAntiAlias(true);

				Paint strokePaint = new Paint();
				strokePaint.setARGB(80, 255, 0, 0);
				
				//Per manipolare lo stile del cerchio accuratezza (compreso spessore e presenza della riga attorno)
										
				strokePaint.setStyle(Paint.Style.STROKE);
				strokePaint.setStrokeWidth(2.5f);
				strokePaint.setAntiAlias(true);

				// Fill first, then the outline on top of it.
				canvas.drawCircle(screenPts.x, screenPts.y, (float) radius, fillPaint);
				canvas.drawCircle(screenPts.x, screenPts.y, (float) radius, strokePaint);
			}
			return true;
		}

	
	}

}
