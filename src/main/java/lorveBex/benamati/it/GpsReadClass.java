/*
 * Listens to the enabled location providers and to GPS status events. It keeps the last 30 fixes
 * in a sliding window along with the latest satellite list. resume clears the window and registers
 * both listeners, and pause removes them. The window feeds three selectors: the most accurate fix
 * overall, the most accurate fix within a recent time span, and an average over fixes at least as
 * accurate as the median. The average also refills bestLocationList for plotting.
 */
package lorveBex.benamati.it;

import android.content.Context;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GpsReadClass implements LocationListener {

	public LocationManager locationManager;
	public Location previousLocation=null;
	public Location lastLocation = null;
	/**
	 * Device clock time, taken from System.currentTimeMillis, at which lastLocation arrived; it is
	 * -1 before any fix.
	 */
	public long lastFixTime;
    /**
     * Replaced on each satellite status event; null until the first such event.
     */
    public Iterable<GpsSatellite> available_sats;

	public List<Location> locationList = new ArrayList<Location>();
	public List<Location> bestLocationList = new ArrayList<Location>();
	
	private int updateTime = 0;
	private float updateDistance = 0;
	
	/**
	 * Capacity of locationList; onLocationChanged drops the oldest fix once this size is reached.
	 */
	private int maxListSize = 30;
	
	private Context context;
	boolean alreadyCalled;
	
	public GpsReadClass(Context cont, int update_time, float update_distance) {
		this.context = cont;
		this.locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		lastFixTime = -1;
		
		updateTime = update_time;
		updateDistance = update_distance;
		
		locationList.clear();
	}
	

	public void clearData()
	{
		locationList.clear();
		bestLocationList.clear();
	}

	/**
	 * Returns the fix with the smallest accuracy radius among those no older than time_milli, or
	 * null when none qualify. Ages are measured on the fixes' own clock. The current time there is
	 * estimated as device now plus the gap between the last fix's timestamp and its device arrival
	 * time: fix time 5000, arrival 4000 and device now 4500 give 5500. The scan runs newest first
	 * and stops at the first fix that is too old.
	 */
	public Location getBestFix2(int time_milli) {
		Location ret = null; // location with minimal accuracy among the ones available in time_milli interval
		float best_accuracy = Float.MAX_VALUE;

		if (locationList.size() != 0 && lastLocation != null)
		{
	    	long now_device = System.currentTimeMillis();
	    	long now_atomic = now_device + (lastLocation.getTime() - lastFixTime);
	    	for (int i = locationList.size()-1; i>=0; i--)
	    	{
	    		Location loc = locationList.get(i);
	    		if (now_atomic - loc.getTime() > time_milli)
	    			break;
	    		if (loc.getAccuracy() < best_accuracy)
	    		{
	    			ret = loc;
	    			best_accuracy = loc.getAccuracy();
	    		}
	    	}
	    }
	    return ret;
	}
	
	/**
	 * Finds the smallest accuracy and takes the newest fix that has it. It then empties
	 * locationList, so a second call returns null until new fixes arrive.
	 */
	public Location getBestFix() {
		Location ret = null; // location with minimal accuracy in locationList
				
		if (locationList.size() != 0) {
			
				List<Float> accuratezze = new ArrayList<Float>();

				accuratezze.clear();
				for (int i = 0; i < locationList.size(); i++) 
				{
					accuratezze.add(locationList.get(i).getAccuracy());
				}
				double min = Collections.min(accuratezze);
				for (int i = locationList.size()-1; i >=0; i--)
				{
					if (locationList.get(i).getAccuracy() == min)
					{
						ret = locationList.get(i);
						locationList.clear();
						break;
					}
				}
		}
	    return ret;
	}

	public class BestPosition // result of getBestAverageFix
	{
		public double latitude, longitude, altitude; // average location over the readings with accuracy not worse than the median
		public double latitudeError, longitudeError, altitudeError; // twice the RMS deviation of each component
		public double bestAccuracy; // median accuracy
		public int bestCount; // how many location data have been used
	}
	
	/**
	 * With no fixes it returns zeros, bestAccuracy Float.MAX_VALUE and bestCount 0. Otherwise the
	 * median is the element at size/2 of the sorted accuracies, which is the upper one for even
	 * counts: [3, 5, 8, 10] gives 8. Fixes at or below the median are copied into bestLocationList
	 * and averaged component by component. Each error is twice the root-mean-square deviation from
	 * that mean, in degrees for latitude and longitude.
	 */
	public BestPosition getBestAverageFix() {
		BestPosition ret = new BestPosition();

		ret.latitude = 0;
		ret.longitude = 0;
		ret.altitude = 0;
		ret.latitudeError = 0;
		ret.longitudeError = 0;
		ret.altitudeError = 0;
		ret.bestAccuracy = Float.MAX_VALUE;

		if (locationList.size() != 0) {
			
			List<Float> accuratezze = new ArrayList<Float>();

			//first pass to measure best accuracy - median
			accuratezze.clear();
			for (int i = 0; i < locationList.size(); i++) {
				// Only accuracies below Float.MAX_VALUE enter the median.
				if(locationList.get(i).getAccuracy()<ret.bestAccuracy){
					accuratezze.add(locationList.get(i).getAccuracy());
				}
			}
			Collections.sort(accuratezze);
			float quartile=accuratezze.get(accuratezze.size() / 2);
			ret.bestAccuracy = quartile;
			// second pass to get data to compute position average
			bestLocationList.clear();
			for (int i = 0; i < locationList.size(); i++) {
				if(locationList.get(i).getAccuracy()<=ret.bestAccuracy){
					bestLocationList.add(locationList.get(i));
				}
			}
			ret.bestCount = bestLocationList.size();

			if (bestLocationList.size() != 0)
			{
				for (int i = 0; i < bestLocationList.size(); i++) {
					ret.latitude += bestLocationList.get(i).getLatitude();
					ret.longitude += bestLocationList.get(i).getLongitude();
					ret.altitude += bestLocationList.get(i).getAltitude();
				}
				ret.latitude /= bestLocationList.size();
				ret.longitude /= bestLocationList.size();
				ret.altitude /= bestLocationList.size();

				for (int i = 0; i < bestLocationList.size(); i++) {
					ret.latitudeError += (ret.latitude - bestLocationList.get(i).getLatitude()) *
										 (ret.latitude - bestLocationList.get(i).getLatitude());
					ret.longitudeError += (ret.longitude - bestLocationList.get(i).getLongitude()) *
										  (ret.longitude - bestLocationList.get(i).getLongitude());
					ret.altitudeError += (ret.altitude - bestLocationList.get(i).getAltitude()) *
										 (ret.altitude - bestLocationList.get(i).getAltitude());
				}
				ret.latitudeError = 2 * Math.sqrt(ret.latitudeError / bestLocationList.size());
				ret.longitudeError = 2 * Math.sqrt(ret.longitudeError / bestLocationList.size());
				ret.altitudeError = 2 * Math.sqrt(ret.altitudeError / bestLocationList.size());
			}
		}
		return ret;
	}
			

	public void resume()
	{
		clearData();

		alreadyCalled = false;
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);

		// Every enabled provider that meets the coarse criteria is registered with this same
		// listener, so their fixes mix in one window; if none is found, a toast is shown.
		List<String> enabled_provider = locationManager.getProviders(criteria, true);
		
		for (int i = 0; i < enabled_provider.size(); i++)
		{
			locationManager.requestLocationUpdates(
				enabled_provider.get(i), updateTime, updateDistance, this);

			Log.d("LorveBex", "enabled_provider = " + enabled_provider.get(i));
		}

		if (enabled_provider.size() == 0)
		{
			Toast toast = Toast.makeText(
				context,context.getResources().getString(R.string.GPSnotenabled),Toast.LENGTH_LONG);
			
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}

		locationManager.addGpsStatusListener(gps_status_listener);
	}

	public void pause()
	{
		locationManager.removeUpdates(this);
	    locationManager.removeGpsStatusListener(gps_status_listener);
	}

	@Override
	public void onLocationChanged(Location location) {

		previousLocation=lastLocation;
		lastLocation = location;
	    lastFixTime = System.currentTimeMillis();
	    
	    // The oldest entry is dropped before adding, so the list never exceeds maxListSize.
	    if (locationList.size() >= maxListSize)
	    	locationList.remove(0);
	    
		locationList.add(location);
	}

	@Override
	public void onProviderDisabled(String provider) {
		// Warns only when neither the GPS nor the network provider is still enabled.
		if (!(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
			Toast.makeText(context,
				context.getResources().getString(R.string.GPSnotenabled),
				Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onProviderEnabled(String provider) {
		Toast.makeText(context, "GPS Enabled", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		switch (status) {
		case LocationProvider.OUT_OF_SERVICE:
			Toast.makeText(context, "Status Changed: GPS Out of Service",
					Toast.LENGTH_SHORT).show();
			break;
		case LocationProvider.TEMPORARILY_UNAVAILABLE:
			Toast.makeText(context,
					"Status Changed: GPS Temporarily Unavailable",
					Toast.LENGTH_SHORT).show();
			break;
		case LocationProvider.AVAILABLE:
			Toast.makeText(context, "Status Changed: GPS Available",
					Toast.LENGTH_SHORT).show();
			break;
		}
	}

	public double getCompass() {
		return Double.MAX_VALUE;
	}

	GpsStatus.Listener gps_status_listener = new GpsStatus.Listener() {
	    @Override
	    public void onGpsStatusChanged(int event) {
    		switch (event) {
				case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
    				// Passing null makes the manager create a new GpsStatus, so each event yields
    				// a fresh satellite iterable.
    				GpsStatus status = locationManager.getGpsStatus(null); 
    				available_sats = status.getSatellites();
				    break;
			}
	    }
	};

}
