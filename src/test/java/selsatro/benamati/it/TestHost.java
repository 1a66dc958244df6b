package selsatro.benamati.it;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import server.StubServer;

/**
 * What the tests share: waiting for the app's background work, and the stand-in server.
 */
final class TestHost {
	private TestHost() { }

	/**
	 * Runs the main looper for real time until the condition holds, at most ten seconds.
	 */
	static boolean until(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return condition.getAsBoolean();
	}

	static StubServer startServer() throws IOException {
		return StubServer.start(80, StubServer.loadSettings(StubServer.SETTINGS));
	}
}
