/*
 * Tests UtilityFunctions and IsoPhonePrefix under Robolectric. It covers reading positions from
 * geo URIs and from free text into geoInfo, number and distance formatting, package and version
 * checks against the shadow package manager, file reading, the GPS provider state, random codes
 * and calling-code lookups. Each test gets a fresh activity from the field initialiser, because
 * JUnit builds a new instance per test. The shadow services are set up inside the test, before the
 * call they affect.
 */
package nornelio.benamati.it;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilityFunctionsTest {
	Activity act = Robolectric.setupActivity(Activity.class);

	/**
	 * Requires isValid first, then compares every field with a 1e-9 tolerance.
	 */
	static void assertGeo(UtilityFunctions.geoInfo g, double lat, double lon, double alt, double acc) {
		assertTrue(g.isValid);
		assertEquals(lat, g.lat, 1e-9);
		assertEquals(lon, g.lon, 1e-9);
		assertEquals(alt, g.alt, 1e-9);
		assertEquals(acc, g.acc, 1e-9);
	}

	@Test
	public void geoUriDecodeReadsCoordinatesAltitudeAndUncertainty() {
		// The third value is the altitude and the u parameter is the uncertainty; when they are
		// missing, a geo URI gives 0 for both.
		assertGeo(UtilityFunctions.geoUriDecode(Uri.parse("geo:45.5,-9.25,120;u=35")), 45.5, -9.25, 120, 35);
		assertGeo(UtilityFunctions.geoUriDecode(Uri.parse("geo:45.5, 9.25")), 45.5, 9.25, 0, 0);
		// A single coordinate, or non-numeric ones, must give an invalid result rather than an
		// exception.
		assertFalse(UtilityFunctions.geoUriDecode(Uri.parse("geo:45.5")).isValid);
		assertFalse(UtilityFunctions.geoUriDecode(Uri.parse("geo:a,b")).isValid);
	}

	@Test
	public void geoTextBufferDecodeReadsGeoLatLonAndLatLongTexts() {
		// A geo: token inside other text is found, with the same 0 defaults as a URI.
		assertGeo(UtilityFunctions.geoTextBufferDecode("I am at geo:45.5,9.25 now"), 45.5, 9.25, 0, 0);
		assertGeo(UtilityFunctions.geoTextBufferDecode("LAT = 45.5\nLON=-9.25\nALT=12\nACC=3"), 45.5, -9.25, 12, 3);
		// With lat and long keys, leading zeros and a hemisphere letter are accepted, and S and O
		// make the value negative. Missing altitude and accuracy come back as Double.MAX_VALUE and
		// -1, unlike the geo: form.
		UtilityFunctions.geoInfo g = UtilityFunctions.geoTextBufferDecode("lat: 045.5N\nlong: 009.25O");
		assertGeo(g, 45.5, -9.25, Double.MAX_VALUE, -1);
		g = UtilityFunctions.geoTextBufferDecode("lat:45.5S long:9.25E");
		assertGeo(g, -45.5, 9.25, Double.MAX_VALUE, -1);
		// A latitude alone is invalid, while an integer longitude is enough.
		assertFalse(UtilityFunctions.geoTextBufferDecode("LAT=45.5").isValid);
		assertGeo(UtilityFunctions.geoTextBufferDecode("LAT=45.5 LON=9"), 45.5, 9, Double.MAX_VALUE, -1);
		// null text gives null, not an invalid geoInfo.
		assertNull(UtilityFunctions.geoTextBufferDecode(null));
	}

	@Test
	public void formatDoubleAndDistanceText() {
		// Compared with zero tolerance: 3.14159 to 2 places must be exactly 3.14, and -3.14159 to
		// 3 places exactly -3.142.
		assertEquals(3.14, UtilityFunctions.formatDouble(3.14159, 2), 0);
		assertEquals(-3.142, UtilityFunctions.formatDouble(-3.14159, 3), 0);
		// 994 m shows as "990 m", while 996 m already switches to kilometres with one decimal,
		// "1.0 Km"; 12344 m gives "12.3 Km".
		assertEquals("990 m", UtilityFunctions.getDistanceAsString(994));
		assertEquals("1.0 Km", UtilityFunctions.getDistanceAsString(996));
		assertEquals("12.3 Km", UtilityFunctions.getDistanceAsString(12344));
	}

	@Test
	public void installedAppVersionAndStoredVersion() {
		// The package counts as absent until the shadow package manager installs it.
		assertFalse(UtilityFunctions.isAppInstalled(act, "com.google.android.apps.maps"));
		PackageInfo maps = new PackageInfo();
		maps.packageName = "com.google.android.apps.maps";
		shadowOf(act.getPackageManager()).installPackage(maps);
		assertTrue(UtilityFunctions.isAppInstalled(act, "com.google.android.apps.maps"));
		// The Robolectric build reports version 1. isApplicationUpdate stays true until
		// updateStoredVersion saves the current version.
		assertEquals(1, UtilityFunctions.getVersion(act));
		assertTrue(UtilityFunctions.isApplicationUpdate(act));
		UtilityFunctions.updateStoredVersion(act);
		assertFalse(UtilityFunctions.isApplicationUpdate(act));
	}

	@Test
	public void readFileAsStringAndGpsEnabledAndCode() throws Exception {
		try (java.io.FileOutputStream out = act.openFileOutput("t.txt", 0)) {
			// 2000 zero bytes plus "end" must come back as 2003 characters, so zero bytes are kept
			// and each byte gives one character.
			out.write(new byte[2000]);
			out.write("end".getBytes());
		}
		String s = UtilityFunctions.readFileAsString(act, "t.txt");
		assertEquals(2003, s.length());
		assertTrue(s.endsWith("end"));
		// A missing file yields null.
		assertNull(UtilityFunctions.readFileAsString(act, "missing.txt"));
		// Counts the process's open descriptors. Twenty more reads may add fewer than ten, so each
		// read must close its file.
		int open = new java.io.File("/proc/self/fd").list().length;
		for (int i = 0; i < 20; i++)
			UtilityFunctions.readFileAsString(act, "t.txt");
		assertTrue("files left open", new java.io.File("/proc/self/fd").list().length < open + 10);

		LocationManager lm = (LocationManager) act.getSystemService(Activity.LOCATION_SERVICE);
		// isGpsEnabled must follow the GPS provider state set on the shadow LocationManager.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		assertTrue(UtilityFunctions.isGpsEnabled(act));
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		assertFalse(UtilityFunctions.isGpsEnabled(act));

		String code = UtilityFunctions.getCode("AB7", 40);
		// The code must be 40 characters, each taken from the given alphabet, with every character
		// of the alphabet present.
		assertTrue(code, code.matches("[AB7]{40}"));
		assertTrue(code.contains("A") && code.contains("B") && code.contains("7"));
	}

	@Test
	public void isoPhonePrefixBothWaysAndUnknown() {
		IsoPhonePrefix p = IsoPhonePrefix.getInstance();
		// Lower-case ISO codes are accepted and ISO codes come back in upper case; unknown input
		// on either side gives "???".
		assertEquals("49", p.getPrefix("de"));
		assertEquals("DE", p.getIso("49"));
		assertEquals("???", p.getPrefix("XX"));
		assertEquals("???", p.getIso("0"));
		// a shared calling code answers the country, not a territory listed after it
		assertEquals("IT", p.getIso("39"));
		assertEquals("AU", p.getIso("61"));
		assertEquals("US", p.getIso("1"));
		// The lookup by ISO still gives 39 for va, even though va is not what 39 returns.
		assertEquals("39", p.getPrefix("va"));
	}
}
