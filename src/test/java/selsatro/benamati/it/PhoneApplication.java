/*
 * Sets the process-wide AsyncTask default executor once, when the test application is created and
 * before any activity runs.
 */
package selsatro.benamati.it;

import android.app.Application;
import android.os.AsyncTask;

/**
 * Does what a phone does for an app that targets SDK 12 or lower, which Robolectric does not:
 * AsyncTasks run on the pool executor, so the app's endless loops run side by side.
 */
public class PhoneApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		AsyncTask.setDefaultExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
