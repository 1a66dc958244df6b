/*
 * Sends name-value pairs as a URL-encoded UTF-8 POST body and returns the server's reply as text.
 * readSync blocks on a new HttpClient for each call and shuts its connection manager down whether
 * the call succeeds or fails. accessAsync runs readSync on an AsyncTask background thread and
 * discards its result.
 */
package nornelio.benamati.it;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * Effettua una chiamata Http di tipo POST sia sincrona che asincrona
 */
public class httpPost {
	
	public static String readSync(String url, List<NameValuePair> nameValuePair) {
		StringBuilder builder = new StringBuilder();
		HttpParams httpParameters = new BasicHttpParams();
		httpParameters.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
		HttpClient client = new DefaultHttpClient(httpParameters);
		HttpPost request = new HttpPost(url);
		try {
			// The entity is built inside the try block, so an encoding failure also returns null,
			// just as a network failure does.
			request.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));
			HttpResponse response = client.execute(request);
			InputStream resp = response.getEntity().getContent();
			// The reply's lines are joined without separators, so a body of "a\nb" comes back as
			// "ab".
			BufferedReader reader = new BufferedReader(new InputStreamReader(resp, "ISO-8859-1"));
			String line;
			while ((line = reader.readLine()) != null) builder.append(line);
		} catch (Exception e) {e.printStackTrace(); return null;}
		finally { client.getConnectionManager().shutdown(); }
		// An empty reply gives "", which differs from the null returned on failure.
		return builder.toString();
	}
	
	public static void accessAsync(final String url, final List<NameValuePair> nameValPair) {
		(new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// The returned string is dropped, so the caller learns nothing about the outcome.
				readSync(url, nameValPair);
				return null;
			}
		}).execute();
	}
}
