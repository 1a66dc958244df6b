/*
 * Checks that every screen builds. For each activity it runs the full create-to-resume cycle with
 * skipNews set, checks that a view id from that activity's own layout is found and that the
 * content view has children, and tears it down before the next screen. A saved position is written
 * first, so FindStaticActivity has a row whose layout can be checked too. The second test pins
 * Hash.md5 to lower-case hexadecimal output.
 */
package selsatro.benamati.it;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import nornelio.benamati.it.Hash;
import nornelio.benamati.it.PopupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {

	@Test
	public void eachLayoutOpensInItsScreen() {
		Activity first = Robolectric.setupActivity(Activity.class);
		// One stored position, so the list in FindStaticActivity has a first row to inspect.
		FindStaticActivity.SaveContent(first, new ArrayList<PositionItem>(Arrays.asList(new PositionItem("Car", "", 1, 2, 3, 4, true))));
		// Insertion order keeps the screens built in the order listed; each value is a view id
		// expected once the activity's layout is inflated.
		Map<Class<? extends Activity>, Integer> screens = new LinkedHashMap<Class<? extends Activity>, Integer>();
		screens.put(MainActivity.class, R.id.buttonRegistrazione);
		screens.put(PositionMenuActivity.class, R.id.helpGestisciPosizioni);
		screens.put(ModificaActivity.class, R.id.buttonIncolla);
		screens.put(FindStaticActivity.class, R.id.listPositions);
		screens.put(FindLiveActivity.class, R.id.buttonTrova);
		screens.put(FindTabActivity.class, android.R.id.tabcontent);
		screens.put(DirectionActivity.class, android.R.id.tabs);
		screens.put(BearingArrowActivity.class, R.id.frameOther6);
		screens.put(GpsReadingsActivity.class, R.id.layoutHisto);
		screens.put(ImpostazioniActivity.class, R.id.temaDeserto);
		screens.put(ExtraActivity.class, R.id.textLastKeys);
		screens.put(IndirizzoGoogleMapActivity.class, R.id.textInfo);
		screens.put(NoConnessioneActivity.class, android.R.id.content);
		screens.put(PopupActivity.class, R.id.buttonChiudi);
		screens.put(RegistrazioneActivity.class, R.id.textGiaRegistrato);
		screens.put(InviaPosizioneActivity.class, R.id.linearPreSend);
		screens.put(lorveBex.benamati.it.PositionOnMapActivity.class, R.id.mapview);
		screens.put(lorveBex.benamati.it.PositionOnMapTouchActivity.class, R.id.zoomToFit);
		screens.put(lorveBex.benamati.it.RadarActivity.class, android.R.id.content);
		for (Map.Entry<Class<? extends Activity>, Integer> screen : screens.entrySet()) {
			ActivityController<? extends Activity> controller =
					Robolectric.buildActivity(screen.getKey(), new Intent().putExtra("skipNews", true)).setup();
			assertNotNull(screen.getKey().getName(), controller.get().findViewById(screen.getValue()));
			// Screens whose check id is android.R.id.content must still have put something in it.
			assertTrue(screen.getKey().getName(), ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildCount() > 0);
			if (screen.getKey() == FindStaticActivity.class)
				assertNotNull(((ListView) controller.get().findViewById(R.id.listPositions)).getChildAt(0).findViewById(R.id.textTitolo));
			// Torn down before the next screen is built, so only one of these activities is live
			// at a time.
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void theAuthorisationCodeIsTheLowerCaseMd5() {
		// The expected value is the lower-case hex MD5 of "abc".
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Hash.md5("abc"));
	}
}
