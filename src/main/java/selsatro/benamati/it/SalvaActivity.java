/*
 * Chains two screens with startActivityForResult. First the GPS readings screen, with a save
 * caption, returns a fix; its latitude, longitude and altitude then prefill ModificaActivity. The
 * edited result is handed to FindStaticActivity.addSavedContent.
 */
package selsatro.benamati.it;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import nornelio.benamati.it.Preferences;

/**
 * This screen has no layout. It takes the position from the GPS readings, opens the edit form
 * with it and appends what is saved there to the saved list; it finishes on every outcome.
 */
public class SalvaActivity extends Activity
{
	/**
	 * Request codes that tell the two results apart in onActivityResult.
	 */
	int REQUEST_POSITION = 0;
	int REQUEST_SAVE_POSITION = 1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Preferences.getInstance(this).setCurrentTheme(this);
		super.onCreate(savedInstanceState);

		Intent in = new Intent(this, GpsReadingsActivity.class);
		in.putExtra("ButtonCaption", getResources().getString(R.string.posizioneSalvaButton));
		startActivityForResult(in, REQUEST_POSITION);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// GpsReadingsActivity returns the fix with RESULT_CANCELED; going back returns no data.
		if (requestCode == REQUEST_POSITION && data != null)
		{
			// The 0.0 fallbacks apply only if the returned intent lacks the extras.
			Intent in = ModificaActivity.newPosition(this, data.getDoubleExtra("latitude", 0.0), data.getDoubleExtra("longitude", 0.0));
			// When the readings screen returned no altitude, Double.MAX_VALUE is passed on in its
			// place.
			in.putExtra("Altitudine", data.getDoubleExtra("altitude", Double.MAX_VALUE));
			startActivityForResult(in, REQUEST_SAVE_POSITION);
		}
		else
		{
			// Cancelling the edit form returns no data, and nothing is saved.
			if (requestCode == REQUEST_SAVE_POSITION && data != null)
			{
				FindStaticActivity.addSavedContent(this, data);
			}
			// Also reached when the first step came back without data, so the screen never stays
			// open with nothing on top.
			finish();
		}
	}
}
