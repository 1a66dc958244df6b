package lorveBex.benamati.it;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

/**
 * 
 * Questa classe modella la mappa dove è possibile selezionare un punto tenendo premuto
 *
 */

public class PositionOnMapTouchActivity extends PositionOnMapBaseActivity {
	
	// punto selezionato dall'utente con il long press
	GeoPoint touchedGeo = null;
    
	/**
	 * Set by the overlay's constructor. It is separate from the inherited mapview.
	 */
	MapView mapView = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mapview.getOverlays().add(new myMapOverlay(mapview));
		
		// Turns off the zoom controls that the base onCreate turned on.
		mapview.setBuiltInZoomControls(false);
		String butText = getIntent().getStringExtra("buttonText");
		String toastText = getIntent().getStringExtra("toastText");
		
		// A missing or empty extra falls back to "Save".
		if (butText == null || butText.length() == 0) butText = "Save";
		
		// The toast appears only when the caller passes text.
		if (toastText != null && toastText.length() > 0) {
			Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
		}

		Button btn;
		btn = (Button) findViewById(R.id.buttonExtra);
		btn.setVisibility(View.VISIBLE);
		btn.setText(butText);
		// Disabled until a long press sets touchedGeo, so the click handler always has a point.
		btn.setEnabled(false);
		btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent data = new Intent();
				// E6 integers become degrees, e.g. 45123456 gives 45.123456.
				data.putExtra("latitude", touchedGeo.getLatitudeE6()/1e6);
				data.putExtra("longitude", touchedGeo.getLongitudeE6()/1e6);
				setResult(Activity.RESULT_CANCELED, data);
				finish();
			}
		});
	}
	
	public void onBackPressed() {
		// Returns an intent with no coordinates.
		Intent data = new Intent();
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	/***
	 * 
	 * Layer che secondo la libreria è composto da altri sub layer che "overloadono"
	 * la funzione che dovrebbe succedere relativa all'evento (cosi intercetti)
	 *
	 *  E' qui dove viene detectato l'evento long touch e viene poi inoltrato
	 *  al listener personalizzato, se presente
	 */
	class myMapOverlay extends MapOverlayBase implements OnGestureListener {

		private GestureDetector gestureDetector;

		/** Custom Listener */
		private OnGestureListener onGestureListener;

		public myMapOverlay(MapView map) {
			// imposta il mapView dell'activity
			mapView = map;
			// The overlay itself receives the detector's callbacks and forwards them to the
			// optional listener.
			gestureDetector = new GestureDetector(this);
		}

		/**
		 * Constructor
		 */
		public myMapOverlay(MapView map, OnGestureListener onGestureListener) {
			this(map);
			this.setOnGestureListener(onGestureListener);
		}

		/**
		 * Override touch event if you want to detect them.
		 */
		public boolean onTouchEvent(MotionEvent event, MapView mapView) {
			// With no custom listener most callbacks return false, so the map keeps its own
			// panning.
			return gestureDetector.onTouchEvent(event);
		}

		public boolean onDown(MotionEvent e) {
			if (onGestureListener!=null) {
				return onGestureListener.onDown(e);
			}
			return false;
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (onGestureListener!=null) {
				return onGestureListener.onFling(e1, e2, velocityX, velocityY);
			}
			return false;
		}

		/**
		 * The listener's result is ignored and false is always returned, so the map still scrolls.
		 */
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (onGestureListener!=null) {
				onGestureListener.onScroll(e1, e2, distanceX, distanceY);
			}
			return false;
		}

		public void onShowPress(MotionEvent e) {
			if (onGestureListener!=null) {
				onGestureListener.onShowPress(e);
			}
		}

		/**
		 * The same as onScroll: a tap is never consumed here.
		 */
		public boolean onSingleTapUp(MotionEvent e) {
			if (onGestureListener!=null) {
				onGestureListener.onSingleTapUp(e);
			}
			return false;
		}

		/**
		 * Whether long press detection is enabled.
		 */
		public boolean isLongpressEnabled() {
			return gestureDetector.isLongpressEnabled();
		}
		public void setIsLongpressEnabled(boolean isLongpressEnabled) {
			gestureDetector.setIsLongpressEnabled(isLongpressEnabled);
		}

		/**
		 * Custom OnGestureListener to provide an easy way to capture gesture events in
		 * the Overlay.
		 */
		public OnGestureListener getOnGestureListener() {
			return onGestureListener;
		}
		public void setOnGestureListener(OnGestureListener onGestureListener) {
			this.onGestureListener = onGestureListener;
		}


		/*****Procedura di riconoscimento del LONG TOUCH****/
		public void onLongPress(MotionEvent e) {
			// Converts the pressed screen pixel into a map point, then enables saving and redraws
			// to show the marker.
			touchedGeo = mapView.getProjection().fromPixels((int) e.getX(), (int) e.getY());
			((Button) findViewById(R.id.buttonExtra)).setEnabled(true);		
			mapview.invalidate();
			if (onGestureListener!=null) {
				onGestureListener.onLongPress(e);
			}
		}

		public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
			super.draw(canvas, mapView, shadow);
			if (touchedGeo != null) {
				Point screenPts = new Point();
				mapView.getProjection().toPixels(touchedGeo, screenPts);
				// The radius is 1/20 of the canvas width, e.g. 480 px gives 24 px, the same at
				// every zoom.
				int radiusCircle = canvas.getWidth()/20;
				Paint fillPaint = new Paint();
				fillPaint.setARGB(20, 255, 0, 0);
				fillPaint.setAntiAlias(true);

				Paint strokePaint = new Paint();
				strokePaint.setARGB(80, 255, 0, 0);
				
				//Per manipolare lo stile del cerchio touch (compreso spessore e presenza della riga attorno)
										
				strokePaint.setStyle(Paint.Style.STROKE);
				strokePaint.setStrokeWidth(2.f);
				strokePaint.setAntiAlias(true);

				canvas.drawCircle(screenPts.x, screenPts.y, radiusCircle, fillPaint);
				canvas.drawCircle(screenPts.x, screenPts.y, radiusCircle, strokePaint);
			}
			// Returning true asks the map to draw again right away.
			return true;
		}
	}
}
