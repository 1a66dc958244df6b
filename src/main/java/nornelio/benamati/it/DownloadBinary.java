package nornelio.benamati.it;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DownloadBinary {

	/**
	 * Set from the background thread and read in onPostExecute, which AsyncTask runs after
	 * doInBackground ends.
	 */
	boolean hasFailed = false;
	Activity callerActivity = null;
	ProgressDialog progress = null;
	String urlToDownload = "";
	onDownloadCompleted onDownloadAction = null;
	DownloadWebPageTask task = null;
	String fileName = "";
	FileOutputStream fileOutput = null;
	/**
	 * Only decides whether the dialog is shown; it is created and dismissed either way.
	 */
	boolean showDialog = true;
	public String PreferredEncoding = "ISO-8859-1";
	// todo: parametrizzare la preferred encoding

	DownloadBinary(String file) {
		fileName = file;
	}

	/**
	 * A new task on each call, since an AsyncTask runs only once; the retry button calls back into
	 * here with the stored values.
	 */
	public void readData(String url, Activity act, onDownloadCompleted func) {
		hasFailed = false;
		callerActivity = act;
		urlToDownload = url;
		onDownloadAction = func;
		task = new DownloadWebPageTask();
		task.execute(url);
	}

	void cancel() {
		task.cancel(true);
		progress.dismiss();
		// A cancelled task never reaches onPostExecute, which closes the file: the partial file is
		// closed and removed here.
		try {
			if (fileOutput != null)
				fileOutput.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		callerActivity.deleteFile(fileName);
		callerActivity.finish();
	}

	boolean zipDownload(String url, String filename, Activity activity,
			boolean overwrite_existing) {
		// An existing target is kept unless overwriting is asked for; doInBackground passes true.
		if (!overwrite_existing && activity.getFileStreamPath(filename).exists())
			return true;
		String s = url.replace("zip://", "");
		String zip_filename = s.substring(0, s.indexOf('/'));
		if (zip_filename == null)
			return false;
		String zip_archive = activity.getFilesDir() + "/" + zip_filename;
		String file = s.substring(s.indexOf('/') + 1);
		try {
			ZipFile zip_file = new ZipFile(zip_archive);
			ZipEntry entry = zip_file.getEntry(file);
			// A missing entry writes nothing yet still returns true.
			if (entry != null) {
				fileOutput = activity.openFileOutput(filename, Context.MODE_PRIVATE);
				InputStream stream = zip_file.getInputStream(entry);
				byte[] buffer = new byte[1024];
				int len1 = 0;
				while ((len1 = stream.read(buffer)) > 0) {
					fileOutput.write(buffer, 0, len1);
				}
				stream.close();
				fileOutput.close();
			}
			zip_file.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	private class DownloadWebPageTask extends AsyncTask<String, String, String> {
		// Before
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// Opened on the UI thread before the background work writes to it; a failed open
				// is only printed here.
				fileOutput = callerActivity.openFileOutput(fileName,
						Context.MODE_PRIVATE);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			progress = new ProgressDialog(callerActivity);
			progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progress.setTitle(GetResourceByIdName.getString(callerActivity,
					"scaricamentoInCorsoString"));
			progress.setCancelable(true);

			progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					// Cancelling the dialog routes to cancel(), which also removes the partial
					// file and finishes the activity.
					DownloadBinary.this.cancel();
				}
			});

			if (showDialog)
				progress.show();

		}

		// After
		@Override
		protected void onPostExecute(String result) {

			// Default message, replaced below when closing the file goes wrong; the suffix 1 or 2
			// tells those two cases apart.
			String error_message = GetResourceByIdName.getString(callerActivity,
					"erroreConnessioneString");

			super.onPostExecute(result);
			progress.dismiss();
			try {
				if (fileOutput != null)
					fileOutput.close();
				else {
					hasFailed = true;
					error_message = GetResourceByIdName.getString(callerActivity,
							"erroreChiusuraFileString")
							+ " 1";
				}

			} catch (IOException e) {
				e.printStackTrace();
				hasFailed = true;
				error_message = GetResourceByIdName.getString(callerActivity,
						"erroreChiusuraFileString")
						+ " 2";
			}

			if (!hasFailed) {

				// doInBackground returns an empty string, so the callback gets no content and
				// reads the file by name.
				onDownloadAction.doAction(result);
			} else {
				// A failed download leaves no file behind before the retry dialog appears.
				callerActivity.deleteFile(fileName);
				AlertDialog.Builder builder = new AlertDialog.Builder(callerActivity);
				builder.setMessage(error_message)
						.setCancelable(false)
						.setPositiveButton(
								GetResourceByIdName.getString(callerActivity,
										"riprovaString"),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										readData(urlToDownload,
												callerActivity, onDownloadAction);
									}
								})
						.setNegativeButton(
								GetResourceByIdName.getString(callerActivity, "esciString"),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										callerActivity.finish();
									}
								});

				AlertDialog alert = builder.create();
				// No dialog is shown for an activity that is already finishing.
				if (!callerActivity.isFinishing())
					alert.show();
			}
		}

		// Inside
		@Override
		protected void onProgressUpdate(String... progress_list) {
			// Slot 0 carries bytes written so far and slot 1 the total size; doInBackground fills
			// one slot and leaves the other empty so only that value changes.
			if (progress_list[0] != "")
				progress.setProgress(Integer.parseInt(progress_list[0]));
			if (progress_list[1] != "")
				progress.setMax(Integer.parseInt(progress_list[1]));
		}

		@Override
		protected String doInBackground(String... urls) {

			// loop on urls
			for (String url : urls) {
				try {
					if (!url.startsWith("zip://")) {
						URL url_to_download = new URL(url);
						HttpURLConnection connection = (HttpURLConnection) url_to_download
								.openConnection();
						connection.setRequestMethod("GET");
						// No body is sent: on Android, output turned on makes the GET a POST.
						connection.setDoOutput(false);
						connection.connect();
						int total_size = connection.getContentLength();
						publishProgress("", "" + total_size);
						InputStream in = connection.getInputStream();
						byte[] buffer = new byte[1024];
						int len1 = 0;
						int total = 0;
						while ((len1 = in.read(buffer)) > 0) {
							// Writes to the stream opened in onPreExecute; if that open failed,
							// the exception lands in the catch and marks the download failed.
							fileOutput.write(buffer, 0, len1);
							total += len1;
							publishProgress("" + total, "");
						}
						in.close();
						connection.disconnect();
					} else {
						if (!zipDownload(url, fileName, callerActivity, true))
							hasFailed = true;
					}
				} catch (Exception e) {
					hasFailed = true;
				}
			}
			return "";
		}
	}// DownloadWebPageTask

	public interface onDownloadCompleted {
		public void doAction(String html);
	}

}
