/*
 * Checks ActualPositionData's distance, bearing and distance text against a stored position, using
 * the shared singleton.
 */
package lorveBex.benamati.it;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActualPositionDataTest {
	ActualPositionData ap = ActualPositionData.getInstance();

	/**
	 * The instance is shared across tests, so its fields are reset after each one, with the
	 * international system back on.
	 */
	@After
	public void tearDown() {
		ap.latitudine = 0;
		ap.longitudine = 0;
		ap.usaSistemaInternazionale = true;
	}

	@Test
	public void distanceAndBearingToStoredPosition() {
		ap.latitudine = 45;
		ap.longitudine = 9.01;
		// 0.01 degrees of longitude at 45 degrees north is about 788 m.
		assertEquals(788.5, ap.getDistanceFrom(45, 9), 0.5);
		// The bearing runs from the given point to the stored one, with west negative: from 9.00
		// to 9.01 is 90, from 9.02 is -90, and from just south it is 0.
		assertEquals(90, ap.getBearingTo(45, 9), 0.1);
		assertEquals(-90, ap.getBearingTo(45, 9.02), 0.1);
		assertEquals(0, ap.getBearingTo(44.99, 9.01), 0.1);
	}

	@Test
	public void distanceTextInMetresKilometresYardsMiles() {
		assertEquals("1999 m", ap.getDistanceAsString(1999.9));
		assertEquals("2.5 Km", ap.getDistanceAsString(2549));
		ap.usaSistemaInternazionale = false;
		assertEquals("109 yd", ap.getDistanceAsString(100));
		assertEquals("1759 yd", ap.getDistanceAsString(1609));
		assertEquals("1 Mi", ap.getDistanceAsString(1609.35));
		assertEquals("2.5 Mi", ap.getDistanceAsString(4023.4));
	}
}
