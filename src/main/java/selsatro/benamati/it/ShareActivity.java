/*
 * Opens the GPS readings screen with a send caption. When a position comes back, it offers a share
 * chooser with a plain-text geo:latitude,longitude message.
 */
package selsatro.benamati.it;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import nornelio.benamati.it.Preferences;

/**
 * This screen has no layout. It takes the position from the GPS readings and shares it as a geo:
 * text, then finishes on every outcome.
 */
public class ShareActivity extends Activity
{
	int REQUEST_POSITION = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Preferences.getInstance(this).setCurrentTheme(this);
		super.onCreate(savedInstanceState);

		Intent in = new Intent(this, GpsReadingsActivity.class);
		in.putExtra("ButtonCaption", getResources().getString(R.string.posizioneInviaButton));
		startActivityForResult(in, REQUEST_POSITION);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// GpsReadingsActivity returns the fix with RESULT_CANCELED; going back returns no data.
		if (requestCode == REQUEST_POSITION && data != null)
		{
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.subjectString));
			// UtilityFunctions.geoTextBufferDecode reads the position back from this text
			send.putExtra(Intent.EXTRA_TEXT, "geo:" + data.getDoubleExtra("latitude", 0.0) + "," + data.getDoubleExtra("longitude", 0.0));
			// The chooser asks for the target app every time, even if a default is set.
			startActivity(Intent.createChooser(send, getResources().getString(R.string.shareWithString)));
		}
		// finish does not wait for the chooser, and this screen closes whether or not a position
		// came back.
		finish();
	}
}
