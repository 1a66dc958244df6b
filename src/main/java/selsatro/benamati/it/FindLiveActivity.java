/*
 * Polls the server for a live position identified by user name and password and keeps the latest
 * fix in the ActualPositionData singleton. Pressing Start validates the inputs, starts an
 * EseguiAsincrono task that calls PeriodicInterface at the configured interval, and opens
 * DirectionActivity. Each poll builds a GET URL from the current text fields and passes the reply
 * to decodeResult. Polling stops again in onResume, that is, whenever this screen comes back to
 * the foreground.
 */
package selsatro.benamati.it;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import lorveBex.benamati.it.ActualPositionData;

import org.json.JSONException;
import org.json.JSONObject;

import nornelio.benamati.it.EseguiAsincrono;
import nornelio.benamati.it.Hash;
import nornelio.benamati.it.Preferences;
import nornelio.benamati.it.httpGet;

/**
 *
 * This activity sets up and manages the forms and interactions 
 * with the user for dynamic positions
 * 
 */
public class FindLiveActivity extends Activity {
	/**
	 * Computed once in onCreate from a resource string and sent as the code parameter on every
	 * poll.
	 */
	private String md5Hash;
	private EseguiAsincrono getPosition = new EseguiAsincrono();
	private String riceviUrl = "http://www.gpsfind-service.example/cgi-bin/gpsfind/recupera_posizione.php";
	/**
	 * A single Toast is created in onCreate and reused, so repeated poll errors update one message
	 * instead of queueing new ones.
	 */
	Toast errorToast;
	
	/**
	 * Update UI
	 * 
	 * @param	result   The string containing the result of downloading from the server
	 */
	void decodeResult(String result)
	{
		// A null reply from httpGet.readSync is treated as a connection failure.
		if(result == null)
			Toast.makeText(FindLiveActivity.this, getResources().getString(R.string.connectionError), Toast.LENGTH_SHORT).show();
		else{
		try {
			JSONObject jo = new JSONObject(result);
			// On success the three numbers are written straight into the shared singleton. The
			// server's precisione field becomes accuratezza.
			if(jo.getBoolean("esito")){
				ActualPositionData ap = ActualPositionData.getInstance();
				ap.latitudine = jo.getDouble("latitudine");
				ap.longitudine = jo.getDouble("longitudine");
				ap.accuratezza = jo.getDouble("precisione");
			}
			else{
				// Error text is shown only while polling is active. Once the task has stopped, any
				// pending error toast is cancelled instead.
				if(getPosition.isTaskRunning()) {
					String msg = jo.getString("messaggio");
                    if(msg.contains("PosError"))
                        errorToast.setText(getResources().getString(R.string.erroreNoPositionForUserPass));
                    else if(msg.contains("AutError"))
                        errorToast.setText(getResources().getString(R.string.erroreCodiceAutorizzazione));
                    else
                        errorToast.setText(getResources().getString(R.string.erroreSconosciuto));
                    errorToast.show();
                }
                else
                    errorToast.cancel();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(FindLiveActivity.this, getResources().getString(R.string.databaseError), Toast.LENGTH_SHORT).show();
		}
        }
	}
	
	/**
	 * When creating the activity the MD5 sequence is created for the authorization code.
	 * Also listen to the Start button: if the user name is filled and neither user name nor password
	 * contain invalid characters the tracking activity is started
	 * 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        Preferences.getInstance(FindLiveActivity.this).setCurrentTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_dynamic);
		// The hash is taken before any click can start polling, because PeriodicInterface reads
		// md5Hash on every request.
		md5Hash = Hash.md5(getResources().getString(R.string.ecidoc));
        errorToast = Toast.makeText(getBaseContext(), "", Toast.LENGTH_LONG);
		((Button) findViewById(R.id.buttonTrova)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// perform action on click
				String nome_utente = ((EditText) findViewById(R.id.editNomeUtente)).getText().toString();
				String password = ((EditText) findViewById(R.id.editPassword)).getText().toString();
				if (nome_utente.compareTo("") == 0)
					Toast.makeText(getApplicationContext(), getString(R.string.errorNomeUtenteObbligatorio), Toast.LENGTH_SHORT).show();
                else{
                    boolean ok = !hasInvalidChar(nome_utente);
                    if(ok == true)
                    {
                        ok = !hasInvalidChar(password);
                        if(ok == true)
                        {
                            // The interval comes from the liveUpdateInterval integer resource and
                            // is handed unchanged to EseguiAsincrono.start.
                            int interval = getResources().getInteger(R.integer.liveUpdateInterval);
                            getPosition.start(interval, new PeriodicInterface(), new FinalizeInterface());
                            ActualPositionData ap = ActualPositionData.getInstance();
                            // isStatic false marks the singleton's position as a live one before
                            // DirectionActivity opens.
                            ap.isStatic = false;
                            Intent intent = new Intent(getBaseContext(), DirectionActivity.class);
                            startActivity(intent);
                        }
                        else
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.erroreInvalidChar), Toast.LENGTH_LONG).show();
                    }
                    else
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.erroreInvalidChar), Toast.LENGTH_LONG).show();
                 }
			}
		});
	}
	
	/**
	 * True when the text holds a character refused in the server's query strings: ' & space ?
	 */
	static boolean hasInvalidChar(String text) {
		// Example: "john doe" returns true because of the space, and "john_doe" returns false.
		return text.contains("'") || text.contains("&") || text.contains(" ") || text.contains("?");
	}

	/**
	 * When resuming, also stop the task for periodically contacting the server
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Polling runs only while this activity is in the background, which in practice means
		// while DirectionActivity is shown after Start.
		getPosition.stop();
        errorToast.cancel();
	}
	
	/**
	 * When periodically called create the query string to be sent and update UI
	 * 
	 */
	public class PeriodicInterface implements EseguiAsincrono.Action
	{
		public void doAction()
		{
			// The fields are read again on each poll and passed through Uri.encode. The query
			// begins with "?&", so login is the second, empty-named, pair.
			String url = riceviUrl + "?" + "&login=" + Uri.encode(((EditText) findViewById(R.id.editNomeUtente)).getText().toString()) +
						"&password=" + Uri.encode(((EditText) findViewById(R.id.editPassword)).getText().toString()) +
						"&code=" + md5Hash;
			String result = httpGet.readSync(url);
			decodeResult(result);
		}
	}
	
	/**
	 * Called when the periodic task ends; nothing to do
	 * 
	 */
	public class FinalizeInterface implements EseguiAsincrono.Action
	{
		public void doAction()
		{
		}
	}
}
