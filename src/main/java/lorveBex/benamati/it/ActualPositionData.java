/*
 * Keeps one lazily created, shared current position with a metric or imperial preference; its
 * helpers measure distance and bearing from a given point to that position, format distances and
 * convert the position to a map GeoPoint.
 */
package lorveBex.benamati.it;

import android.location.Location;

import com.google.android.maps.GeoPoint;

import java.text.DecimalFormat;

public class ActualPositionData {
	public double latitudine;
	public double longitudine;
	public double altitudine;
	public double accuratezza;
	public long timestamp;
	public boolean usaSistemaInternazionale;
	public boolean isStatic;
	
	private static ActualPositionData instance = null;
	
	private ActualPositionData() {
		latitudine = 0;
		longitudine = 0;
		altitudine = 0;
		accuratezza = -1;
		timestamp = -1;
		usaSistemaInternazionale = true;
		isStatic=true;
	}
	
	public static ActualPositionData getInstance() {
        if (instance == null) {
        	instance = new ActualPositionData();
        }
        return instance;
    }	
	
	public double getDistanceFrom(double lat, double lon)
	{
		float distance[]=new float[3];
		Location.distanceBetween(lat, lon, latitudine, longitudine, distance);
		return distance[0];
	}

	/**
	 * Index 1 of the distanceBetween result holds the initial bearing in degrees.
	 */
	public double getBearingTo(double lat, double lon)
	{
		float bearing[]=new float[3];
		Location.distanceBetween(lat, lon, latitudine, longitudine, bearing);
		return bearing[1];
	}
	
	/**
	 * Metric output shows whole metres under 2000 m and otherwise km to one decimal, so 2540 gives
	 * "2.5 Km". Imperial output first turns metres into yards and then yards into miles, and shows
	 * whole yards under one mile, so 1000 m gives "1093 yd".
	 */
	public String getDistanceAsString(double distance)
	{
		String ret;
		DecimalFormat format = new DecimalFormat("#.#");

		if (usaSistemaInternazionale)
		{
			if (distance < 2000)
				ret = (int)distance + " m";
			else
				ret = format.format(distance/1000) + " Km";
		}
		else
		{
			distance /= 0.9144;
			double miglia = distance * 0.000568181818;
			if (miglia < 1)
				ret = (int)distance + " yd";
			else
				ret = format.format(miglia) + " Mi";
		}
		return ret;
	}	
	
	public GeoPoint getGeoPoint()
	{
		// GeoPoint takes microdegrees, so each coordinate is multiplied by one million and
		// truncated.
		return new GeoPoint((int)(latitudine*1e6),(int)(longitudine*1e6));	
	}
	
}
