/*
 * Fetches a URL's text with an Apache HttpClient GET in the background and hands it to an
 * onDownloadCompleted callback, with an optional spinner dialog showing connection and kilobyte
 * progress. readWebpage stores the caller, address and callback and starts DownloadWebPageTask;
 * doInBackground collects the text and sets hasFailed, and onPostExecute dismisses the dialog and
 * dispatches. The public flags choose whether the dialog appears, whether failure shows a retry or
 * exit dialog or is passed on as {"esito":false}, and whether cancelling finishes the activity.
 */
package nornelio.benamati.it;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class DownloadWebpage {

	boolean hasFailed = false;
	Activity callerActivity = null;
	ProgressDialog progress = null;
	String urlToDownload = "";
	onDownloadCompleted onDownloadAction = null;
	DownloadWebPageTask task = null;
	String preferredEncoding = "ISO-8859-1";
	public boolean showFail = true;
	public boolean showDialog = true;
	public boolean shouldTerminateOnCancel = true;
	/**
	 * Dialog title; null falls back to the caricamentoPaginaString resource.
	 */
	public String title = null;
	/**
	 * Charset used to decode the response body.
	 */
	public String PreferredEncoding = "ISO-8859-1";
	// todo: parametrizzare la preferred encoding
	

	public void readWebpage(String url, Activity act, onDownloadCompleted func) {
		hasFailed = false;
		callerActivity = act;
		urlToDownload = url;
		onDownloadAction = func;
		task = new DownloadWebPageTask();
		task.execute(url);
	}

	/**
	 * Reached from the dialog's cancel listener; a cancelled AsyncTask skips onPostExecute, so
	 * neither the callback nor the failure dialog follows.
	 */
	void cancel() {
		task.cancel(true);
		if (showDialog)
			progress.dismiss();
		if (shouldTerminateOnCancel)
			callerActivity.finish();
	}

	private class DownloadWebPageTask extends
			AsyncTask<String, String, String> {
		// Before running code in separate thread
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// PROBLEMA: cosa succede se la progress è show, e poi si chiude tutto
			if (showDialog) {
				// progress exists only when showDialog is true, so every use of it below checks
				// the same flag.
				progress = new ProgressDialog(callerActivity);
				progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				if (title != null) {
					progress.setTitle(title);
				} else {
					progress.setTitle(GetResourceByIdName.getString(
							callerActivity, "caricamentoPaginaString"));
				}
				progress.setCancelable(true);
				progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						DownloadWebpage.this.cancel();
					}
				});
				progress.show();
			}

		}

		// After executing the code in the thread
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (showDialog)
				progress.dismiss();
			if (!hasFailed) {
				// A null callback is allowed; the text is then dropped.
				if (onDownloadAction != null)
					onDownloadAction.doAction(result);
			} else {
				if (showFail) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							callerActivity);
					builder.setMessage(
							GetResourceByIdName.getString(callerActivity,
									"erroreConnessioneString"))
							.setCancelable(false)
							.setPositiveButton(
									GetResourceByIdName.getString(
											callerActivity, "riprovaString"),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											// Retry reuses the stored address, activity and
											// callback; readWebpage resets hasFailed and starts a
											// new task.
											readWebpage(urlToDownload,
													callerActivity,
													onDownloadAction);
										}
									})
							.setNegativeButton(
									GetResourceByIdName.getString(
											callerActivity, "esciString"),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											callerActivity.finish();
										}
									});

					AlertDialog alert = builder.create();
					if (!callerActivity.isFinishing())
						alert.show();
				}

				else {
					// With failure dialogs off, the callback receives this fixed JSON text
					// instead, so callers tell failure from success by its content.
					if (onDownloadAction != null)
						onDownloadAction.doAction("{\"esito\":false}");
				}
			}
		}

		// To update the progress information
		@Override
		protected void onProgressUpdate(String... progress_list) {
			if (showDialog)
				progress.setMessage(progress_list[0]);
		}

		// works in background 
		@Override
		protected String doInBackground(String... urls) {
			StringBuilder total = new StringBuilder();
			// loop on urls
			for (String url : urls) {
				publishProgress(GetResourceByIdName.getString(
						callerActivity, "connessioneInCorsoString"));
				// A new client per address, shut down in finally whether or not the request
				// succeeded.
				HttpParams params = new BasicHttpParams();
				params.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
				HttpClient client = new DefaultHttpClient(params);
				HttpGet httpGet = new HttpGet(url);
				try {
					HttpResponse execute = client.execute(httpGet);
					InputStream content = execute.getEntity().getContent();
					BufferedReader buffer = new BufferedReader(
							new InputStreamReader(content, PreferredEncoding));
					String s = "";
					Integer byte_count = 0;
					Integer total_lenght = 0;
					// readLine drops line breaks, so the returned text is all lines joined without
					// separators.
					while ((s = buffer.readLine()) != null) {
						total.append(s);
						total_lenght = total.length();
						// Reports each time the character count crosses a 1024 boundary: going
						// from 1000 to 1100 characters gives 1100/1024 = 1 against 0, so it shows
						// 1 KB.
						if (total_lenght / 1024 != byte_count / 1024) {
							// to be communicated to the diaog handler
							String progress_message = GetResourceByIdName.getString(
									callerActivity, "lettiString")
									+ " "
									+ Integer.toString(total_lenght / 1024)
									+ " KB";
							publishProgress(progress_message);
						}
						byte_count = total_lenght;
					}
				} catch (Exception e) {
					// Any failure, including a response with no entity, marks the whole run
					// failed; text read so far is still returned but onPostExecute does not pass
					// it on.
					hasFailed = true;
				} finally {
					client.getConnectionManager().shutdown();
				}
			}
			return total.toString();
		}
	}// DownloadWebPageTask

	public interface onDownloadCompleted     {
		public void doAction(String html);
	}
	

}
