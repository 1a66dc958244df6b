/*
 * Draws GpsReadClass data into real bitmaps with DrawGpsClass and reads pixels back: a satellite
 * histogram in one frame and a fix scatter plot, with its text fields, in another. setUp attaches
 * a real GPS reader to a Robolectric activity with the GPS provider on. deliver feeds simulated
 * fixes around 45 N 9 E and runs the main looper, so the listener sees them before the next draw.
 */
package lorveBex.benamati.it;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes the bitmaps hold real pixels for the getPixel checks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawGpsClassTest {
	Activity act;
	GpsReadClass gps;
	LocationManager lm;
	FrameLayout histo, plot;
	TextView lat, lon, acc, radius;
	DrawGpsClass draw;

	@Before
	public void setUp() {
		act = Robolectric.buildActivity(Activity.class).setup().get();
		// Laid out by hand so the frames have sizes without being attached to a window: 400x100
		// for the histogram and 200x200 for the plot.
		histo = frame(400, 100);
		plot = frame(200, 200);
		lat = new TextView(act);
		lon = new TextView(act);
		acc = new TextView(act);
		radius = new TextView(act);
		draw = new DrawGpsClass(act, histo, plot, lat, lon, acc, radius);
		gps = new GpsReadClass(act, 0, 0);
		lm = gps.locationManager;
		// Enabled before resume so the reader finds a provider to listen to.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		gps.resume();
	}

	@After
	public void tearDown() {
		gps.pause();
	}

	FrameLayout frame(int w, int h) {
		FrameLayout f = new FrameLayout(act);
		f.layout(0, 0, w, h);
		return f;
	}

	static Bitmap bitmap(FrameLayout f) {
		// The drawings are read from the frame's foreground, which must be a BitmapDrawable.
		return ((BitmapDrawable) f.getForeground()).getBitmap();
	}

	void deliver(double dLat, double dLon, float accuracy) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(45 + dLat);
		l.setLongitude(9 + dLon);
		l.setAccuracy(accuracy);
		shadowOf(lm).simulateLocation(l);
		// Location callbacks are posted to the main looper, and idling runs them before the caller
		// goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void histogramDrawsBarAndMarksPerSatellite() {
		// PRN 5 has snr 50 and is used in the fix, with an almanac and no ephemeris; PRN 8 has snr
		// 15 and only an ephemeris. The builder's flag order is ephemeris, almanac, used in fix.
		shadowOf(lm).simulateGnssStatus(new GnssStatus.Builder()
				.addSatellite(GnssStatus.CONSTELLATION_GPS, 5, 50, 40, 90, false, true, true, false, 0, false, 0)
				.addSatellite(GnssStatus.CONSTELLATION_GPS, 8, 15, 40, 90, true, false, false, false, 0, false, 0)
				.build());
		draw.draw(gps);
		// Slot i spans x 2+11i to 12+11i, so PRN 5's slot is 57..67 and PRN 8's is 90..100; 62 and
		// 95 are their middles, and 73 falls in empty slot 6.
		Bitmap b = bitmap(histo);
		// 400 px: 11 px slots from x 2; marks at the bottom, then the bar, snr % of 100 px high
		assertEquals(0xffffffff, b.getPixel(62, 98)); // almanac of PRN 5
		assertEquals(0xff404040, b.getPixel(62, 95)); // no ephemeris
		assertEquals(0xffffffff, b.getPixel(62, 92)); // used in fix
		assertEquals(0xff00ff00, b.getPixel(62, 45)); // snr 50 from y 89 up to y 39
		assertEquals(0xa0404040, b.getPixel(62, 35)); // slot background above the bar
		// The weak bar gets a different colour from the strong one.
		assertEquals(0xffff8200, b.getPixel(95, 80)); // snr 15 up to y 74
		assertEquals(0xa0404040, b.getPixel(95, 70));
		assertEquals(0xffffffff, b.getPixel(95, 95));
		// An empty slot still gets its background and its grey marks.
		assertEquals(0xa0404040, b.getPixel(73, 30)); // empty slot
		assertEquals(0xff404040, b.getPixel(73, 98));
		assertEquals(0, b.getPixel(1, 30)); // left margin
	}

	@Test
	public void plotScattersFixesAroundAverage() {
		// Before any fix, accuracy and radius both read ---.
		draw.draw(gps);
		assertEquals("---", acc.getText().toString());
		assertEquals("---", radius.getText().toString());
		deliver(1e-4, 0, 5);
		draw.draw(gps);
		// A single fix gives an accuracy, but no spread radius yet.
		assertEquals("5 m", acc.getText().toString());
		assertEquals("---", radius.getText().toString());
		deliver(-1e-4, 0, 5);
		deliver(0, 1.4e-4, 5);
		deliver(0, -1.4e-4, 5);
		deliver(0.01, 0, 50); // worse than the median: left out
		draw.draw(gps);
		// fixes 11.1 m and 11.0 m from the average: outer circle 12 m, radius 100 px
		assertEquals("45.00000000", lat.getText().toString());
		assertEquals("9.00000000", lon.getText().toString());
		assertEquals("24 m", radius.getText().toString());
		assertEquals("5 m", acc.getText().toString());
		Bitmap b = bitmap(plot);
		// 11.1 m out of 12 m is 92.5 px of 100, so the north and south fixes land near y 7 and y
		// 193; 11.0 m puts east and west at x 192 and x 8.
		assertEquals(0xffffff00, b.getPixel(100, 7)); // north
		assertEquals(0xffffff00, b.getPixel(100, 193)); // south
		assertEquals(0xffffff00, b.getPixel(192, 100)); // east
		assertEquals(0xffffff00, b.getPixel(8, 100)); // west
		// A pixel 7 px further in holds no fix colour, so each fix is a small mark and not a line
		// to the centre.
		assertNotEquals(0xffffff00, b.getPixel(100, 14));
	}
}
