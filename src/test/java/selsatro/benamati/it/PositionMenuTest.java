/*
 * Tests PositionMenuActivity and the ModificaActivity form it opens: field checks reported by
 * toast, cancel versus save, the list in FindStaticActivity, help popups that change with login
 * and network, and filling the form from clipboard text. openForm and returnResult play the
 * start-for-result round trip by hand, with request code 1 for manual entry.
 */
package selsatro.benamati.it;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static selsatro.benamati.it.FindStaticTest.text;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import lorveBex.benamati.it.ActualPositionData;
import nornelio.benamati.it.PopupActivity;
import nornelio.benamati.it.Preferences;

@RunWith(RobolectricTestRunner.class)
public class PositionMenuTest {
	static void type(ModificaActivity m, int id, String text) {
		((EditText) m.findViewById(id)).setText(text);
	}

	/** Opens the edit form from the menu's button, as the user does. */
	static ModificaActivity openForm(PositionMenuActivity menu) {
		menu.findViewById(R.id.buttonInserisciManualmente).performClick();
		IntentForResult started = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(1, started.requestCode);
		// The form is built from the intent the menu actually started, so returnResult can relay
		// the result through m.getIntent().
		return Robolectric.buildActivity(ModificaActivity.class, started.intent).setup().get();
	}

