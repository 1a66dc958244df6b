/*
 * Shadow of SystemClock whose sleep blocks the calling thread for wall-clock time, while the rest
 * keeps Robolectric's paused clock.
 */
package selsatro.benamati.it;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * SystemClock.sleep waits for real, as on a phone, instead of moving Robolectric's clock on: the
 * app's background loops pace themselves with it.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class ShadowRealSleepSystemClock extends ShadowPausedSystemClock {
	@Implementation
	protected static void sleep(long millis) {
		long end = System.currentTimeMillis() + millis;
		// The time left is recomputed from a fixed end, so after an interrupt only the remainder
		// is slept: a 500 ms sleep interrupted at 200 ms waits about 300 ms more.
		for (long left = millis; left > 0; left = end - System.currentTimeMillis()) {
			try {
				Thread.sleep(left);
			} catch (InterruptedException e) {
				// SystemClock.sleep ignores interrupts
			}
		}
	}
}
