/*
 * Walks the saved-positions list in FindStaticActivity after storing two positions. It checks how
 * each row formats its values, that a click toggles the details, and that the go button hands the
 * position to DirectionActivity through ActualPositionData. It also checks that the edit form can
 * rename, move and delete entries. Edits go through edit, which runs ModificaActivity and returns
 * its result to the list the way the platform would. Each change is checked both in storage and in
 * freshly built rows.
 */
package selsatro.benamati.it;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import lorveBex.benamati.it.ActualPositionData;

@RunWith(RobolectricTestRunner.class)
public class FindStaticTest {
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Runs the edit form a row's button opened, lets act press its buttons, and returns to the list. */
	static void edit(ActivityController<FindStaticActivity> c, View row, java.util.function.Consumer<ModificaActivity> act) {
		row.findViewById(R.id.buttonModifica).performClick();
		IntentForResult req = shadowOf(c.get()).getNextStartedActivityForResult();
		ModificaActivity m = Robolectric.buildActivity(ModificaActivity.class, req.intent).setup().get();
		act.accept(m);
		// The list is paused before the result arrives and resumed after it, the order in which a
		// real activity gets a result back.
		c.pause();
		// Delivers the result code and intent the form set, matched by the request intent.
		shadowOf(c.get()).receiveResult(req.intent, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
		c.resume();
	}

	@Test
	public void rowsOpenEditDeleteAndGo() {
		Activity any = Robolectric.setupActivity(Activity.class);
		// Metric units, so altitudes and accuracies show in metres.
		ActualPositionData.getInstance().usaSistemaInternazionale = true;
		// Home has altitude Double.MAX_VALUE and accuracy -1, which its row shows as ?; Hut has
		// real values and a description.
		FindStaticActivity.SaveContent(any, new ArrayList<PositionItem>(Arrays.asList(
				new PositionItem("Home", "", 45.1234567, 9.5, Double.MAX_VALUE, -1, true),
				new PositionItem("Hut", "by the lake", -12.25, -70.75, 1520, 8, true))));

		ActivityController<FindStaticActivity> c = Robolectric.buildActivity(FindStaticActivity.class).setup();
		ListView lv = (ListView) c.get().findViewById(R.id.listPositions);
		assertEquals(View.VISIBLE, lv.getVisibility());
		View home = lv.getChildAt(0), hut = lv.getChildAt(1);
		assertEquals("Home", text(home, R.id.textTitolo));
		// The latitude is rounded to six decimals, so 45.1234567 shows as 45.123457, and 9.5 shows
		// without trailing zeros.
		assertEquals("45.123457", text(home, R.id.textLatitudine));
		assertEquals("9.5", text(home, R.id.textLongitudine));
		assertEquals("?", text(home, R.id.textAltitudine));
		assertEquals("?", text(home, R.id.textAccuracy));
		assertEquals("1520 m", text(hut, R.id.textAltitudine));
		assertEquals("8 m", text(hut, R.id.textAccuracy));

		View details = hut.findViewById(R.id.linearDropdown);
		assertEquals(View.GONE, details.getVisibility());
		// Clicking a row toggles its details, and a second click hides them again.
		lv.performItemClick(hut, 1, lv.getItemIdAtPosition(1));
		assertEquals(View.VISIBLE, details.getVisibility());
		// The extra text shows because Hut has a description.
		assertEquals(View.VISIBLE, hut.findViewById(R.id.textExtra).getVisibility());
		lv.performItemClick(hut, 1, lv.getItemIdAtPosition(1));
		assertEquals(View.GONE, details.getVisibility());

		hut.findViewById(R.id.buttonVai).performClick();
		Intent go = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(DirectionActivity.class.getName(), go.getComponent().getClassName());
		// Go copies the row's latitude, longitude and accuracy into the singleton and marks the
		// position static.
		assertEquals(-12.25, ActualPositionData.getInstance().latitudine, 0);
		assertEquals(-70.75, ActualPositionData.getInstance().longitudine, 0);
		assertEquals(8, ActualPositionData.getInstance().accuratezza, 0);
		assertTrue(ActualPositionData.getInstance().isStatic);

		edit(c, hut, m -> {
			assertEquals("Hut", ((EditText) m.findViewById(R.id.editTitolo)).getText().toString());
			((EditText) m.findViewById(R.id.editTitolo)).setText("Refuge");
			((EditText) m.findViewById(R.id.editLatitudine)).setText("-12.5");
			m.findViewById(R.id.buttonSalva).performClick();
		});
		// The edited entry keeps its place: there are still two entries, and the one at index 1
		// has changed.
		ArrayList<PositionItem> saved = FindStaticActivity.getSavedContent(any);
		assertEquals(2, saved.size());
		assertEquals("Refuge", saved.get(1).Titolo);
		assertEquals(-12.5, saved.get(1).Latitudine, 0);
		// The row is rebuilt through the adapter, since the views taken earlier may no longer
		// match the data.
		assertEquals("Refuge", text(lv.getAdapter().getView(1, null, lv), R.id.textTitolo));

		// Deleting the first entry leaves only Refuge, now at index 0.
		edit(c, lv.getAdapter().getView(0, null, lv), m -> m.findViewById(R.id.buttonElimina).performClick());
		saved = FindStaticActivity.getSavedContent(any);
		assertEquals(1, saved.size());
		assertEquals("Refuge", saved.get(0).Titolo);
		assertEquals(1, lv.getAdapter().getCount());

		edit(c, lv.getAdapter().getView(0, null, lv), m -> m.findViewById(R.id.buttonElimina).performClick());
		assertTrue(FindStaticActivity.getSavedContent(any).isEmpty());
		// Deleting the last entry empties storage and hides the list.
		assertEquals(View.GONE, lv.getVisibility());
	}
}
