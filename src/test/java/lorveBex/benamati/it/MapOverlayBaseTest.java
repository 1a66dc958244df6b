/*
 * Draws a MapView with MapOverlayBase onto a Canvas subclass that records text and vertical line
 * positions instead of pixels. The tests check the scale ruler's labels and tick positions at two
 * zoom spans, and that no ruler is drawn when the map is only 1.1 m across.
 */
package lorveBex.benamati.it;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapOverlayBaseTest {
	/** Keeps the ruler's labels and the x of its vertical ticks. */
	static class Recorder extends Canvas {
		List<String> texts = new ArrayList<String>();
		/**
		 * TreeSet sorts and merges duplicates, so its text lists each tick x once, in increasing
		 * order.
		 */
		TreeSet<Integer> ticks = new TreeSet<Integer>();

		Recorder() {
			super(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(text);
		}

		@Override
		public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
			// Only vertical lines count as ticks; horizontal ones are ignored.
			if (x0 == x1)
				ticks.add((int) x0);
		}
	}

	/** A 400x400 map spanning spanE6 microdegrees each way, drawn with the base overlay. */
	static Recorder drawMap(int spanE6) {
		MapView map = new MapView(RuntimeEnvironment.getApplication(), null);
		map.layout(0, 0, 400, 400);
		// The span is in microdegrees, so 1000000 is one degree each way.
		map.getController().zoomToSpan(spanE6, spanE6);
		map.getOverlays().add(new MapOverlayBase());
		Recorder canvas = new Recorder();
		map.draw(canvas);
		return canvas;
	}

	@Test
	public void rulerInKilometresAndMiles() {
		// one degree of latitude, 110574 m, across 400 px: half of it rounds down to 50 km
		Recorder c = drawMap(1000000);
		assertEquals("[50 Km, 25 Mi]", c.texts.toString());
		// 50 km is 50000/110574*400, about 181 px, so that tick sits at 110 + 180 = 290; 25 mi,
		// 40234 m, gives 145 px and a tick at 255.
		assertEquals("[110, 255, 290]", c.ticks.toString()); // left, 25 mi, 50 km
	}

	@Test
	public void rulerInMetresAndYardsAndNoneUnder2m() {
		Recorder c = drawMap(1000); // 110.6 m across
		// 50 m of 110.6 m across 400 px lands at 290; 50 yd, 45.7 m, gives 165 px and a tick at
		// 275.
		assertEquals("[50 m, 50 yd]", c.texts.toString());
		assertEquals("[110, 275, 290]", c.ticks.toString());
		assertTrue(drawMap(10).texts.isEmpty()); // 1.1 m across
	}
}
