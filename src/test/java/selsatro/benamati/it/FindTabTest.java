/*
 * Checks which tab screens FindTabActivity and DirectionActivity add, depending on whether the
 * maps package is installed and a network is active. It also checks that the map-button, notice
 * and popup screens show the expected texts. installMaps and goOffline change the shadow package
 * and connectivity managers of the shared application, so their effect lasts for every activity
 * built later in the same test. That is why each test checks the plain state first, then with maps
 * installed, then offline. tabs and screens read the tab intents back from the shadow TabHost so
 * they can be compared as one string.
 */
package selsatro.benamati.it;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import lorveBex.benamati.it.ActualPositionData;
import nornelio.benamati.it.PopupActivity;

@RunWith(RobolectricTestRunner.class)
public class FindTabTest {
	/**
	 * Package that the screens look for: installMaps registers it, and the button test expects the
	 * view intent to target it.
	 */
	static final String MAPS = "com.google.android.apps.maps";

	static void installMaps() {
		PackageInfo maps = new PackageInfo();
		maps.packageName = MAPS;
		// Only the package name is filled in, and every later package lookup in this test sees it
		// installed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(maps);
	}

	static void goOffline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network info is what the screens read as offline, and nothing restores it,
		// so tests call this last.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** The intents of the tabs the screen added, in order. */
	static List<Intent> tabs(TabActivity a) {
		List<Intent> intents = new ArrayList<Intent>();
		// TabHost has no getter for its specs, so the shadow's private "tabSpecs" field is read by
		// reflection; if the shadow library renames that field, this helper breaks.
		List<TabHost.TabSpec> specs = ReflectionHelpers.getField(shadowOf(a.getTabHost()), "tabSpecs");
		for (TabHost.TabSpec spec : specs)
			intents.add(shadowOf(spec).getContentAsIntent());
		return intents;
	}

	static String screens(TabActivity a) {
		StringBuilder s = new StringBuilder();
		for (Intent i : tabs(a))
			s.append(i.getComponent().getShortClassName().replaceAll(".*\\.", "")).append(' ');
		// trim drops the space appended after the last name, giving for example
		// "FindStaticActivity FindLiveActivity".
		return s.toString().trim();
	}

	@Test
	public void findTabsFollowNetworkAndMapsApp() {
		ActivityController<FindTabActivity> c = Robolectric.buildActivity(FindTabActivity.class).setup();
		assertEquals("FindStaticActivity FindLiveActivity", screens(c.get()));
		// The flag is cleared by hand and a pause/resume cycle must set it back to true, so the
		// assertion proves that resuming resets it.
		ActualPositionData.getInstance().isStatic = false; // as the live tab leaves it
		c.pause().resume();
		assertTrue(ActualPositionData.getInstance().isStatic);

		installMaps();
		// With the maps package present, a third tab is added after the two find tabs.
		assertEquals("FindStaticActivity FindLiveActivity IndirizzoGoogleMapActivity", screens(Robolectric.setupActivity(FindTabActivity.class)));
		goOffline();
		// Offline, both network tabs become the notice screen, while the static tab stays.
		assertEquals("FindStaticActivity NoConnessioneActivity NoConnessioneActivity", screens(Robolectric.setupActivity(FindTabActivity.class)));
	}

