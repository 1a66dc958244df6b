/*
 * Main menu. It applies the saved theme, restores the chosen unit system into the shared
 * ActualPositionData, shows the news popup unless the launching intent carries skipNews, and wires
 * each menu button to open its screen. The unit is copied only when it has been stored, so the
 * singleton's own default stays otherwise.
 */
package selsatro.benamati.it;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import lorveBex.benamati.it.ActualPositionData;

import nornelio.benamati.it.NewsPopup;
import nornelio.benamati.it.Preferences;

//-------------------------------------------------------------------------------------------------------------------------------------
// Menu principale: apre i menu dell'applicazione e mostra le notizie
//-------------------------------------------------------------------------------------------------------------------------------------
public class MainActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
		Preferences.getInstance(this).setCurrentTheme(this);
		super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // The unit chosen in the settings holds after a restart; with none stored yet the
        // international system stays.
        if (Preferences.getInstance(this).contains("usaSistemaInternazionale"))
        	ActualPositionData.getInstance().usaSistemaInternazionale = Preferences.getInstance(this).getBoolean("usaSistemaInternazionale");

        // ImpostazioniActivity sets skipNews, so news already shown are not shown again
        if (!getIntent().getBooleanExtra("skipNews", false))
        	NewsPopup.get(this);

        // Each button only starts its screen, so MainActivity stays below it on the back stack.
        openOnClick(R.id.buttonPosizione, PositionMenuActivity.class);
        openOnClick(R.id.buttonTrova, FindTabActivity.class);
        openOnClick(R.id.buttonGpsStatus, GpsReadingsActivity.class);
        openOnClick(R.id.buttonImpostazioni, ImpostazioniActivity.class);
        openOnClick(R.id.buttonExtra, ExtraActivity.class);
        openOnClick(R.id.buttonRegistrazione, RegistrazioneActivity.class);
    }

    /**
     * screen is final so the anonymous listener can capture it, and a fresh Intent is built on
     * every click.
     */
    void openOnClick(int buttonId, final Class<?> screen) {
        ((Button)findViewById(buttonId)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // MainActivity.this is needed because inside the listener, this is the listener
                // itself.
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }
}
