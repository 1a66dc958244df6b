/*
 * Loads a page with a form-encoded POST in the background: setPostParameters parses a
 * comma-separated name:=value string into pairs, and readWebpage starts DownloadWebPageTask, whose
 * doInBackground posts those pairs, collects the response text and sets hasFailed. onPostExecute
 * dismisses the optional spinner and passes the text to an onDownloadWithPostCompleted callback,
 * or on failure shows a retry or exit dialog, or with showFail off passes {"esito":false} instead.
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
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class DownloadWebpageWithPost {
	
	/**
	 * Filled only by setPostParameters, so that call comes before readWebpage for the request to
	 * carry a body.
	 */
	List<NameValuePair> pairs;
	boolean hasFailed=false;
	Activity callerActivity=null;
	ProgressDialog progress = null;
	String urlToDownload="";
	onDownloadWithPostCompleted onDownloadAction  = null;
	DownloadWebPageTask task=null;
	String preferredEncoding="ISO-8859-1";
	public boolean showFail=true;
	public boolean showDialog=true;
	public boolean shouldTerminateOnCancel=true;
	public String title=null;
	public String PreferredEncoding = "ISO-8859-1";
	

	// todo: refactor post_params as Map with key and value strings
	public void setPostParameters(String post_params)
	{
		pairs = new ArrayList<NameValuePair>();
		// post_parameters passed as parameters are parsed and added to http request
		String[] items = post_params.split(",");
		for (int i=0;i < items.length;i++)
		{
			String[ ] nv = items[i].split(":="); 
			if (nv.length != 2)
				continue;
			// Names and values are trimmed, so spaces around commas and := are ignored.
			String name = nv[0].trim(); 
			String value = nv[1].trim(); 
			pairs.add(new BasicNameValuePair(name, value));
		}
	}
	
	
	public void readWebpage(String url,Activity act, onDownloadWithPostCompleted func)
	{
		hasFailed=false;
		callerActivity=act;
		urlToDownload=url;
		onDownloadAction=func;
		
		task=new DownloadWebPageTask();
		task.execute(url);
	}
	
	/**
	 * Called from the dialog's cancel listener; a cancelled task skips onPostExecute, so neither
	 * the callback nor the failure dialog follows.
	 */
	void cancel()
	{
		task.cancel(true);
		if (showDialog) 
			progress.dismiss();
		if (shouldTerminateOnCancel)
			callerActivity.finish();
	}
	
	private class DownloadWebPageTask extends AsyncTask<String, String, String> {
	        // Before
		protected void onPreExecute() {
	            super.onPreExecute();
	            // PROBLEMA: cosa succede se la progress è show, e poi si chiude tutto
	            if (showDialog) {
		            // progress exists only when showDialog is true, which is why every use below
		            // repeats that check.
		            progress=new ProgressDialog(callerActivity);
		            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER) ;
		            if (title!=null)
			            progress.setTitle(title);
		            else
		    			progress.setTitle(GetResourceByIdName.getString(callerActivity,"caricamentoPaginaString"));
					progress.setCancelable(true);
					progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							DownloadWebpageWithPost.this.cancel();
						}
					});
					progress.show();
				}     
			
	        }

	        // After
		@Override
		protected void onPostExecute(String result) {
	           super.onPostExecute(result);
	           if (showDialog) progress.dismiss();
		   if (!hasFailed)
		   {
			   if (onDownloadAction!=null) onDownloadAction.doAction(result);
		   }
		   else
		   {
			 if (showFail)  
			 { 
			   AlertDialog.Builder builder = new AlertDialog.Builder( callerActivity);
			   builder.setMessage( GetResourceByIdName.getString(callerActivity,"erroreConnessioneString"))
			          .setCancelable(false)
			          .setPositiveButton( GetResourceByIdName.getString(callerActivity,"riprovaString"), new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int id) {
			        	        // Retry reuses the stored address, activity, callback and the same
			        	        // pairs; readWebpage resets hasFailed and starts a new task.
			        	        readWebpage(urlToDownload,callerActivity,onDownloadAction);
			               }
			           })
			           .setNegativeButton( GetResourceByIdName.getString(callerActivity,"esciString"),new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int id) {
			               callerActivity.finish();
			               }
			           });
			    
			    AlertDialog alert =  builder.create();
			    if(!callerActivity.isFinishing()) alert.show();
			 }
			
			 else
			 {
	    			// With failure dialogs off, the callback receives this fixed JSON text, so
	    			// success and failure arrive through the same call.
	    			if (onDownloadAction!=null) onDownloadAction.doAction("{\"esito\":false}");
			 }
			       
		    }
		}
		

         // Inside
		@Override
		protected void onProgressUpdate(String... progress_list) {
			if (showDialog)
			progress.setMessage(progress_list[0]);
		}
		
		
		@Override
		protected String doInBackground(String... urls) {	
			// loop on urls
			StringBuilder total=new StringBuilder();
			for (String url : urls) {
				publishProgress(GetResourceByIdName.getString(callerActivity,"connessioneInCorsoString")); 
				HttpParams params = new BasicHttpParams();
				params.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
				// A new client per address, shut down in finally whatever the outcome.
				HttpClient client = new DefaultHttpClient(params);
				HttpPost httpPost = new HttpPost(url);
				
				 try {
					  // The body is form-encoded as UTF-8, while the response below is decoded
					  // with PreferredEncoding.
					  httpPost.setEntity(new UrlEncodedFormEntity(pairs,"UTF-8"));

				        HttpResponse execute = client.execute(httpPost);
				        InputStream content = execute.getEntity().getContent();
		                BufferedReader buffer = new BufferedReader(
		                        new InputStreamReader(content,PreferredEncoding));
					String s = "";
						Integer byte_count =0;
						Integer total_lenght=0;
						// readLine drops line breaks, so the result is the lines joined without
						// separators.
						while ((s = buffer.readLine()) != null)
						{
								total.append(s);
								total_lenght=total.length();
								// Reports when the character count crosses a 1024 boundary: 2000
								// to 2100 characters gives 2100/1024 = 2 against 1, showing 2 KB.
								if (total_lenght / 1024 != byte_count / 1024)  
								{
									// to be communicated to the diaog handler
									String progress_message = GetResourceByIdName.getString(callerActivity,"lettiString")+" "+Integer.toString(total_lenght/1024)+" KB";
									publishProgress(progress_message); 
								}
								byte_count=total_lenght;
						}
				 }
				 catch (Exception e) { hasFailed=true;}
				 finally { client.getConnectionManager().shutdown(); }
			}
				 // On failure this still returns the text read so far, but onPostExecute checks
				 // hasFailed and does not pass it on.
				 return total.toString();				 
			} 
		}// DownloadWebPageTask
		
		public interface onDownloadWithPostCompleted
		{
			  public void doAction(String html);
		}

}
