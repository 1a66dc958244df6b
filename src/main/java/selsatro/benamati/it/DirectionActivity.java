/*
 * Builds the tabbed screen: an arrow tab, a map tab, an optional Google Maps tab and a GPS
 * readings tab. Each tab hosts its own activity through an Intent, and the screen opens on the
 * arrow tab.
 */
package selsatro.benamati.it;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TabHost;

import lorveBex.benamati.it.ActualPositionData;
import lorveBex.benamati.it.PositionOnMapActivity;

import nornelio.benamati.it.ConnectionTools;
import nornelio.benamati.it.Preferences;
import nornelio.benamati.it.UtilityFunctions;

public class DirectionActivity extends TabActivity
{
	boolean firstRun=true;

	@Override
    public void onCreate(Bundle savedInstanceState) {

	    // Theme first, so the tab layout is inflated with it.
	    Preferences.getInstance(this).setCurrentTheme(this);
	    super.onCreate(savedInstanceState);
	    
		setContentView(R.layout.direction);

	  getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	  
	  Resources res = getResources(); // Resource object to get Drawables
      TabHost tabHost = getTabHost();  // The activity TabHost
      TabHost.TabSpec spec;  // Resusable TabSpec for each tab
      Intent intent;  // Reusable Intent for each tab

      // Create an Intent to launch an Activity for the tab (to be reused)
      intent = new Intent().setClass(this, BearingArrowActivity.class);

      // Initialize a TabSpec for each tab and add it to the TabHost
      spec = tabHost.newTabSpec("freccia").setIndicator(getResources().getString(R.string.direzione),
                        res.getDrawable(R.drawable.freccia_icon))
                    .setContent(intent);
      tabHost.addTab(spec);
      
      // Do the same for the other tabs
      intent = new Intent().setClass(this, PositionOnMapActivity.class);
      spec = tabHost.newTabSpec("mappa").setIndicator(getResources().getString(R.string.mappa),
                        res.getDrawable(R.drawable.bandierina))
                    .setContent(intent);
      tabHost.addTab(spec);

      Intent intent_web;
      // The Google Maps tab is added only when that package is installed. It hosts
      // IndirizzoGoogleMapActivity when connected and NoConnessioneActivity otherwise, so the
      // index of the GPS tab depends on this check.
      if(UtilityFunctions.isAppInstalled(this,"com.google.android.apps.maps"))
      {
    	  if(ConnectionTools.isConnected(this))
             intent_web = new Intent(this, IndirizzoGoogleMapActivity.class);
    	  else
              intent_web = new Intent(this, NoConnessioneActivity.class);

    	  // The target coordinates are read once, when the tab is built, and passed as extras.
    	  intent_web.putExtra("Latitudine", ActualPositionData.getInstance().latitudine);
          intent_web.putExtra("Longitudine", ActualPositionData.getInstance().longitudine);
    	  
          spec = tabHost.newTabSpec("googlemap").setIndicator(getResources().getString(R.string.googleMap),
                  res.getDrawable(R.drawable.googlemaps))
              .setContent(intent_web);
          tabHost.addTab(spec);
      }
      
      intent = new Intent().setClass(this, GpsReadingsActivity.class);
      spec = tabHost.newTabSpec("gps").setIndicator(getResources().getString(R.string.gps),
                res.getDrawable(R.drawable.gps_icon))
            .setContent(intent);
      tabHost.addTab(spec);

      // Index 0 is the arrow tab, added first.
      tabHost.setCurrentTab(0);
	}
}
