/*
 * Asks a remote script in the background for a news message, sending the device language and the
 * package name. Back on the UI thread, it shows the message in a PopupActivity when the reply
 * allows. Nothing is requested when ConnectionTools reports no connection, and any failure is
 * dropped silently.
 */
package nornelio.benamati.it;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsPopup {
	
	static String url="http://www.news-server.example/cgi-bin/get_news.php";
	
	public static void get(final Context context) {
		
		Log.d("devlog", "NewsPopup: funzione get() chiamata");
		if (ConnectionTools.isConnected(context)) {
			new AsyncTask<Void, String, Void>(){
			    
				@Override
				protected Void doInBackground(Void... params) {
					try {
						String language = context.getResources().getConfiguration().locale.getLanguage();
						String app_name = context.getPackageName();
						
						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						nvps.add(new BasicNameValuePair("lingua", language));
						nvps.add(new BasicNameValuePair("app_name", app_name));
						Log.d("devlog", "NewsPopup: inizio la lettura...");
						// Any exception here leaves news null, which onPostExecute treats as
						// nothing to show.
						news = httpPost.readSync(url, nvps);
						Log.d("devlog", "NewsPopup: notizia = "+news);
							
					} catch (Exception e) {}
					return null;
				}
	
				// Written on the background thread and read in onPostExecute, which AsyncTask runs
				// after doInBackground returns.
				String news;
				@Override
				protected void onProgressUpdate(String... msg) {}
				
				@Override
				protected void onPreExecute() {}
				
				
				@Override
				protected void onPostExecute(Void dummy) {
					if ( news!=null && news.length()>0) {
						// ho qualcosa da visualizzare...
						JSONObject jo;
						try {
							jo = new JSONObject(news);
							// The reply must be a JSON object with a true "esito"; a missing key
							// throws JSONException, and then nothing is shown.
							boolean esito = jo.getBoolean("esito");
							if (esito) {
								String messaggio = jo.getString("messaggio");
								String soggetto = jo.getString("soggetto");
								boolean is_installed = UtilityFunctions.isAppInstalled(context, soggetto);
								
								Log.d("devlog", "NewsPopup: visualizzo popup");
								// The popup appears only when the package named by "soggetto" is
								// not installed and the message is non-empty and not the word
								// "null" in any letter case.
								if (!is_installed)
									if (messaggio!=null && messaggio.length()>0 && messaggio.toLowerCase().compareTo("null")!=0)
										PopupActivity.show(context, messaggio, 18, PopupActivity.bgColor.rosso);
							}
						} catch (JSONException e) {	} 
					}
					
				}
	    		
			}.execute();
		}
		
	}
	
}
