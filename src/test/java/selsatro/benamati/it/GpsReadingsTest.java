/*
 * Drives GpsReadingsActivity with simulated GNSS status and locations, then checks the figures,
 * times and satellite histogram it shows and the fix it hands back to SalvaActivity. Native
 * graphics mode gives the histogram a real bitmap whose pixels can be read. lm and fix are also
 * used by the other test classes to feed the shadow location manager.
 */
package selsatro.benamati.it;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import lorveBex.benamati.it.ActualPositionData;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GpsReadingsTest {
	static LocationManager lm() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Only provider, position, accuracy and time are set; callers add altitude or speed themselves
	 * when they need them.
	 */
	static Location fix(String provider, double lat, double lon, float accuracy, long time) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(accuracy);
		l.setTime(time);
		return l;
	}

	static int seconds(CharSequence hms) {
		String[] p = hms.toString().trim().split(":");
		// Turns "H:MM:SS", with an optional leading space, into seconds since midnight; for
		// example " 9:05:07" gives 32400 + 300 + 7 = 32707.
		return Integer.parseInt(p[0]) * 3600 + Integer.parseInt(p[1]) * 60 + Integer.parseInt(p[2]);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void readingsShowFixSatellitesTimesAndHistogram() throws Exception {
		// Metric units, which the expected "122 m" and "3 m/s" depend on.
		ActualPositionData.getInstance().usaSistemaInternazionale = true;
		SalvaActivity save = Robolectric.setupActivity(SalvaActivity.class);
		// The readings screen gets the very intent that SalvaActivity started for a result, so it
		// carries the "Save this position" caption.
		Intent in = shadowOf(save).getNextStartedActivityForResult().intent;
		ActivityController<GpsReadingsActivity> c = Robolectric.buildActivity(GpsReadingsActivity.class, in).setup();
		GpsReadingsActivity a = c.get();
		try {
			// Satellite 3 has cn0 45 and is used in the fix; satellite 20 has cn0 5, no ephemeris
			// and is not used. This gives 2 visible satellites and 1 used.
			shadowOf(lm()).simulateGnssStatus(new GnssStatus.Builder()
					.addSatellite(GnssStatus.CONSTELLATION_GPS, 3, 45, 30, 90, true, true, true, false, 0, false, 0)
					.addSatellite(GnssStatus.CONSTELLATION_GPS, 20, 5, 10, 200, false, true, false, false, 0, false, 0)
					.build());
			// A fix time two hours in the past lets the test check a 7200-second gap between the
			// device time and the other clock shown.
			long twoHoursAgo = System.currentTimeMillis() - 7200000;
			Location l = fix(LocationManager.GPS_PROVIDER, 45.4642, 9.19, 7.5f, twoHoursAgo);
			l.setAltitude(122.6);
			l.setSpeed(3.4f);
			shadowOf(lm()).simulateLocation(l);
			TestHost.until(() -> !text(a, R.id.textLatitude).equals("---"));

			assertEquals("45.464200", text(a, R.id.textLatitude));
			assertEquals("9.190000", text(a, R.id.textLongitude));
			// The values are truncated, not rounded: 122.6 shows as 122, 3.4 as 3, and 7.5 as 7.
			assertEquals("122 m", text(a, R.id.textAltitude));
			assertEquals("3 m/s", text(a, R.id.textSpeed));
			assertEquals("7 m", text(a, R.id.textAccuracy));
			assertEquals("2", text(a, R.id.textVisible));
			assertEquals("1", text(a, R.id.textUsed));
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(twoHoursAgo);
			// The fix time is formatted in the default time zone, with the hour padded by a space.
			assertEquals(String.format("%2d:%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND)), text(a, R.id.textFixTime));
			// Adding 86400 before the modulo keeps the gap positive across midnight; device
			// 00:30:00 (1800) and current 22:30:00 (81000) give (1800 - 81000 + 86400) % 86400 =
			// 7200.
			int behind = (seconds(text(a, R.id.textDeviceTime)) - seconds(text(a, R.id.textCurrentTime)) + 86400) % 86400;
			// One second of slack allows for the clock ticking between the two readings.
			assertTrue("" + behind, Math.abs(behind - 7200) <= 1);

			// the histogram: a green bar for the strong satellite, a red one for the weak, grey where none
			FrameLayout histo = (FrameLayout) a.findViewById(R.id.layoutHisto);
			Bitmap bars = ((BitmapDrawable) histo.getForeground()).getBitmap();
			// 36 bars of equal integer width are centred in the frame, and each is sampled mid-bar
			// 12 px above the bottom. For a width of 1000, bar is 27 and x0 is 14, so satellite 3
			// is read at x = 14 + 81 + 13 = 108.
			int bar = histo.getWidth() / 36, x0 = (histo.getWidth() - bar * 36) / 2, bottom = histo.getHeight() - 12;
			assertEquals(0xff00ff00, bars.getPixel(x0 + bar * 3 + bar / 2, bottom));
			assertEquals(0xffff0000, bars.getPixel(x0 + bar * 20 + bar / 2, bottom));
			// Bar 4 has no satellite, so only its alpha of 0xa0 is checked.
			assertEquals(0xa0, Color.alpha(bars.getPixel(x0 + bar * 4 + bar / 2, bottom)));

			assertEquals("Save this position", text(a, R.id.okButton));
			a.findViewById(R.id.okButton).performClick();
			assertTrue(a.isFinishing());
			// The result is relayed to SalvaActivity by hand, after which it opens its form with
			// the fix.
			shadowOf(save).receiveResult(in, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
			Intent form = shadowOf(save).getNextStartedActivityForResult().intent;
			assertEquals(45.4642, form.getDoubleExtra("Latitudine", 0), 0);
			assertEquals(9.19, form.getDoubleExtra("Longitudine", 0), 0);
			assertEquals(122.6, form.getDoubleExtra("Altitudine", 0), 0);
		} finally {
			// Runs even when an assertion fails, so the screen does not stay alive into later
			// tests.
			c.pause().stop().destroy();
		}
	}

	@Test
	public void withoutCaptionTheButtonBarIsHidden() throws Exception {
		MainActivity main = TestHost.mainMenu();
		main.findViewById(R.id.buttonGpsStatus).performClick();
		// Only create runs before the check, and the intent from the main menu has no caption, so
		// the share bar must be gone.
		ActivityController<GpsReadingsActivity> c = Robolectric.buildActivity(GpsReadingsActivity.class, shadowOf(main).getNextStartedActivity()).create();
		assertEquals(View.GONE, c.get().findViewById(R.id.frameShare).getVisibility());
		assertTrue(TestHost.loopEndsWhenPausedBeforeItRuns(c.start()));
		c.stop().destroy();
	}
}
