/*
 * Checks ExtraActivity as reached from the main menu. Without a purchase, the no-ads button stays
 * enabled, the arrow screen still shows its ad, and backup and restore report nothing to save and
 * no key. Once IabHelper records the no-ads item as owned, the button is disabled and the ad band
 * is gone. The second test fills the stored keys and dates through Preferences and checks how the
 * last-keys text shows each one, with expired keys coloured.
 */
package selsatro.benamati.it;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import nornelio.benamati.it.Preferences;
import selsatro.benamati.it.inappbilling.util.IabHelper;

@RunWith(RobolectricTestRunner.class)
public class ExtraTest {
	@Test
	public void unpaidNoAdsEmptyBackupAndEmptyKey() {
		MainActivity main = TestHost.mainMenu();
		main.findViewById(R.id.buttonExtra).performClick();
		// The activity is built from the intent the Extra button started, the same way the main
		// menu would open it.
		ExtraActivity e = Robolectric.buildActivity(ExtraActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		e.findViewById(R.id.buttonNoAds).performClick();
		assertTrue(e.findViewById(R.id.buttonNoAds).isEnabled());
		assertEquals("Ad", ad().getText().toString());

		e.findViewById(R.id.buttonBackup).performClick();
		assertEquals(e.getString(R.string.nothingToSave), ShadowToast.getTextOfLatestToast());
		e.findViewById(R.id.buttonRestore).performClick();
		assertEquals(e.getString(R.string.stringNoKey), ShadowToast.getTextOfLatestToast());

		// Marks the no-ads item as owned, so the next press finds the purchase.
		IabHelper.recordOwnedItemForTest(ExtraActivity.NOADS_SKU);
		e.findViewById(R.id.buttonNoAds).performClick();
		assertFalse(e.findViewById(R.id.buttonNoAds).isEnabled());
		assertEquals(View.GONE, ad().getVisibility());
	}

	/** The ad band of the arrow screen, created but not run. */
	static TextView ad() {
		// Only created: the ad band's visibility is already set by then, and the view stays
		// readable after the activity is destroyed.
		ActivityController<BearingArrowActivity> arrow = Robolectric.buildActivity(BearingArrowActivity.class).create();
		TextView ad = (TextView) arrow.get().findViewById(R.id.adView);
		arrow.destroy();
		return ad;
	}

	@Test
	public void lastKeysShowExpiry() {
		Preferences p = Preferences.getInstance(RuntimeEnvironment.getApplication());
		// Five slots separated by spaces, with keys and dates matched by position; dashes fill the
		// empty slots.
		p.setString("lastKeys", "K7Q2X9ZA M3N8B1VC -------- -------- --------");
		p.setString("lastDates", "01/02/2999 15/06/2001 -------- -------- --------");
		ExtraActivity e = Robolectric.setupActivity(ExtraActivity.class);
		TextView keys = (TextView) e.findViewById(R.id.textLastKeys);
		// Non-breaking spaces are turned into plain spaces before comparing.
		String[] lines = keys.getText().toString().replace('\u00a0', ' ').split("\n");
		assertEquals("K7Q2X9ZA valid till 01/02/2999", lines[0]);
		// A past date, 15/06/2001, shows "expired" in place of the date, while 01/02/2999 still
		// shows "valid till".
		assertEquals("M3N8B1VC expired", lines[1]);
		// An empty slot shows its dashed key followed by its dashed date.
		assertEquals("-------- --------", lines[2]);
		Spanned s = (Spanned) keys.getText();
		int at = s.toString().indexOf("expired");
		ForegroundColorSpan[] red = s.getSpans(at, at + 7, ForegroundColorSpan.class);
		// Only the word "expired" carries a colour span, 0xffff5050; the valid line has none.
		assertEquals(0xffff5050, red[0].getForegroundColor());
		assertEquals(0, s.getSpans(0, lines[0].length(), ForegroundColorSpan.class).length);
		assertEquals(e.getString(R.string.paidOption), ((TextView) e.findViewById(R.id.textCostoBackup)).getText().toString());
	}
}
