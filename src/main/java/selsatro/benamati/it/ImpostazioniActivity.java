/*
 * Settings screen that ties two radio groups, measurement units and theme, to stored preferences.
 * onResume checks the radios from the stored values while freezeRadios is raised, so the listeners
 * ignore those checks made by code and only user choices are written back. Choosing a unit updates
 * the preference and the shared ActualPositionData. Choosing a theme stores it and restarts the
 * activity so the new theme is applied. Back opens MainActivity with skipNews before closing this
 * screen.
 */
package selsatro.benamati.it;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TextView;

import lorveBex.benamati.it.ActualPositionData;

import nornelio.benamati.it.Preferences;
import nornelio.benamati.it.UtilityFunctions;

//-------------------------------------------------------------------------------------------------------------------------------------
// Classe che si occupa di gestire le impostazioni dell'applicazione 
//-------------------------------------------------------------------------------------------------------------------------------------
public class ImpostazioniActivity extends Activity {
	/**
	 * Raised only inside onResume; without it the checks made there would be treated as user
	 * choices, and a theme check would finish and restart the activity.
	 */
	boolean freezeRadios = false; // Permette di sospendere i management date le reimpostazioni
	@Override
    public void onCreate(Bundle savedInstanceState) {
		Preferences.getInstance(this).setCurrentTheme(this);
		super.onCreate(savedInstanceState);
        setContentView(R.layout.impostazioni);
        
        // Aggiunge il campo version info
        ((TextView)findViewById(R.id.textVersionCode)).setText("Version code "+UtilityFunctions.getVersion(this));

        // Ascoltatore per i cambiamenti del sistema di misura
        
        RadioGroup unita = (RadioGroup)findViewById(R.id.radioUnitaMisura);
        unita.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
            	if (!freezeRadios)	{
	            	// Any other id, in practice sistema_imperiale, stores false.
	            	if (checkedId == R.id.sistema_internazionale)
	            		Preferences.getInstance(ImpostazioniActivity.this).setBoolean("usaSistemaInternazionale", true);
	            	else
	            		Preferences.getInstance(ImpostazioniActivity.this).setBoolean("usaSistemaInternazionale", false);
	            	// The stored value is read back into the shared ActualPositionData, so other
	            	// screens pick up the new unit without a restart.
	            	ActualPositionData.getInstance().usaSistemaInternazionale = Preferences.getInstance(ImpostazioniActivity.this).getBoolean("usaSistemaInternazionale");
            	}
            }
        });
        
        // Ascoltatore per i cambiamenti dei temi
        // Dopo il cambio riavvia l'activity per applicare il nuovo tema
        
        RadioGroup temi = (RadioGroup)findViewById(R.id.radioTemi);
        temi.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
            	if (!freezeRadios) {
					// An id matching none of the three cases changes no theme, but the activity is
					// still restarted below.
					switch (checkedId) {
					case R.id.temaOriginale: {
						Preferences.getInstance(ImpostazioniActivity.this).changeCurrentTheme(R.style.Theme_Original);
						break;
					}
					case R.id.temaMilitare: {
						Preferences.getInstance(ImpostazioniActivity.this).changeCurrentTheme(R.style.Theme_Original_Militar);
						break;
					}
					case R.id.temaDeserto: {
						Preferences.getInstance(ImpostazioniActivity.this).changeCurrentTheme(R.style.Theme_Original_Desert);
						break;
					}
					}
            		// The activity finishes and relaunches itself so that the chosen theme is
            		// applied by the new instance's onCreate; that instance's onResume then checks
            		// the matching radio under freezeRadios.
            		finish();
            		startActivity(new Intent(ImpostazioniActivity.this, ImpostazioniActivity.this.getClass()));
            	}
           }
        });
    }

    protected void onResume() {
    	super.onResume();
    	freezeRadios = true;
		RadioGroup unita = (RadioGroup)findViewById(R.id.radioUnitaMisura);
        // A missing key counts as the international system, so a fresh install defaults to it.
        if (!Preferences.getInstance(this).contains("usaSistemaInternazionale") || Preferences.getInstance(this).getBoolean("usaSistemaInternazionale"))
        	unita.check(R.id.sistema_internazionale);
        else
        	unita.check(R.id.sistema_imperiale);
		 
        RadioGroup temi = (RadioGroup)findViewById(R.id.radioTemi);
        int theme = Preferences.getInstance(this).getInt("CurrentTheme"); 
        // A stored theme matching none of the three styles leaves the group's check as it is.
        switch (theme) {
			case R.style.Theme_Original: { temi.check(R.id.temaOriginale); break; }
			case R.style.Theme_Original_Militar: { temi.check(R.id.temaMilitare); break; }
			case R.style.Theme_Original_Desert: { temi.check(R.id.temaDeserto); break; }
        }
        // Cleared only after both groups are set, so neither listener reacts to onResume.
        freezeRadios = false;
    }
    
    /**
     * A new MainActivity is started first, then super.onBackPressed finishes this screen.
     */
    public void onBackPressed() {
		// Torna alla MainActivity
  	   	Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("skipNews", true); // Evita di rivisualizzare messaggi già visualizzati
		startActivity(intent);
		super.onBackPressed();
    }
}
