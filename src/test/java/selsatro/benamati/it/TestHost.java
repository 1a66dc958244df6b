/*
 * Static helpers shared by the tests: until pumps the paused main looper against wall time,
 * loopEndsWhenPausedBeforeItRuns holds back an AsyncTask to race a pause, and startServer returns
 * a running StubServer that the caller must stop.
 */
package selsatro.benamati.it;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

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
		// Idling once before the first check lets work that is already posted count without a 50
		// ms wait.
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checked again after the loop, so a timeout fails here instead of returning quietly.
		assertTrue("timed out", condition.getAsBoolean());
	}

	/**
	 * Resumes and pauses the screen before the task of its refresh loop has started, then runs
	 * that task: true when the loop ended by itself.
	 */
	static boolean loopEndsWhenPausedBeforeItRuns(ActivityController<?> screen) throws InterruptedException {
		List<Runnable> held = new ArrayList<Runnable>();
		// The default executor is global, so here it only collects tasks, and finally restores it
		// even if resume fails.
		AsyncTask.setDefaultExecutor(held::add);
		try {
			screen.resume().pause();
		} finally {
			AsyncTask.setDefaultExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		// Fails with IndexOutOfBoundsException if resume queued no task. The thread is a daemon,
		// so a loop that never ends does not keep the JVM alive after the 3 s wait.
		Thread loop = new Thread(held.get(0));
		loop.setDaemon(true);
		loop.start();
		loop.join(3000);
		return !loop.isAlive();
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
