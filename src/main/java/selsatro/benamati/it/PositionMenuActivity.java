/*
 * Serves as a menu of six position actions, each paired with a help button that opens a popup
 * text. Of the action buttons, only manual entry waits for a result: it opens ModificaActivity for
 * a blank new position and passes any returned data to FindStaticActivity.addSavedContent. The
 * send button is enabled on each resume only when a login is stored and a connection is present,
 * and its click checks the network again before choosing between the send screen and
 * NoConnessioneActivity.
 */
package selsatro.benamati.it;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import nornelio.benamati.it.ConnectionTools;
import nornelio.benamati.it.PopupActivity;
import nornelio.benamati.it.Preferences;

public class PositionMenuActivity extends Activity
{
	/**
	 * Request codes for onActivityResult; a REQUEST_POSITION result is turned into a new-position
	 * form before anything is saved.
	 */
	int REQUEST_POSITION = 0;
	int REQUEST_SAVE_POSITION = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	    // Applied before the layout is inflated, as in the other activities.
	    Preferences.getInstance(this).setCurrentTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.position_menu);
        
        ((Button)findViewById(R.id.buttonPosizioneSuMappa)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               Intent intent = new Intent(PositionMenuActivity.this, PositionOnMapActivity.class);
               startActivity(intent);
             }
           });
        
        ((Button)findViewById(R.id.buttonCondividiPosizione)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
           	 Intent intent = new Intent(PositionMenuActivity.this, ShareActivity.class);
             startActivity(intent);
             }
           });
        
           ((Button)findViewById(R.id.buttonSalvaPosizione)).setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
             	 Intent intent = new Intent(PositionMenuActivity.this, SalvaActivity.class);
                 startActivity(intent);
               }
             });

           ((Button)findViewById(R.id.buttonInviaPosizione)).setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
            	 
           		// Checked again at click time, since the connection can drop after onResume
           		// enabled the button.
           		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
           		if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting())
           			startActivity(new Intent(PositionMenuActivity.this, InviaPosizioneActivity.class));
           		else
           			startActivity(new Intent(PositionMenuActivity.this, NoConnessioneActivity.class));
               }
            });
           ((Button)findViewById(R.id.buttonInserisciManualmente)).setOnClickListener(new View.OnClickListener() {
        	   public void onClick(View v) {
        		   // indice -1 and isSaved false open the form as a new item with its delete
        		   // button disabled.
        		   Intent in = new Intent(PositionMenuActivity.this, ModificaActivity.class);
      		    in.putExtra("indice", -1);
      		    in.putExtra("isSaved", false);
      		    in.putExtra("Titolo", "");
      		    in.putExtra("Extra", "");
      		    in.putExtra("Latitudine", "");
      		    in.putExtra("Longitudine", "");
      		    
      		    // The result comes back to onActivityResult under REQUEST_SAVE_POSITION.
      		    startActivityForResult(in, REQUEST_SAVE_POSITION);
               }
             });

           ((Button)findViewById(R.id.buttonGestisciPosizioni)).setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
                 Intent intent = new Intent(PositionMenuActivity.this, FindStaticActivity.class);
                 startActivity(intent);
               }
             });
           ((Button)findViewById(R.id.helpPosizioneSuMappa)).setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
            	  PopupActivity.show(PositionMenuActivity.this, getResources().getString(R.string.helpPosizioneSuMappa));
               }
             });
           ((Button)findViewById(R.id.helpCondividiPosizione)).setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
            	  PopupActivity.show(PositionMenuActivity.this, getResources().getString(R.string.helpCondividiPosizione));
               }
             });
           ((Button)findViewById(R.id.helpSalvaPosizione)).setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
            	  PopupActivity.show(PositionMenuActivity.this, getResources().getString(R.string.helpSalvaPosizione));
               }
             });
           ((Button)findViewById(R.id.helpInviaLive)).setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
            	   // A non-empty stored login counts as registered.
            	   boolean is_registered = false;
            	   if (!"".equals(Preferences.getInstance(PositionMenuActivity.this).getString("login")))
            		   is_registered = true;
            	   String msg = getResources().getString(R.string.helpInviaLive);
            	   // Registration outranks connectivity: with no login only the registration note
            	   // is added, even when offline; the connection note appears only for a
            	   // registered user who is offline.
            	   if (!is_registered)
            		   msg += "<br><br>" + getResources().getString(R.string.helpDeviEssereRegistrato);
            	   else if (!ConnectionTools.isConnected(PositionMenuActivity.this))
            		   msg += "<br><br>" + getResources().getString(R.string.helpDeviEssereConnesso);
            	  PopupActivity.show(PositionMenuActivity.this, msg);
               }
             });
           ((Button)findViewById(R.id.helpInserisciManualmente)).setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
            	  PopupActivity.show(PositionMenuActivity.this, getResources().getString(R.string.helpInserisciManualmente));
               }
             });
           ((Button)findViewById(R.id.helpGestisciPosizioni)).setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
            	  PopupActivity.show(PositionMenuActivity.this, getResources().getString(R.string.helpGestisciPosizioni));
                }
              });
	 }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// The picked point's latitude, longitude and accuracy are copied into a new-position form,
		// chaining a second request whose result lands in the branch below; missing coordinates
		// arrive as 0.0 and show as blank fields.
		if(requestCode == REQUEST_POSITION && data != null)
		{
  		    Intent in = ModificaActivity.newPosition(this, data.getDoubleExtra("latitude", 0.0), data.getDoubleExtra("longitude", 0.0));
		    in.putExtra("Accuratezza", data.getDoubleExtra("accuratezza", -1.0));

	        startActivityForResult(in, REQUEST_SAVE_POSITION);
		}
		else if(requestCode == REQUEST_SAVE_POSITION && data != null)
		{
    		// Annulla and the back key return null data and skip this; the form opened from here
    		// has delete disabled, so any data arriving here is a save result.
    		FindStaticActivity.addSavedContent(this, data);
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
    	   boolean isAvailable = true;
    	   // Both conditions are evaluated again on every resume, so logging in or reconnecting
    	   // elsewhere enables the button on return.
    	   if ("".equals(Preferences.getInstance(this).getString("login")) || !ConnectionTools.isConnected(this))
    		   isAvailable = false;
    	   ((Button)findViewById(R.id.buttonInviaPosizione)).setEnabled(isAvailable);
  
	}

}
