/*
 * Lets the user pick a point by touching a map, then opens the position form for it and stores the
 * result. It sets no layout: onCreate launches the map screen at once, and every path through
 * onActivityResult except the one that opens the form ends with finish.
 */
package selsatro.benamati.it;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import lorveBex.benamati.it.PositionOnMapTouchActivity;

import nornelio.benamati.it.Preferences;

public class PositionOnMapActivity extends Activity
	{
		int REQUEST_MANUAL_POSITION = 0;
		int REQUEST_SAVE_POSITION = 1;

     @Override
     public void onCreate(Bundle savedInstanceState) 
     {
 	    Preferences.getInstance(this).setCurrentTheme(this);
         super.onCreate(savedInstanceState);
                  
  		Intent in = new Intent(this, PositionOnMapTouchActivity.class);
		    in.putExtra("toastText", getResources().getString(R.string.toastPositionOnMap));
		    in.putExtra("buttonText", getResources().getString(R.string.salvaPosizioneDaMappa));

      startActivityForResult(in, REQUEST_MANUAL_POSITION);
	 }

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data)
		{
			super.onActivityResult(requestCode, resultCode, data);
			
			// A touched point comes back under RESULT_CANCELED with data; accuracy -1 marks it as
			// unknown in the form.
			if(requestCode == REQUEST_MANUAL_POSITION && resultCode == RESULT_CANCELED && data != null)
			{
	  		    Intent in = ModificaActivity.newPosition(this, data.getDoubleExtra("latitude", 0.0), data.getDoubleExtra("longitude", 0.0));
			    in.putExtra("Accuratezza", -1.0);

	  		    
		      startActivityForResult(in, REQUEST_SAVE_POSITION);
			}
			else if(requestCode == REQUEST_SAVE_POSITION && data != null)
			{
	    		FindStaticActivity.addSavedContent(this, data);
				finish();
			}
			else finish();
		}
}
