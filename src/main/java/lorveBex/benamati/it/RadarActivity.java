/*
 * Activity that shows the linea_paolo layout and keeps the screen awake while its window is
 * visible.
 */
package lorveBex.benamati.it;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * 
 * prime prove per creazione di una finestra radar.
 *
 */

public class RadarActivity extends Activity implements SensorEventListener {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android requires the superclass onCreate to run, or it throws at runtime.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.linea_paolo);
		
		// This flag applies only to this window, so other screens keep their normal sleep timeout.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public void onSensorChanged(SensorEvent event) {
		
	}
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	
	
}
