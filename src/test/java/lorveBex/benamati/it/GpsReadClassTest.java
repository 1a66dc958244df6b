/*
 * Drives GpsReadClass through Robolectric's LocationManager shadow: fixes and GNSS status are
 * simulated, and the main looper is idled so the listeners run. The tests read the reader's fields
 * locationList, available_sats and lastLocation directly. They pin the buffer of the latest 30
 * fixes, the three ways of picking a fix, and the warning shown when no provider is enabled.
 */
package lorveBex.benamati.it;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GpsReadClassTest {
	GpsReadClass gps;
	LocationManager lm;

	@Before
	public void setUp() {
		gps = new GpsReadClass(RuntimeEnvironment.getApplication(), 0, 0);
		lm = gps.locationManager;
		// GPS and passive on, network off; toastsWhenNoProviderIsEnabled switches the other two
		// off one by one.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.PASSIVE_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
	}

	static Location fix(double lat, double lon, double alt, float acc, long time) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAltitude(alt);
		l.setAccuracy(acc);
		l.setTime(time);
		return l;
	}

	void deliver(Location l) {
		shadowOf(lm).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void resumeKeepsLast30FixesInArrivalOrderAndPauseStops() {
		gps.resume();
		// With 31 fixes the first drops out, leaving latitudes 2 to 31 in arrival order.
		for (int i = 1; i <= 31; i++)
			deliver(fix(i, 0, 0, 5, 1000L * i));
		assertEquals(30, gps.locationList.size());
		assertEquals(2, gps.locationList.get(0).getLatitude(), 0);
		assertEquals(31, gps.locationList.get(29).getLatitude(), 0);
		// The status's satellites appear in available_sats as GpsSatellite objects.
		shadowOf(lm).simulateGnssStatus(new GnssStatus.Builder()
				.addSatellite(GnssStatus.CONSTELLATION_GPS, 7, 33, 40, 90, true, true, true, false, 0, false, 0).build());
		GpsSatellite sat = gps.available_sats.iterator().next();
		assertEquals(7, sat.getPrn());

		gps.pause();
		// Cleared by hand, so any later update would make it non-null again.
		gps.available_sats = null;
		// After pause, neither a fix nor a status reaches the reader: lastLocation stays at 31 and
		// available_sats stays null.
		deliver(fix(99, 0, 0, 5, 99000));
		shadowOf(lm).simulateGnssStatus(new GnssStatus.Builder().build());
		assertEquals(31, gps.lastLocation.getLatitude(), 0);
		assertNull(gps.available_sats);
	}

	@Test
	public void getBestFixTakesNewestMostAccurateAndEmptiesList() {
		gps.resume();
		float[] acc = { 10, 5, 8, 5, 7 };
		for (int i = 0; i < acc.length; i++)
			deliver(fix(i, 0, 0, acc[i], 1000L * i));
		// Accuracies 10, 5, 8, 5, 7: the best value 5 occurs at i 1 and 3, and the newer one,
		// latitude 3, wins; the call also empties the list, so the next call gives null.
		assertEquals(3, gps.getBestFix().getLatitude(), 0);
		assertTrue(gps.locationList.isEmpty());
		assertNull(gps.getBestFix());
		gps.pause();
	}

	@Test
	public void getBestFix2ChoosesAmongFixesYoungerThanAgeOnFixClock() {
		gps.resume();
		// With no fixes yet the result is null.
		assertNull(gps.getBestFix2(5000));
		long t0 = 5000000; // fix clock far from the device clock
		deliver(fix(1, 0, 0, 3, t0));
		deliver(fix(2, 0, 0, 9, t0 + 1000));
		deliver(fix(3, 0, 0, 6, t0 + 2000));
		// Age counts back from the newest fix time: with 1500 only the fixes at t0+1000 (accuracy
		// 9) and t0+2000 (6) qualify, and 6 wins; with 5000 all three qualify and 3 wins.
		assertEquals(3, gps.getBestFix2(1500).getLatitude(), 0);
		assertEquals(1, gps.getBestFix2(5000).getLatitude(), 0);
		gps.pause();
	}

	@Test
	public void getBestAverageFixAveragesBestHalf() {
		gps.resume();
		// With no fixes, bestAccuracy is Float.MAX_VALUE.
		assertEquals(Float.MAX_VALUE, gps.getBestAverageFix().bestAccuracy, 0);
		// Seven fixes: three far-off ones with accuracy 9 and four with accuracy 3 around 45, 9.
		deliver(fix(46, 10, 500, 9, 0));
		deliver(fix(45.00001, 9, 100, 3, 0));
		deliver(fix(44.99999, 9, 110, 3, 0));
		deliver(fix(46, 10, 500, 9, 0));
		deliver(fix(45.00001, 9, 110, 3, 0));
		deliver(fix(44.99999, 9, 100, 3, 0));
		deliver(fix(46, 10, 500, 9, 0));
		GpsReadClass.BestPosition b = gps.getBestAverageFix();
		// Only the four fixes with accuracy 3 are averaged: latitudes give 45, and altitudes 100,
		// 110, 110, 100 give 105.
		assertEquals(3, b.bestAccuracy, 0);
		assertEquals(4, b.bestCount);
		assertEquals(45, b.latitude, 1e-9);
		assertEquals(9, b.longitude, 1e-9);
		assertEquals(105, b.altitude, 1e-9);
		// The errors here equal each spread's width: 45.00001 - 44.99999 = 2e-5, and 110 - 100 =
		// 10.
		assertEquals(2e-5, b.latitudeError, 1e-9);
		assertEquals(0, b.longitudeError, 1e-9);
		assertEquals(10, b.altitudeError, 1e-9);
		gps.pause();
	}

	@Test
	public void toastsWhenNoProviderIsEnabled() {
		String msg = RuntimeEnvironment.getApplication().getString(R.string.GPSnotenabled);
		gps.resume();
		assertNull(ShadowToast.getTextOfLatestToast());
		// Turning GPS off while listening shows the warning, even though passive stays on.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(msg, ShadowToast.getTextOfLatestToast());
		gps.pause();
		// Clears the recorded toast, so the next check sees only one shown by resume.
		ShadowToast.reset();
		shadowOf(lm).setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
		// Resuming with GPS and passive both off warns at once.
		gps.resume();
		assertEquals(msg, ShadowToast.getTextOfLatestToast());
		gps.pause();
	}
}
