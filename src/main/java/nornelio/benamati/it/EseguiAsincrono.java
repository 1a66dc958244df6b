/*
 * Runs a repeating job on an AsyncTask background thread: each round publishes progress so that
 * periodic runs on the UI thread, then sleeps interval milliseconds in 100 ms slices and checks
 * the stop flag after each slice. The volatile flags are how the caller and that thread see each
 * other. Once the loop exits, finalize runs on the UI thread and marks the task terminated. start
 * returns once the loop reports itself running or about a second has passed.
 */
package nornelio.benamati.it;

import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;

public class EseguiAsincrono {
	
	public abstract static interface Action {
		void doAction();
	}
	
	private int timeGranulosity = 100;
	private volatile boolean forceTermination = false;
	private volatile boolean isRunning = false;
	private volatile boolean isTerminated = true;
	
	public boolean start(final int interval, final Action periodic, final Action finalize) {
		if (!isRunning) {
			new AsyncTask<Void, Void, Void>(){
				@Override
				protected Void doInBackground(Void... params) {				
					isRunning = true;
					forceTermination = false;
					isTerminated = false;
					while (!forceTermination) {
						publishProgress();
						// Waits round up to whole slices: interval 250 sleeps at i = 0, 100 and
						// 200, so 300 ms in all, and an interval of zero or less does not sleep.
						for (int i=0; i<interval && !forceTermination; i+=timeGranulosity) {
	    	        		SystemClock.sleep(timeGranulosity);
						}
					}
					isRunning = false;
					return null;
				}
	
				@Override
				protected void onProgressUpdate(Void... dummy) {
					if ( periodic != null ) {
						periodic.doAction();
					}
				}			
	
				@Override
				protected void onPostExecute(Void dummy) {
					if ( finalize != null ) {
						finalize.doAction();
					}
					isTerminated = true;
				}
				
			}.execute();
		}
		int max_try = 10;
		while ( !isRunning && --max_try >= 0 ) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {}
		}
		return isRunning;		
	}
	
	public void stop() {
		forceTermination = true;
		while (isRunning) {
    		SystemClock.sleep(timeGranulosity);
		}
	}
	public void syncStop() {
		stop();
		int max_try = 30;
		// On the UI thread onPostExecute, which runs the finalizer, can only come after this
		// returns: there it waits for the loop alone.
		boolean on_ui = Looper.myLooper() == Looper.getMainLooper();
		while ( (on_ui ? isRunning : !isTerminated) && --max_try >= 0 ) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {}
		}
	
	}
	
	public boolean isTaskRunning() { 
		return isRunning; 
	}

}
