/*
 * Exercises the map screens with native graphics. One test picks a point by long press on
 * PositionOnMapTouchActivity and saves it through ModificaActivity. The other checks that the
 * direction map (lorveBex PositionOnMapActivity) centres on the device's fix, draws the target
 * flag and accuracy circle, zooms back to fit, and toggles satellite view. All projection and
 * pixel checks rely on the MapView having its laid-out size after setup.
 */
package selsatro.benamati.it;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.time.Duration;

import lorveBex.benamati.it.ActualPositionData;
import lorveBex.benamati.it.PositionOnMapTouchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest {

	@Test
	public void aLongPressedPointOfTheMapIsSaved() {
		PositionMenuActivity menu = Robolectric.setupActivity(PositionMenuActivity.class);
		menu.findViewById(R.id.buttonPosizioneSuMappa).performClick();
		// The menu's map button starts this package's PositionOnMapActivity, which at once starts
		// the touch screen for a result.
		PositionOnMapActivity flow = Robolectric.buildActivity(PositionOnMapActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup().get();
		IntentForResult pick = shadowOf(flow).getNextStartedActivityForResult();
		ActivityController<PositionOnMapTouchActivity> touch = Robolectric.buildActivity(PositionOnMapTouchActivity.class, pick.intent).setup();
		MapView map = touch.get().mapview;
		Button save = (Button) touch.get().findViewById(R.id.buttonExtra);
		assertEquals("Save this point", save.getText().toString());
		// Save stays disabled until a point has been chosen.
		assertFalse(save.isEnabled());

		// a quarter of the view up and right of the centre (0, 0), where the map spans one degree
		long now = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, map.getWidth() * 0.75f, map.getHeight() * 0.25f, 0));
		// Only a down event is sent; advancing the looper by a second lets the long-press timeout
		// fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(save.isEnabled());
		save.performClick();
		Intent point = shadowOf(touch.get()).getResultIntent();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(touch.get()).getResultCode());
		// A tolerance of 0.01 degrees absorbs pixel rounding in the projection.
		assertEquals(0.25, point.getDoubleExtra("latitude", 0), 0.01);
		assertEquals(0.25, point.getDoubleExtra("longitude", 0), 0.01);
		touch.pause().stop().destroy();

		shadowOf(flow).receiveResult(pick.intent, Activity.RESULT_CANCELED, point);
		IntentForResult edit = shadowOf(flow).getNextStartedActivityForResult();
		ModificaActivity form = Robolectric.buildActivity(ModificaActivity.class, edit.intent).setup().get();
		((EditText) form.findViewById(R.id.editTitolo)).setText("Picked");
		form.findViewById(R.id.buttonSalva).performClick();
		shadowOf(flow).receiveResult(edit.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		assertTrue(flow.isFinishing());
		PositionItem saved = FindStaticActivity.getSavedContent(flow).get(0);
		assertEquals("Picked", saved.Titolo);
		// The saved longitude is compared with the returned extra rather than with 0.25, so the
		// hand-off must keep it to within 1e-9.
		assertEquals(point.getDoubleExtra("longitude", 0), saved.Longitudine, 1e-9);
	}

	@Test
	public void theDirectionMapShowsTheTargetAndZoomsToFitBothPositions() {
		ActualPositionData target = ActualPositionData.getInstance();
		// The target is 0.001 degrees from the simulated fix at (45, 9), and its accuracy of 30
		// sets the circle drawn around it.
		target.latitudine = 45.001;
		target.longitudine = 9.001;
		target.accuratezza = 30;
		ActivityController<lorveBex.benamati.it.PositionOnMapActivity> screen =
				Robolectric.buildActivity(lorveBex.benamati.it.PositionOnMapActivity.class).setup();
		MapView map = screen.get().mapview;
		LocationManager locations = (LocationManager) screen.get().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).simulateLocation(GpsReadingsTest.fix("gps", 45, 9, 5, System.currentTimeMillis()));
		shadowOf(Looper.getMainLooper()).idle();
		// GeoPoint takes microdegrees, so 45000000 is 45.0.
		GeoPoint mine = new GeoPoint(45000000, 9000000);
		Point centre = new Point(map.getWidth() / 2, map.getHeight() / 2);
		// the first fix centres the map on me, with the target inside it
		assertEquals(centre, map.getProjection().toPixels(mine, null));
		Point flag = map.getProjection().toPixels(target.getGeoPoint(), null);
		assertTrue(flag.x > 0 && flag.x < map.getWidth() && flag.y > 0 && flag.y < map.getHeight());

		Bitmap picture = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
		map.draw(new Canvas(picture));
		// Just right of and above the flag point lies its red pole.
		int pole = picture.getPixel(flag.x + 1, flag.y - 3);
		assertTrue(Color.red(pole) > 200 && Color.green(pole) < 80);
		int inCircle = picture.getPixel(flag.x, flag.y + 15);
		int outside = picture.getPixel(flag.x, map.getHeight() - 2);
		// Fifteen pixels below the flag, inside the circle, green must be over 10 lower than at
		// the bottom edge, which shows that the circle is tinted.
		assertTrue(Color.green(inCircle) < Color.green(outside) - 10);

		// Moving the map away first makes the zoomToFit click prove that it recentres on the
		// device.
		map.getController().animateTo(new GeoPoint(0, 0));
		screen.get().findViewById(R.id.zoomToFit).performClick();
		assertEquals(centre, map.getProjection().toPixels(mine, null));

		ImageView toggle = (ImageView) screen.get().findViewById(R.id.toggleMappaSatellite);
		// The toggle starts with the sat icon and switches to the map icon when clicked.
		assertEquals(R.drawable.sat, shadowOf(toggle.getDrawable()).getCreatedFromResId());
		toggle.performClick();
		assertEquals(R.drawable.map, shadowOf(toggle.getDrawable()).getCreatedFromResId());
		screen.pause().stop().destroy();
	}
}
