/*
 * Drives the settings screen in Robolectric: its unit radio buttons write into the
 * ActualPositionData singleton, which the main menu restores and the saved-positions list uses to
 * format altitudes. Going back starts the main menu with skipNews set, and a theme choice restarts
 * the screen in that theme.
 */
package selsatro.benamati.it;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lorveBex.benamati.it.ActualPositionData;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Throws ClassCastException when id is not a RadioButton.
	 */
	static boolean checked(Activity a, int id) {
		return ((RadioButton) a.findViewById(id)).isChecked();
	}

	@Test
	public void settingsShowVersionSwitchUnitsAndGoBack() {
		ActualPositionData.getInstance().usaSistemaInternazionale = true; // a fresh install
		MainActivity main = TestHost.mainMenu();
		main.findViewById(R.id.buttonImpostazioni).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		// Built from the intent the menu button started, so the screen gets that intent's extras.
		ImpostazioniActivity s = Robolectric.buildActivity(ImpostazioniActivity.class, open).setup().get();
		assertEquals("Version code 1", ((TextView) s.findViewById(R.id.textVersionCode)).getText().toString());
		assertTrue(checked(s, R.id.sistema_internazionale));

		// There is no save step: the click alone clears the flag.
		s.findViewById(R.id.sistema_imperiale).performClick();
		assertFalse(ActualPositionData.getInstance().usaSistemaInternazionale);
		// The altitude 1520 in metres is 1520 / 0.9144 = 1662.3 yards, so the list below reads
		// 1662 yd.
		FindStaticActivity.SaveContent(s, new ArrayList<PositionItem>(Arrays.asList(
				new PositionItem("Hut", "", 45, 9, 1520, 8, true))));
		FindStaticActivity f = Robolectric.setupActivity(FindStaticActivity.class);
		ListView lv = (ListView) f.findViewById(R.id.listPositions);
		assertEquals("1662 yd", FindStaticTest.text(lv.getChildAt(0), R.id.textAltitudine));

		ActualPositionData.getInstance().usaSistemaInternazionale = true; // as after a restart
		// Building the menu reads the stored choice back, so the flag set to true just above is
		// false again.
		TestHost.mainMenu();
		assertFalse(ActualPositionData.getInstance().usaSistemaInternazionale);
		assertTrue(checked(Robolectric.setupActivity(ImpostazioniActivity.class), R.id.sistema_imperiale));

		// Back must reopen the main menu without the news request and finish this screen.
		s.onBackPressed();
		Intent back = shadowOf(s).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		assertTrue(back.getBooleanExtra("skipNews", false));
		assertTrue(s.isFinishing());
	}

	@Test
	public void themeChoiceRestartsInThatTheme() {
		ImpostazioniActivity s = Robolectric.setupActivity(ImpostazioniActivity.class);
		s.findViewById(R.id.temaMilitare).performClick();
		assertTrue(s.isFinishing());
		Intent again = shadowOf(s).getNextStartedActivity();
		assertEquals(ImpostazioniActivity.class.getName(), again.getComponent().getClassName());
		ImpostazioniActivity s2 = Robolectric.buildActivity(ImpostazioniActivity.class, again).setup().get();
		TypedValue arrow = new TypedValue();
		// The arrow attribute resolving to arrow_militar shows the new instance was built in the
		// chosen theme, and isFinishing being false shows it does not restart once more.
		s2.getTheme().resolveAttribute(R.attr.arrow, arrow, true);
		assertEquals(R.style.arrow_militar, arrow.resourceId);
		assertTrue(checked(s2, R.id.temaMilitare));
		assertFalse(s2.isFinishing());
	}
}
