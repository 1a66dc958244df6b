/*
 * Screen with a single button that opens the Maps app with directions to the coordinates passed in
 * the launching Intent. Double.MAX_VALUE marks a missing coordinate; if either one is missing, the
 * generic destination is used. onResume enables the button only when the Maps app is installed and
 * ActualPositionData is in static mode, and otherwise disables it and shows text that explains
 * why.
 */
package selsatro.benamati.it;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import lorveBex.benamati.it.ActualPositionData;

import nornelio.benamati.it.Preferences;
import nornelio.benamati.it.UtilityFunctions;

//-------------------------------------------------------------------------------------------------------------------------------------
// Classe che si occupa di gestire la vista che permette di ricercare il punto inserito con GoogleMap
//-------------------------------------------------------------------------------------------------------------------------------------
public class IndirizzoGoogleMapActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
		Preferences.getInstance(this).setCurrentTheme(this);
		super.onCreate(savedInstanceState);
        setContentView(R.layout.indirizzo_google_maps);
        ((Button)findViewById(R.id.buttonGoogleMap)).setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
	    	    String uri = "http://maps.google.com/maps?saddr=&daddr=<>"; // URI generica, usata solo in caso di problemi.
	    	    
	    	    // Recupero i dati passati dall'activity chiamante
	    	    double lat = getIntent().getDoubleExtra("Latitudine", Double.MAX_VALUE);
	    	    double lon = getIntent().getDoubleExtra("Longitudine", Double.MAX_VALUE);

	    	    // Se ho entrambe le coordinate, altrimenti usa la generica non localizzata
	    	    if ((lat != Double.MAX_VALUE) && (lon != Double.MAX_VALUE)) 
	    	    	uri = "http://maps.google.com/maps?saddr=&daddr=" + lat + "," + lon;

	    	    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
	    	    // The component is named explicitly, so the Maps app handles the view instead of
	    	    // another app or a chooser.
	    	    intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
	    	    startActivity(intent);
            }
       	});
    }

    protected void onResume() {
    	super.onResume();
    	
    	// Pulsante disponibile solo se non sono in modalità Dinamica
    	if (UtilityFunctions.isAppInstalled(this, "com.google.android.apps.maps")) {
    		// isStatic is set to true by FindTabActivity.onResume; in any other mode the button
    		// stays disabled and the dynamic-mode text is shown.
    		if (ActualPositionData.getInstance().isStatic) {
    			((Button)findViewById(R.id.buttonGoogleMap)).setEnabled(true);
    			((TextView)findViewById(R.id.textInfo)).setText(getResources().getString(R.string.googleMapDisclamer));
    		}
    		else {
    			((Button)findViewById(R.id.buttonGoogleMap)).setEnabled(false);
    			((TextView)findViewById(R.id.textInfo)).setText(getResources().getString(R.string.googleMapDynamic));
    		}
    	}
    	else {
			((Button)findViewById(R.id.buttonGoogleMap)).setEnabled(false);
			((TextView)findViewById(R.id.textInfo)).setText(getResources().getString(R.string.googleMapNotAvailable));
    	}
    }
}
