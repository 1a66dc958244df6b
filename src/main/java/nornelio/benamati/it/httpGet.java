package nornelio.benamati.it;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * Effettua una chiamata Http di tipo GET sia sincrona che asincrona.
 * E' possibile anche trasmettere dei parametri che verranno trasmessi senza necessità di urlencoder.
 */
public class httpGet {
	
	/**
	 * Accede ad una URL e restituisce una String che corrisponde a ciò che il server restituisce
	 * @param urlToRead
	 */
	public static String readSync(String urlToRead) {
		StringBuilder builder = new StringBuilder();
		HttpParams httpParameters = new BasicHttpParams();
		httpParameters.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
		HttpClient client = new DefaultHttpClient(httpParameters);
		HttpGet request = new HttpGet(urlToRead);
		// Any failure, including a connection error or a reply without a body, prints the stack
		// trace and returns null instead of throwing.
		try {
			HttpResponse response = client.execute(request);
			InputStream resp = response.getEntity().getContent();
			// The body is decoded as Latin-1 whatever charset the server declares, and readLine
			// drops line breaks, so a reply "a\nb" comes back as "ab".
			BufferedReader reader = new BufferedReader(new InputStreamReader(resp, "ISO-8859-1"));
			String line;
			while ((line = reader.readLine()) != null) builder.append(line);
		} catch (Exception e) {e.printStackTrace(); return null;}
		finally { client.getConnectionManager().shutdown(); }
		return builder.toString();
	}
	
	/**
	 * Funzione che accetta un urlToReadParam ed un vettore di parametri (nameValuePairParam) che saranno
	 * codificati e accodati all'url come query string
	 * @param urlToReadParam
	 * @param nameValuePairParam
	 */
	public static String readSync(String urlToReadParam, List<NameValuePair> nameValuePairParam) {
		// Every pair gets a leading "&", so pairs a=1 and b="x y" give "url?&a=1&b=x+y". An empty
		// list leaves "url?".
		String toRead = urlToReadParam+"?";
		try {
			// A null list, name or value throws NullPointerException out of this method. Only an
			// unsupported encoding makes it return null.
			for (int i=0; i < nameValuePairParam.size(); i++) {
				String name = URLEncoder.encode(nameValuePairParam.get(i).getName(), "utf-8");
				String param = URLEncoder.encode(nameValuePairParam.get(i).getValue(), "utf-8");
				toRead += "&"+name+"="+param;
			}
		} catch (UnsupportedEncodingException e) {return null;}
		return readSync(toRead);
	}
	
	/**
	 * Accede asincronamente ad un url
	 * @param urlParam
	 */
	public static void accessAsync(final String urlParam) {
		(new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// The reply is discarded and failures only print a stack trace.
				readSync(urlParam);
				return null;
			}
		}).execute();
	}
	
	/**
	 * Accede asincronamente ad un url e invia i parametri indicati
	 * @param urlParam
	 * @param list
	 */
	public static void accessAsync(final String urlParam, final List<NameValuePair> list) {
		(new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				readSync(urlParam, list);
				return null;
			}
		}).execute();
	}
}
