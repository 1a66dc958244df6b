package selsatro.benamati.it;

import static org.junit.Assert.*;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void mainStarts() {
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		assertEquals("My position", ((Button) a.findViewById(R.id.buttonPosizione)).getText().toString());
		long t = System.currentTimeMillis();
		android.os.SystemClock.sleep(200);
		assertTrue(System.currentTimeMillis() - t >= 190);
	}
}
