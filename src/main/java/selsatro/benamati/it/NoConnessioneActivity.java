/*
 * Displays a plain themed layout, which PositionMenuActivity opens when no network is active.
 */
package selsatro.benamati.it;

import android.app.Activity;
import android.os.Bundle;

import nornelio.benamati.it.Preferences;

public class NoConnessioneActivity extends Activity
{    
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
	    Preferences.getInstance(this).setCurrentTheme(this);
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.no_connessione);
	}
}
