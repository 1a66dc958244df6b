/*
 * Registration screen. It checks a chosen login's length and characters, then sends it with an MD5
 * code in a GET request through DownloadWebpage. When the reply has esito true, the login is
 * stored as the one InviaPosizioneActivity sends. Replies arrive in RegistrationCompleted, which
 * also picks the toast: success, login already used, or failure. The stored login is shown when
 * the screen opens and again after a success.
 */
package selsatro.benamati.it;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import nornelio.benamati.it.DownloadWebpage;
import nornelio.benamati.it.Hash;
import nornelio.benamati.it.Preferences;

//-------------------------------------------------------------------------------------------------------------------------------------
// Registrazione di un nome utente sul server, necessario per inviare la propria posizione in tempo reale
//-------------------------------------------------------------------------------------------------------------------------------------
public class RegistrazioneActivity extends Activity {
	private String registraUrl = "http://www.gpsfind-service.example/cgi-bin/gpsfind/registra.php";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Preferences.getInstance(this).setCurrentTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registrazione);
		showLogin();

		((Button) findViewById(R.id.buttonRegistratiRename)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String login = ((EditText) findViewById(R.id.editUserName)).getText().toString();
				if (isValidLogin(login))
					register(login);
				else
					Toast.makeText(getApplicationContext(), getString(R.string.erroreNomeLogin), Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Both bounds are inclusive: a login exactly minLoginLen or maxLoginLen characters long
	 * passes, and one a character shorter or longer fails.
	 */
	boolean isValidLogin(String login) {
		return login.length() >= getResources().getInteger(R.integer.minLoginLen)
				&& login.length() <= getResources().getInteger(R.integer.maxLoginLen)
				&& !FindLiveActivity.hasInvalidChar(login);
	}

	void register(String login) {
		try {
			// Only the login is URL-encoded, so spaces or symbols in it cannot break the query;
			// the code is hex digits and is added as it is.
			String url = registraUrl + "?&login=" + URLEncoder.encode(login, "utf-8")
					+ "&code=" + Hash.md5(getResources().getString(R.string.ecidoc));
			DownloadWebpage download = new DownloadWebpage();
			// With showFail off a failed connection comes back as {"esito":false}
			download.showFail = false;
			download.title = getString(R.string.stringRegistrazione);
			// Returns before the reply arrives; the result is handled later in
			// RegistrationCompleted.
			download.readWebpage(url, this, new RegistrationCompleted(login));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the stored login, if any.
	 */
	void showLogin() {
		// The empty string is the default for a device that never registered.
		String login = Preferences.getInstance(this).getString("login");
		TextView text = (TextView) findViewById(R.id.textGiaRegistrato);
		text.setText(getString(R.string.stringGiaRegistrato) + " " + login);
		// An empty login hides the line, so the "already registered" text shows only after a
		// successful registration.
		text.setVisibility("".equals(login) ? View.GONE : View.VISIBLE);
	}

	/**
	 * Keeps the login that was sent, so the value stored is the one the server accepted, even if
	 * the field was edited meanwhile.
	 */
	public class RegistrationCompleted implements DownloadWebpage.onDownloadCompleted {
		private final String login;

		RegistrationCompleted(String login) {
			this.login = login;
		}

		@Override
		public void doAction(String result) {
			// Failure is the starting message, and it is kept when the reply is not JSON or esito
			// is missing.
			int message = R.string.fallitaRegistrazione;
			try {
				JSONObject jo = new JSONObject(result);
				// A refusal whose messaggio contains LoginError means the name is already taken;
				// any other refusal, or a missing messaggio, keeps the generic failure.
				if (jo.getBoolean("esito")) {
					Preferences.getInstance(RegistrazioneActivity.this).setString("login", login);
					showLogin();
					message = R.string.successoRegistrazione;
				} else if (jo.optString("messaggio").contains("LoginError"))
					message = R.string.erroreLoginUsato;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Shown in every case, including after a JSON error.
			Toast.makeText(getApplicationContext(), getString(message), Toast.LENGTH_LONG).show();
		}
	}
}
