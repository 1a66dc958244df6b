package selsatro.benamati.it;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import server.StubServer;

/**
 * What the tests share: waiting for the app's background work, and the stand-in server.
 */
public final class TestHost {
	private TestHost() { }

	/**
	 * Runs the main looper for real time until the condition holds, at most ten seconds.
	 */
	public static void until(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/**
	 * The main menu, as ImpostazioniActivity opens it: without asking the server for news.
	 */
	static MainActivity mainMenu() {
		return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("skipNews", true)).setup().get();
	}

	static StubServer startServer() throws IOException {
		return StubServer.start(80, StubServer.loadSettings(StubServer.SETTINGS));
	}
}
