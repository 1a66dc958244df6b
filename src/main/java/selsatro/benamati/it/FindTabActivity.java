package selsatro.benamati.it;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import lorveBex.benamati.it.ActualPositionData;

import nornelio.benamati.it.ConnectionTools;
import nornelio.benamati.it.Preferences;
import nornelio.benamati.it.UtilityFunctions;

//-------------------------------------------------------------------------------------------------------------------------------------
// Classe che si occupa di gestire le operazioni richieste all'utente nella tab relativa alla ricerca di posizioni.
//-------------------------------------------------------------------------------------------------------------------------------------
public class FindTabActivity extends TabActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate to affect this activity's views.
		Preferences.getInstance(this).setCurrentTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.direction);

		TabHost tabHost = getTabHost();
		TabHost.TabSpec spec; // Reusable TabSpec 

		// Crea l'intent per la prima tab (statica)
		Intent intent  = new Intent().setClass(this, FindStaticActivity.class);
		
		// The static tab is always the first one, index 0.
		spec = tabHost.newTabSpec("statico").setIndicator(getResources().getString(R.string.puntoFisso), null).setContent(intent);
		tabHost.addTab(spec);
		    
		// Crea l'intent per la seconda tab (attiva o disconnessa)
		// Va creato il percorso in base alla presenza o meno della connessione.
		if (ConnectionTools.isConnected(this))
			intent  = new Intent(this, FindLiveActivity.class);
		else
			intent  = new Intent(this, NoConnessioneActivity.class);
			   
		spec = tabHost.newTabSpec("dinamico").setIndicator(getResources().getString(R.string.inMovimento), null).setContent(intent);
		tabHost.addTab(spec);

		// Crea l'intent per la terza tab (Google Map se disponibile, oppure messaggio di errore)
		// (il test dinamico sull'avvio di IndirizzoGoogleMapActivity lo fa lei stessa)				
    	if (UtilityFunctions.isAppInstalled(this, "com.google.android.apps.maps"))
    		{
    			if (ConnectionTools.isConnected(this))
    				intent  = new Intent(this, IndirizzoGoogleMapActivity.class);
    			else
    				intent  = new Intent(this, NoConnessioneActivity.class);
				spec = tabHost.newTabSpec("googlemap").setIndicator(getResources().getString(R.string.googleMap), null).setContent(intent);
	    		tabHost.addTab(spec);
	    	}
		
		// The activity always opens on the static tab.
		tabHost.setCurrentTab(0);
    }

    /*******************************************************************
     * Riporta la posizione attuale in modalità statica
     *******************************************************************/
    protected void onResume() {
	    super.onResume();
	    // Every return to this screen resets the shared state to static.
	    // IndirizzoGoogleMapActivity reads this flag to enable its button.
	    ActualPositionData.getInstance().isStatic = true;
	  }
}
