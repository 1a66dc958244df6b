/*
 * Runs BearingArrowActivity with a target held in the ActualPositionData singleton and with fixes
 * fed through the shadow LocationManager. It then reads the result from the screen: the distance
 * text, the two rows of six LEDs (by the drawable behind each), and the colour of one pixel of the
 * drawn arrow. Native graphics mode is needed so the arrow's bitmap has real pixels to sample. The
 * fixes lie 0.01 degree of latitude south of the target, about 1111 m at 111.1 km per degree, or
 * 1215 yd.
 */
package selsatro.benamati.it;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static selsatro.benamati.it.GpsReadingsTest.fix;
import static selsatro.benamati.it.GpsReadingsTest.lm;
import static selsatro.benamati.it.TestHost.until;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSensor;

import lorveBex.benamati.it.ActualPositionData;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BearingArrowTest {
	static final int[] ME = {R.id.frameMe1, R.id.frameMe2, R.id.frameMe3, R.id.frameMe4, R.id.frameMe5, R.id.frameMe6};
	static final int[] OTHER = {R.id.frameOther1, R.id.frameOther2, R.id.frameOther3, R.id.frameOther4, R.id.frameOther5, R.id.frameOther6};
	/**
	 * The drawables that leds maps to G, O, R and - respectively.
	 */
	static final int G = R.drawable.led_verde, O = R.drawable.led_arancione, RED = R.drawable.led_rosso, OFF = R.drawable.led_spento;

	ActivityController<BearingArrowActivity> c;

	@Before
	public void targetAndSensors() {
		// Both sensors are added before each activity starts, so it finds an accelerometer and a
		// magnetic sensor.
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		// The target is set before the activity is built, with 35 m accuracy and metric units; a
		// test may change these fields afterwards.
		ActualPositionData target = ActualPositionData.getInstance();
		target.latitudine = 45.01;
		target.longitudine = 9.0;
		target.accuratezza = 35;
		target.usaSistemaInternazionale = true;
	}

	String leds(int[] ids) {
		StringBuilder s = new StringBuilder();
		for (int id : ids) {
			// Each LED is identified by the resource its background drawable was created from; any
			// other resource gives ?.
			int res = shadowOf(c.get().findViewById(id).getBackground()).getCreatedFromResId();
			s.append(res == G ? 'G' : res == O ? 'O' : res == RED ? 'R' : res == OFF ? '-' : '?');
		}
		return s.toString();
	}

	String distance() {
		return ((TextView) c.get().findViewById(R.id.textDistance)).getText().toString();
	}

	/** A point of the arrow's tip, clear of the compass needle; the target lies due north. */
	boolean arrowIsGrey() {
		FrameLayout f = (FrameLayout) c.get().findViewById(R.id.arrowLayout);
		Bitmap b = ((BitmapDrawable) f.getForeground()).getBitmap();
		// The arrow is drawn in a square the size of the frame's smaller side, centred in the
		// frame. The sample sits on the vertical centre line, a quarter of the square below its
		// top, where the tip of an arrow pointing north falls. For a 400 by 600 frame, size is 400
		// and the sampled pixel is (200, 200).
		int size = Math.min(f.getWidth(), f.getHeight());
		int p = b.getPixel(f.getWidth() / 2, (f.getHeight() - size) / 2 + size / 4);
		// The pixel must not be transparent, which shows the arrow was actually drawn there.
		assertNotEquals(0, Color.alpha(p));
		// Grey means red, green and blue are equal.
		return Color.red(p) == Color.green(p) && Color.green(p) == Color.blue(p);
	}

	@Test
	public void arrowShowsDistanceLedsAndColour() throws Exception {
		c = Robolectric.buildActivity(BearingArrowActivity.class).setup();
		try {
			shadowOf(lm()).simulateLocation(fix(LocationManager.GPS_PROVIDER, 45.0, 9.0, 5, System.currentTimeMillis()));
			until(() -> distance().equals("1111 m"));
			// The 5 m GPS fix lights one green LED in the own row, and the 35 m target lights
			// three orange LEDs in the other row.
			assertEquals("G-----", leds(ME));
			assertEquals("OOO---", leds(OTHER));
			assertFalse(arrowIsGrey());
		} finally {
			c.pause().stop().destroy();
		}
	}

	@Test
	public void loopStopsAndDrawsOnlyWhenItCan() throws Exception {
		// Created and started but not yet resumed when the controller is handed to
		// TestHost.loopEndsWhenPausedBeforeItRuns; the resume comes below.
		c = Robolectric.buildActivity(BearingArrowActivity.class).create().start();
		assertTrue(TestHost.loopEndsWhenPausedBeforeItRuns(c));

		FrameLayout arrow = (FrameLayout) c.get().findViewById(R.id.arrowLayout);
		// A height of 0 leaves the arrow frame with nothing to draw on.
		arrow.getLayoutParams().height = 0;
		c.resume().visible();
		try {
			shadowOf(lm()).simulateLocation(fix(LocationManager.GPS_PROVIDER, 45.0, 9.0, 5, System.currentTimeMillis()));
			// Once the activity has its width, 300 ms and a main-looper idle give the loop time to
			// run, yet the distance must stay empty while the arrow height is 0.
			until(() -> c.get().layoutWidth != 0);
			Thread.sleep(300);
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertEquals("", distance());
			// Giving the frame 300 px of height lets the next pass draw and show the distance.
			arrow.layout(arrow.getLeft(), arrow.getTop(), arrow.getRight(), arrow.getTop() + 300);
			until(() -> distance().equals("1111 m"));
		} finally {
			c.pause().stop().destroy();
		}
	}

	@Test
	public void greyForNetworkFixAndAfterThreeFailedRequests() throws Exception {
		// The network provider is enabled so that a network fix is accepted.
		shadowOf(lm()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// With target accuracy 0 the other row stays off, and with non-metric units the distance
		// comes in yards.
		ActualPositionData.getInstance().accuratezza = 0;
		ActualPositionData.getInstance().usaSistemaInternazionale = false;
		c = Robolectric.buildActivity(BearingArrowActivity.class).setup();
		try {
			shadowOf(lm()).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 45.0, 9.0, 45, System.currentTimeMillis()));
			until(() -> distance().equals("1215 yd"));
			// A 45 m network fix gives four red LEDs and a grey arrow.
			assertEquals("RRRR--", leds(ME));
			assertEquals("------", leds(OTHER));
			assertTrue(arrowIsGrey());

			shadowOf(lm()).simulateLocation(fix(LocationManager.GPS_PROVIDER, 45.0, 9.0, 12, System.currentTimeMillis()));
			// A 12 m GPS fix turns the own row to a single green LED and the arrow back to colour.
			until(() -> leds(ME).equals("G-----"));
			assertFalse(arrowIsGrey());
			// Once the fix is stale, each request fails; the arrow turns grey with the third.
			until(() -> {
				boolean grey = arrowIsGrey();
				// On every check, the arrow must be grey exactly when failCount has reached 3.
				assertEquals(c.get().failCount >= 3, grey);
				return grey;
			});
			// After the failures, the LEDs still show the last GPS fix.
			assertEquals("G-----", leds(ME));
		} finally {
			c.pause().stop().destroy();
		}
	}
}
