/*
 * Tests the periodic runners EseguiAsincrono, EseguiAsincronoImproved and ActivityTemporizzata,
 * each with a 100 ms interval. tick counts every periodic call, and separately every call made off
 * the main looper; finals counts finaliser runs. Each test waits for some ticks, stops the runner,
 * and then uses assertStopped to prove that the ticks stop and the finaliser ran exactly once. The
 * counters are atomic because the callbacks may come from other threads.
 */
package nornelio.benamati.it;

import static selsatro.benamati.it.TestHost.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TimersTest {
	final AtomicInteger ticks = new AtomicInteger(), offUi = new AtomicInteger(), finals = new AtomicInteger();

	void tick() {
		ticks.incrementAndGet();
		// Any periodic call made off the main looper is counted here, and the tests require this
		// count to stay 0.
		if (Looper.myLooper() != Looper.getMainLooper())
			offUi.incrementAndGet();
	}

	/** After stop: no tick more, and finalize once. */
	void assertStopped() throws Exception {
		// Waits for the single finaliser run first, since stopping may end the loop
		// asynchronously.
		until(() -> finals.get() == 1);
		int n = ticks.get();
		// 300 ms covers three 100 ms intervals, and idling the main looper runs any tick already
		// posted, so a loop still alive would raise the count.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(n, ticks.get());
		assertEquals(1, finals.get());
	}

	@Test
	public void eseguiAsincronoRunsPeriodicOnUiThreadUntilStop() throws Exception {
		EseguiAsincrono e = new EseguiAsincrono();
		// start takes the interval, the periodic callback and the finaliser, and must report true.
		assertTrue(e.start(100, this::tick, finals::incrementAndGet));
		try {
			until(() -> ticks.get() >= 3);
		} finally {
			// Stopped in finally, so a timed-out wait does not leave the loop running into later
			// tests.
			e.stop();
		}
		assertFalse(e.isTaskRunning());
		assertStopped();
		assertEquals(0, offUi.get());
	}

	@Test
	public void improvedRunsActionInBackgroundAndProgressOnUiThread() throws Exception {
		EseguiAsincronoImproved e = new EseguiAsincronoImproved();
		AtomicInteger background = new AtomicInteger();
		// The improved runner also takes a background action, which must run off the main looper
		// at least three times; the progress callback stays on the UI thread.
		assertTrue(e.start(100, () -> {
			if (Looper.myLooper() != Looper.getMainLooper())
				background.incrementAndGet();
		}, this::tick, finals::incrementAndGet));
		try {
			until(() -> ticks.get() >= 3);
		} finally {
			e.stop();
		}
		assertStopped();
		assertEquals(0, offUi.get());
		assertTrue(background.get() >= 3);
		assertFalse(e.isTaskRunning());
	}

	@Test
	public void restartRightAfterStopAndSyncStopOnUiThread() throws Exception {
		EseguiAsincronoImproved e = new EseguiAsincronoImproved();
		// A null background action is accepted.
		assertTrue(e.start(100, null, this::tick, finals::incrementAndGet));
		until(() -> ticks.get() >= 1);
		e.stop();
		// Starting again right after stop, without waiting for the old loop to end, must still
		// succeed.
		assertTrue(e.start(100, null, this::tick, finals::incrementAndGet));
		int n = ticks.get();
		until(() -> ticks.get() >= n + 3);
		// the test runs on the UI thread: syncStop returns once the loop has ended, then the
		// finalizer runs
		long t = System.currentTimeMillis();
		e.syncStop();
		assertTrue(System.currentTimeMillis() - t < 2000);
		assertFalse(e.isTaskRunning());
		// The finaliser of the second run brings the total to 2; the plain runner below brings it
		// to 3.
		until(() -> finals.get() == 2);

		EseguiAsincrono plain = new EseguiAsincrono();
		// The plain runner, started with no periodic callback, must still run its finaliser on
		// syncStop.
		assertTrue(plain.start(100, null, finals::incrementAndGet));
		t = System.currentTimeMillis();
		plain.syncStop();
		assertTrue(System.currentTimeMillis() - t < 2000);
		until(() -> finals.get() == 3);
	}

	/**
	 * Public and static so Robolectric can create it. Each activity holds its own TimersTest,
	 * whose counters these hooks update.
	 */
	public static class Timed extends ActivityTemporizzata {
		final TimersTest t = new TimersTest();

		@Override
		public void periodicFunction() {
			t.tick();
		}

		@Override
		public void finalizeFunction() {
			t.finals.incrementAndGet();
		}
	}

	@Test
	public void activityTemporizzataTicksBetweenResumeAndPause() throws Exception {
		ActivityController<Timed> c = Robolectric.buildActivity(Timed.class);
		TimersTest t = c.get().t;
		// intervalTime is set before setup, so the first resume already uses 100 ms.
		c.get().intervalTime = 100;
		c.setup();
		try {
			until(() -> t.ticks.get() >= 3);
		} finally {
			// Pausing must end the ticks, so assertStopped shows that the loop runs only between
			// resume and pause.
			c.pause();
		}
		t.assertStopped();
		assertEquals(0, t.offUi.get());
		c.stop().destroy();
	}
}