	static void returnResult(PositionMenuActivity menu, ModificaActivity m) {
		shadowOf(menu).receiveResult(m.getIntent(), shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
	}

	@Test
	public void enteredPositionLandsInSavedList() {
		MainActivity main = TestHost.mainMenu();
		main.findViewById(R.id.buttonPosizione).performClick();
		PositionMenuActivity menu = Robolectric.buildActivity(PositionMenuActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

		ModificaActivity m = openForm(menu);
		// A form opened from this button starts empty, with delete disabled.
		assertEquals("", ((EditText) m.findViewById(R.id.editLatitudine)).getText().toString());
		assertFalse(m.findViewById(R.id.buttonElimina).isEnabled());
		// Each save reports the first missing field in the order title, latitude, longitude, so
		// every further field typed moves the message on by one.
		m.findViewById(R.id.buttonSalva).performClick();
		assertEquals("Type a title", ShadowToast.getTextOfLatestToast());
		type(m, R.id.editTitolo, "Car park");
		m.findViewById(R.id.buttonSalva).performClick();
		assertEquals("Type a latitude", ShadowToast.getTextOfLatestToast());
		type(m, R.id.editLatitudine, "45.4642");
		m.findViewById(R.id.buttonSalva).performClick();
		assertEquals("Type a longitude", ShadowToast.getTextOfLatestToast());
		// a lone sign or point is not a number: the form asks for it again
		type(m, R.id.editLongitudine, "-");
		// Reset so that the assertion needs a new toast, not the same text left over from the
		// previous click.
		ShadowToast.reset();
		m.findViewById(R.id.buttonSalva).performClick();
		assertEquals("Type a longitude", ShadowToast.getTextOfLatestToast());
		// Longitude is still "-" here, yet the latitude message wins, which shows that latitude is
		// checked first.
		type(m, R.id.editLatitudine, ".");
		m.findViewById(R.id.buttonSalva).performClick();
		assertEquals("Type a latitude", ShadowToast.getTextOfLatestToast());
		type(m, R.id.editLatitudine, "45.4642");
		assertFalse(m.isFinishing());

		// A second form is opened while the first is still open; cancelling it relays a result
		// that stores nothing.
		ModificaActivity cancelled = openForm(menu);
		type(cancelled, R.id.editTitolo, "Never");
		cancelled.findViewById(R.id.buttonAnnulla).performClick();
		returnResult(menu, cancelled);
		assertTrue(FindStaticActivity.getSavedContent(menu).isEmpty());

		type(m, R.id.editNote, "level -2");
		type(m, R.id.editLongitudine, "-9.19");
		m.findViewById(R.id.buttonSalva).performClick();
		assertTrue(m.isFinishing());
		// The item reaches the list only once the form's result has been relayed.
		returnResult(menu, m);

		menu.findViewById(R.id.buttonGestisciPosizioni).performClick();
		Intent list = shadowOf(menu).getNextStartedActivity();
		FindStaticActivity f = Robolectric.buildActivity(FindStaticActivity.class, list).setup().get();
		ListView lv = (ListView) f.findViewById(R.id.listPositions);
		assertEquals(1, lv.getCount());
		View row = lv.getChildAt(0);
		assertEquals("Car park", text(row, R.id.textTitolo));
		assertEquals("45.4642", text(row, R.id.textLatitudine));
		assertEquals("-9.19", text(row, R.id.textLongitudine));
		assertEquals("level -2", text(row, R.id.textExtra));
	}

	/**
	 * Returns the raw "messaggio" extra, so markup such as "<br><br>" appears as it is.
	 */
	static String popupText(PositionMenuActivity menu, int help) {
		menu.findViewById(help).performClick();
		Intent popup = shadowOf(menu).getNextStartedActivity();
		assertEquals(PopupActivity.class.getName(), popup.getComponent().getClassName());
		return popup.getStringExtra("messaggio");
	}

	@Test
	public void helpTextsAndSendButtonFollowLoginAndNetwork() {
		Context c = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		PositionMenuActivity menu = Robolectric.setupActivity(PositionMenuActivity.class);
		String live = c.getString(R.string.helpInviaLive);
		String register = c.getString(R.string.helpDeviEssereRegistrato);
		String connect = c.getString(R.string.helpDeviEssereConnesso);

		int[][] helps = {{R.id.helpPosizioneSuMappa, R.string.helpPosizioneSuMappa}, {R.id.helpCondividiPosizione, R.string.helpCondividiPosizione},
				{R.id.helpSalvaPosizione, R.string.helpSalvaPosizione}, {R.id.helpInserisciManualmente, R.string.helpInserisciManualmente},
				{R.id.helpGestisciPosizioni, R.string.helpGestisciPosizioni}};
		for (int[] h : helps)
			assertEquals(c.getString(h[1]), popupText(menu, h[0]));
		// With no login set, the live help adds the registration note, and the send button is
		// disabled.
		assertEquals(live + "<br><br>" + register, popupText(menu, R.id.helpInviaLive));
		assertFalse(menu.findViewById(R.id.buttonInviaPosizione).isEnabled());

		// The menu already open picks up the login on its next popup, but the button's state is
		// checked on a new activity.
		Preferences.getInstance(c).setString("login", "walker");
		assertEquals(live, popupText(menu, R.id.helpInviaLive));
		PositionMenuActivity online = Robolectric.setupActivity(PositionMenuActivity.class);
		assertTrue(online.findViewById(R.id.buttonInviaPosizione).isEnabled());

		// The network stays off for the rest of this test; with a login set, the note now asks for
		// a connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(live + "<br><br>" + connect, popupText(menu, R.id.helpInviaLive));
		PositionMenuActivity offline = Robolectric.setupActivity(PositionMenuActivity.class);
		assertFalse(offline.findViewById(R.id.buttonInviaPosizione).isEnabled());
	}

	@Test
	public void pasteFillsFieldsFromGeoTexts() {
		Context c = RuntimeEnvironment.getApplication();
		ClipboardManager clip = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
		ActualPositionData.getInstance().usaSistemaInternazionale = true;
		// Covers a geo URI, LAT/LON/ALT lines, and degrees with leading zeros and S and O letters,
		// which come out negative.
		String[][] cases = {
				{"meet at geo:45.5,9.25", "45.5", "9.25"},
				{"LAT=45.5\nLON=-9.25\nALT=120", "45.5", "-9.25"},
				{"lat: 045.5S long: 009.25O", "-45.5", "-9.25"},
		};
		PositionMenuActivity menu = Robolectric.setupActivity(PositionMenuActivity.class);
		for (String[] k : cases) {
			// The clipboard is set before the form opens, because the paste button's visibility is
			// checked right after opening.
			clip.setText(k[0]);
			ModificaActivity m = openForm(menu);
			View paste = m.findViewById(R.id.buttonIncolla);
			assertEquals(k[0], View.VISIBLE, paste.getVisibility());
			paste.performClick();
			assertEquals(k[1], ((EditText) m.findViewById(R.id.editLatitudine)).getText().toString());
			assertEquals(k[2], ((EditText) m.findViewById(R.id.editLongitudine)).getText().toString());
			// The pasted text itself is used as the title, so that each saved item is distinct.
			type(m, R.id.editTitolo, k[0]);
			m.findViewById(R.id.buttonSalva).performClick();
			returnResult(menu, m);
		}
		// what the pasted text did not tell is unknown in the list
		FindStaticActivity f = Robolectric.setupActivity(FindStaticActivity.class);
		ListView lv = (ListView) f.findViewById(R.id.listPositions);
		assertEquals("?", text(lv.getChildAt(1), R.id.textAccuracy));
		assertEquals("120 m", text(lv.getChildAt(1), R.id.textAltitudine));
		assertEquals("?", text(lv.getChildAt(2), R.id.textAltitudine));

		// Text without coordinates, even "SALT", which contains "ALT", leaves the paste button
		// hidden.
		for (String other : new String[] {"see you at the bar", "SALT = 2 spoons"}) {
			clip.setText(other);
			assertEquals(other, View.GONE, openForm(menu).findViewById(R.id.buttonIncolla).getVisibility());
		}
	}
}
