/*
 * Screen that, after a password check, starts a repeating background task that, once per
 * liveUpdateInterval, takes the best recent GPS fix and sends it to the server. Each request
 * carries the stored login, the password and an MD5 code, and the outcome is shown on the UI
 * thread. The worker writes the volatile status field and StatusInterface reads it afterwards.
 * Starting resumes the GPS reader and stopping pauses it, and onDestroy stops a running task so
 * the reader is not left collecting after the screen is gone.
 */
package selsatro.benamati.it;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import lorveBex.benamati.it.GpsReadClass;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import nornelio.benamati.it.EseguiAsincronoImproved;
import nornelio.benamati.it.Hash;
import nornelio.benamati.it.Preferences;
import nornelio.benamati.it.httpGet;

/**
 * Sends the own position to the server at every liveUpdateInterval, under the stored login and a
 * password, so that FindLiveActivity can follow it.
 */
public class InviaPosizioneActivity extends Activity {
	private String inviaUrl = "http://www.gpsfind-service.example/cgi-bin/gpsfind/invia_posizione.php";
	/**
	 * One task object for the activity's whole life, started by buttonAttiva and stopped by
	 * buttonDisattiva or onDestroy.
	 */
	private EseguiAsincronoImproved sendPosition = new EseguiAsincronoImproved();
	/**
	 * Computed once from the ecidoc string and sent as code with every position.
	 */
	private String md5Hash;
	/**
	 * Collects fixes only between resume and pause, which startSending and stopSending call.
	 */
	GpsReadClass gps = null;
	/**
	 * The string shown in textStatus, set by the sending thread.
	 */
	volatile int status = R.string.liveAspettaGPS;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Preferences.getInstance(this).setCurrentTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invia_posizione);
		// Keeps the display on while this window is visible, so the device does not sleep in the
		// middle of a sending session.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		md5Hash = Hash.md5(getResources().getString(R.string.ecidoc));
		gps = new GpsReadClass(this, 1000, 0);

		((Button) findViewById(R.id.buttonAttiva)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String password = ((EditText) findViewById(R.id.editPassword)).getText().toString();
				// The password is checked with FindLiveActivity's character rule; a rejected one
				// leaves the input panel in place and only shows a toast.
				if (FindLiveActivity.hasInvalidChar(password))
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.erroreInvalidChar), Toast.LENGTH_LONG).show();
				else
					startSending(password);
			}
		});
		((Button) findViewById(R.id.buttonDisattiva)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				stopSending();
			}
		});
	}

	void startSending(String password) {
		// Swaps the input panel for the sending panel; stopSending does the reverse.
		findViewById(R.id.linearPreSend).setVisibility(View.GONE);
		findViewById(R.id.linearSend).setVisibility(View.VISIBLE);
		// Reset so the screen does not show the outcome of a previous session.
		status = R.string.liveAspettaGPS;
		((TextView) findViewById(R.id.textStatus)).setText(getResources().getString(status));
		// The reader is resumed before the task starts, so fixes are already being collected when
		// the first send runs.
		gps.resume();
		int interval = getResources().getInteger(R.integer.liveUpdateInterval);
		// The same value is both the task period and the fix age limit given to getBestFix2, so
		// each send only considers fixes from about the last period.
		sendPosition.start(interval, new SendInterface(password, interval), new StatusInterface(), null);
	}

	void stopSending() {
		// Stops the task, then pauses the reader; status keeps its last value until the next start
		// resets it.
		sendPosition.stop();
		gps.pause();
		findViewById(R.id.linearSend).setVisibility(View.GONE);
		findViewById(R.id.linearPreSend).setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the screen while sending stops the task and pauses the reader; if nothing is
		// running, both are already stopped.
		if (sendPosition.isTaskRunning())
			stopSending();
	}

	/**
	 * Runs off the UI thread: sends the best fix of the last interval, if there is one.
	 */
	public class SendInterface implements EseguiAsincronoImproved.Action {
		/**
		 * Captured when sending starts, so editing the field afterwards does not change what is
		 * sent.
		 */
		private final String password;
		private final int interval;

		SendInterface(String password, int interval) {
			this.password = password;
			this.interval = interval;
		}

		public void doAction() {
			// Picks the most accurate fix younger than interval; with fixes at t0, t0+1000 and
			// t0+2000 of accuracy 3, 9 and 6, an age of 1500 returns the t0+2000 one.
			Location fix = gps.getBestFix2(interval);
			// With no usable fix, nothing is sent and the screen goes back to waiting for GPS.
			if (fix == null) {
				status = R.string.liveAspettaGPS;
				return;
			}
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			// Comes from RegistrazioneActivity; on a device that never registered, the empty
			// string is sent.
			pairs.add(new BasicNameValuePair("login", Preferences.getInstance(InviaPosizioneActivity.this).getString("login")));
			pairs.add(new BasicNameValuePair("password", password));
			pairs.add(new BasicNameValuePair("latitudine", "" + fix.getLatitude()));
			pairs.add(new BasicNameValuePair("longitudine", "" + fix.getLongitude()));
			pairs.add(new BasicNameValuePair("precisione", "" + fix.getAccuracy()));
			pairs.add(new BasicNameValuePair("code", md5Hash));
			// Blocking call, run off the UI thread because doAction is executed there; a null
			// result counts as a transmission error.
			String result = httpGet.readSync(inviaUrl, pairs);
			// Error is the starting value, and only a parsed reply whose esito is true replaces
			// it, so a null result, text that is not JSON, or a missing or non-boolean esito all
			// show the transmission error.
			status = R.string.liveErroreTrasmissione;
			try {
				if (result != null && new JSONObject(result).getBoolean("esito"))
					status = R.string.livePosizioneAggiornata;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on the UI thread after each sending.
	 */
	public class StatusInterface implements EseguiAsincronoImproved.Action {
		/**
		 * Reads the status the worker just wrote; volatile makes that write visible on the UI
		 * thread.
		 */
		public void doAction() {
			((TextView) findViewById(R.id.textStatus)).setText(getResources().getString(status));
		}
	}
}
