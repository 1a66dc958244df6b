/*
 * Checks that each main-menu button opens the right screen without a caption. It then follows two
 * result flows end to end: ShareActivity and SalvaActivity each start GpsReadingsActivity for a
 * result and take a fix back. ShareActivity then sends a chooser, while SalvaActivity opens
 * ModificaActivity and appends to the saved list. Robolectric does not deliver activity results by
 * itself, so each result is passed on by hand with receiveResult.
 */
package selsatro.benamati.it;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;


import nornelio.benamati.it.UtilityFunctions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	@Test
	public void theMainMenuOpensEachScreen() {
		MainActivity main = TestHost.mainMenu();
		// Parallel arrays: buttons[i] must open screens[i], so both lists must stay in the same
		// order.
		int[] buttons = { R.id.buttonPosizione, R.id.buttonTrova, R.id.buttonGpsStatus, R.id.buttonImpostazioni, R.id.buttonExtra, R.id.buttonRegistrazione };
		Class<?>[] screens = { PositionMenuActivity.class, FindTabActivity.class, GpsReadingsActivity.class, ImpostazioniActivity.class, ExtraActivity.class, RegistrazioneActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			Intent opened = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), opened.getComponent().getClassName());
			// Screens opened from the menu get no caption, unlike those opened by the share and
			// save screens.
			assertNull(opened.getStringExtra("ButtonCaption"));
		}
	}

	/**
	 * Runs the GPS readings opened for a result until a fix comes, then presses its button.
	 */
	static Intent readFix(Intent readings, double lat, double lon) {
		ActivityController<GpsReadingsActivity> screen = Robolectric.buildActivity(GpsReadingsActivity.class, readings).setup();
		shadowOf(GpsReadingsTest.lm()).simulateLocation(GpsReadingsTest.fix("gps", lat, lon, 5, System.currentTimeMillis()));
		// Idling the main looper delivers the simulated location before the button is pressed.
		shadowOf(Looper.getMainLooper()).idle();
		screen.get().findViewById(R.id.okButton).performClick();
		// The screen hands its fix back with RESULT_CANCELED, and every caller in these tests
		// accepts that code.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen.get()).getResultCode());
		Intent result = shadowOf(screen.get()).getResultIntent();
		screen.pause().stop().destroy();
		return result;
	}

	@Test
	public void sharingSendsATextThatDecodesBackToTheFix() {
		ShareActivity share = Robolectric.setupActivity(ShareActivity.class);
		IntentForResult readings = shadowOf(share).getNextStartedActivityForResult();
		assertEquals("Share this position", readings.intent.getStringExtra("ButtonCaption"));
		shadowOf(share).receiveResult(readings.intent, Activity.RESULT_CANCELED, readFix(readings.intent, 45.123456, -9.654321));

		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share with", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("My position", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		// Decoding the sent text back with geoTextBufferDecode checks that all six decimal places
		// survive exactly.
		UtilityFunctions.geoInfo geo = UtilityFunctions.geoTextBufferDecode(sent.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(geo.isValid);
		assertEquals(45.123456, geo.lat, 0);
		assertEquals(-9.654321, geo.lon, 0);
		assertTrue(share.isFinishing());
	}

	@Test
	public void savingAppendsTheFixUnderTheTypedTitle() {
		SalvaActivity save = Robolectric.setupActivity(SalvaActivity.class);
		// One item is saved first, so the new fix must be appended after it, at index 1.
		FindStaticActivity.SaveContent(save, new ArrayList<PositionItem>(Arrays.asList(new PositionItem("Home", "", 1, 2, 3, 4, true))));
		IntentForResult readings = shadowOf(save).getNextStartedActivityForResult();
		assertEquals("Save this position", readings.intent.getStringExtra("ButtonCaption"));
		// the fix as GpsReadingsActivity hands it back (GpsReadingsTest runs that hand-off)
		shadowOf(save).receiveResult(readings.intent, Activity.RESULT_CANCELED,
				new Intent().putExtra("latitude", 44.5).putExtra("longitude", 11.25).putExtra("altitude", 130.0));

		IntentForResult edit = shadowOf(save).getNextStartedActivityForResult();
		// The form opened after the fix arrives is already filled in, with "44.5" as its latitude.
		ModificaActivity form = Robolectric.buildActivity(ModificaActivity.class, edit.intent).setup().get();
		assertEquals("44.5", ((EditText) form.findViewById(R.id.editLatitudine)).getText().toString());
		((EditText) form.findViewById(R.id.editTitolo)).setText("Fountain");
		form.findViewById(R.id.buttonSalva).performClick();
		// Relaying the form's result makes SalvaActivity store the item and finish.
		shadowOf(save).receiveResult(edit.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());

		assertTrue(save.isFinishing());
		ArrayList<PositionItem> saved = FindStaticActivity.getSavedContent(save);
		assertEquals(2, saved.size());
		assertEquals("Fountain", saved.get(1).Titolo);
		assertEquals(11.25, saved.get(1).Longitudine, 0);
		assertEquals(130, saved.get(1).Altitudine, 0);
	}
}