	@Test
	public void directionTabsCarryTheTarget() {
		// The target is set on the shared singleton before the activity is built, because the tabs
		// copy it into their intents during setup.
		ActualPositionData.getInstance().latitudine = 44.5;
		ActualPositionData.getInstance().longitudine = 11.25;
		DirectionActivity d = Robolectric.setupActivity(DirectionActivity.class);
		assertEquals("BearingArrowActivity PositionOnMapActivity GpsReadingsActivity", screens(d));
		// The short name also matches a class in this package, so the full class name proves that
		// the lorveBex one is used.
		assertEquals(lorveBex.benamati.it.PositionOnMapActivity.class.getName(), tabs(d).get(1).getComponent().getClassName());

		installMaps();
		d = Robolectric.setupActivity(DirectionActivity.class);
		assertEquals("BearingArrowActivity PositionOnMapActivity IndirizzoGoogleMapActivity GpsReadingsActivity", screens(d));
		Intent web = tabs(d).get(2);
		// A delta of 0 demands the exact double, and the default of 0 would fail if the extra were
		// missing.
		assertEquals(44.5, web.getDoubleExtra("Latitudine", 0), 0);
		assertEquals(11.25, web.getDoubleExtra("Longitudine", 0), 0);

		goOffline();
		// Offline, the notice screen replaces the map tab at index 2 and still receives the
		// target's coordinates.
		Intent offline = tabs(Robolectric.setupActivity(DirectionActivity.class)).get(2);
		assertEquals(NoConnessioneActivity.class.getName(), offline.getComponent().getClassName());
		assertEquals(44.5, offline.getDoubleExtra("Latitudine", 0), 0);
	}

	static String info(IndirizzoGoogleMapActivity a) {
		return ((TextView) a.findViewById(R.id.textInfo)).getText().toString();
	}

	@Test
	public void googleMapButtonOpensMapsAppAtTarget() {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), IndirizzoGoogleMapActivity.class)
				.putExtra("Latitudine", 44.5).putExtra("Longitudine", -11.25);
		// With isStatic true and no maps package, only the "not available" case is left: the
		// button is disabled.
		ActualPositionData.getInstance().isStatic = true;
		IndirizzoGoogleMapActivity a = Robolectric.buildActivity(IndirizzoGoogleMapActivity.class, in).setup().get();
		assertFalse(a.findViewById(R.id.buttonGoogleMap).isEnabled());
		assertEquals(a.getString(R.string.googleMapNotAvailable), info(a));

		installMaps();
		ActivityController<IndirizzoGoogleMapActivity> c = Robolectric.buildActivity(IndirizzoGoogleMapActivity.class, in).setup();
		a = c.get();
		assertEquals(a.getString(R.string.googleMapDisclamer), info(a));
		a.findViewById(R.id.buttonGoogleMap).performClick();
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(MAPS, view.getComponent().getPackageName());
		// saddr is left empty and daddr is "lat,lon" taken from the extras, keeping the minus sign
		// of -11.25.
		assertEquals("http://maps.google.com/maps?saddr=&daddr=44.5,-11.25", view.getDataString());

		ActualPositionData.getInstance().isStatic = false;
		// Flipping the flag and cycling pause/resume shows that the screen reads it again on
		// resume and disables the button for a moving target.
		c.pause().resume();
		assertFalse(a.findViewById(R.id.buttonGoogleMap).isEnabled());
		assertEquals(a.getString(R.string.googleMapDynamic), info(a));
		// Restores the singleton's flag, because the singleton outlives this test's activities.
		ActualPositionData.getInstance().isStatic = true;
	}

	@Test
	public void noticeAndPopupShowTheirTexts() {
		NoConnessioneActivity n = Robolectric.setupActivity(NoConnessioneActivity.class);
		// The notice text view has no id, so it is taken as the first child of the content frame.
		TextView notice = (TextView) ((ViewGroup) n.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(n.getString(R.string.internetNonConnesso), notice.getText().toString());

		PositionMenuActivity menu = Robolectric.setupActivity(PositionMenuActivity.class);
		menu.findViewById(R.id.helpInviaLive).performClick();
		PopupActivity p = Robolectric.buildActivity(PopupActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		// In PositionMenuTest the same message travels in the extra joined by "<br><br>", and here
		// it is shown joined by two newlines, so the popup renders that markup.
		assertEquals(menu.getString(R.string.helpInviaLive) + "\n\n" + menu.getString(R.string.helpDeviEssereRegistrato),
				((TextView) p.findViewById(nornelio.benamati.it.R.id.textMessaggio)).getText().toString());
		p.findViewById(nornelio.benamati.it.R.id.buttonChiudi).performClick();
		// The close button finishes the popup.
		assertTrue(p.isFinishing());
	}
}
