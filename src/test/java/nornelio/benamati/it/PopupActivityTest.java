/*
 * Drives PopupActivity.show from a plain activity, then builds the popup from the intent it
 * started. The test checks that the HTML message is rendered with its tags removed and its bold
 * span kept, that the size is taken as scaled pixels, that the background follows the chosen
 * colour, and that the close button finishes the activity.
 */
package nornelio.benamati.it;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PopupActivityTest {
	@Test
	public void showsHtmlMessageWithSizeColourAndCloseButton() {
		Activity caller = Robolectric.setupActivity(Activity.class);
		PopupActivity.show(caller, "<b>Hi</b> there", 30, PopupActivity.bgColor.rosso);
		Intent i = shadowOf(caller).getNextStartedActivity();
		PopupActivity p = Robolectric.buildActivity(PopupActivity.class, i).setup().get();
		TextView text = p.findViewById(R.id.textMessaggio);
		assertEquals("Hi there", text.getText().toString());
		// The span over the first two characters, "Hi", must be the single bold StyleSpan from the
		// b tag.
		StyleSpan[] bold = ((Spanned) text.getText()).getSpans(0, 2, StyleSpan.class);
		assertEquals(1, bold.length);
		// A size of 30 is taken in sp, so the text size in pixels must be 30 times the scaled
		// density.
		assertEquals(30 * p.getResources().getDisplayMetrics().scaledDensity, text.getTextSize(), 0.01);
		assertEquals(R.drawable.popup_style_rosso,
				shadowOf(p.findViewById(R.id.linearBackground).getBackground()).getCreatedFromResId());
		p.findViewById(R.id.buttonChiudi).performClick();
		assertTrue(p.isFinishing());
	}
}
