/*
 * Smoke tests for two screens: NavigateActivity must hand a geo URI to a viewer and finish, and
 * RadarActivity must open with the keep-screen-on flag.
 */
package lorveBex.benamati.it;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	@Test
	public void navigateHandsGeoUriToViewerAndFinishes() {
		// create alone is enough, so the hand-off and finish both happen in onCreate.
		Activity a = Robolectric.buildActivity(NavigateActivity.class).create().get();
		// Robolectric records the started intent instead of launching it.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("geo:-22.970859,-43.183488", i.getDataString());
		assertTrue(a.isFinishing());
	}

	@Test
	public void radarOpensAndKeepsScreenOn() {
		Activity a = Robolectric.setupActivity(RadarActivity.class);
		assertNotNull(a.findViewById(android.R.id.content));
		// The flag is checked on the window's attributes, so it holds while the screen is visible.
		assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}
}
