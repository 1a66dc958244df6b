/*
 * Static network helpers: a connectivity check, and a plain GET download written to the app's
 * private storage, either blocking with a success flag or run on an AsyncTask whose result is
 * discarded.
 */
package nornelio.benamati.it;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ConnectionTools {
	public static boolean isConnected(Context cont){
		
		ConnectivityManager cm = (ConnectivityManager) cont
		.getSystemService(Context.CONNECTIVITY_SERVICE);
		// True when an active network exists and is connected or still connecting; no active
		// network gives false.
		if (cm.getActiveNetworkInfo() != null
				&& cm.getActiveNetworkInfo().isConnectedOrConnecting())
			return true;
		else
			return false;
		
	}
	
	
	public static void downloadAndSaveAsync(final Context context, final String url,final String filename) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				downloadAndSave(context, url, filename);
				return null;
			}
		}.execute();
	}
	
	
	
	public static boolean downloadAndSave(final Context context, final String url,final String filename) {
		try {
			// The private file is opened, and replaced, before connecting, so a failed request
			// still leaves it created and possibly partial.
			FileOutputStream fileOutput = context.openFileOutput(filename,
					Context.MODE_PRIVATE);
			URL url_to_download = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) url_to_download
					.openConnection();
			connection.setRequestMethod("GET");
			// No body is sent: on Android, output turned on makes the GET a POST.
			connection.setDoOutput(false);
			connection.setUseCaches(false);
			connection.setDefaultUseCaches(false);
			connection.connect();
			InputStream in = connection.getInputStream();
			byte[] buffer = new byte[1024];
			int len1 = 0;
			while ((len1 = in.read(buffer)) > 0) {
				fileOutput.write(buffer, 0, len1);
			}
			in.close();
			connection.disconnect();
			fileOutput.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;

	}
	
	

}
