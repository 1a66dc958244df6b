/*
 * Static helpers: random codes, parsing of coordinates from geo: URIs and free text into geoInfo,
 * rounding and distance formatting, package and version checks against stored preferences, reading
 * a private file, and listing the app's files directory. geoInfo uses Double.MAX_VALUE for an
 * unset coordinate and -1 for an unset accuracy, and the text parser relies on these markers to
 * judge validity.
 */
package nornelio.benamati.it;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UtilityFunctions {
	
	public static class geoInfo {
		public boolean isValid = false;
		public double lat = Double.MAX_VALUE, lon = Double.MAX_VALUE, alt = Double.MAX_VALUE, acc = -1.0;
	};
	
	/**
	 * Builds size characters, each drawn uniformly and independently from alphabet, so repeats are
	 * possible; a size of 0 or less gives "", and an empty alphabet makes nextInt throw
	 * IllegalArgumentException.
	 */
	public static String getCode(String alphabet, int size) {
		String code = "";
		Random rnd = new Random();
		int alphabet_size = alphabet.length();
		
		for ( int i=0; i<size; i++) {
			int index = rnd.nextInt(alphabet_size);
			code = code + alphabet.substring(index, index+1);
		}
		return code;
	}
		
	/**
	 * Restituisce le informazioni decodificate dall link geo
	 * @param data Uri geo contenente le informazioni
	 * @return Classe contenente le informazioni decodificate
	 */
	static public geoInfo geoUriDecode(Uri data) {
		geoInfo geo = new geoInfo();
		String geocode = null;
		
		if(data != null) {
			// Splits "45.1,9.2,120;u=35" into the coordinate part and "u=35", then splits the
			// first part into 45.1, 9.2 and 120, so lat, lon, alt and acc become 45.1, 9.2, 120
			// and 35.
			String[] parts = data.getEncodedSchemeSpecificPart().split("\\s*;\\s*");
			if(parts.length > 0) {
				geocode = parts[0];
				String[] coords = geocode.split("\\s*,\\s*");
				int n = coords.length; 
				try {
					if(n >= 2) {
						geo.lat = Double.valueOf(coords[0]);				
						geo.lon = Double.valueOf(coords[1]);
						try {				
							// Unlike the unset markers, a missing altitude or accuracy becomes 0
							// here, and the result is still valid.
							geo.alt = (coords.length == 3 ? Double.valueOf(coords[2]) : 0);
						} catch (Exception e) {
							e.printStackTrace();
						} 
						try {
							geo.acc = (parts.length == 2 ? Double.valueOf(parts[1].replace("u=", "")) : 0);
						} catch (Exception e) {
							e.printStackTrace();
						} 
						geo.isValid = true;
					}
				} catch (Exception e) { e.printStackTrace(); }
			}
		}
		return geo;
	}
	
	static public geoInfo geoTextBufferDecode(String data) {
		// Returns null for null input or when a number fails to parse. Otherwise it tries, in
		// order, an embedded geo: URI, then LAT=/LON=/ACC=/ALT= pairs, then lat:/long: values with
		// hemisphere letters.
		geoInfo geo = null;		
		
		if(data != null) {
			try {
				Pattern pat = Pattern.compile("(geo:\\S*)");
				Matcher mat = pat.matcher(data);			
				
				if(mat.find()) {
					geo = geoUriDecode(Uri.parse(mat.group(1)));
				} else {
					geo = new geoInfo();
					
					pat = Pattern.compile("LAT\\s*=\\s*(\\S*)\\s*");
					mat = pat.matcher(data);
					if(mat.find())
						geo.lat = Double.valueOf(mat.group(1));
				
					pat = Pattern.compile("LON\\s*=\\s*(\\S*)\\s*");
					mat = pat.matcher(data);
					if(mat.find())
						geo.lon = Double.valueOf(mat.group(1));
				
					pat = Pattern.compile("ACC\\s*=\\s*(\\S*)\\s*");
					mat = pat.matcher(data);
					if(mat.find())
						geo.acc = Double.valueOf(mat.group(1));
					
					pat = Pattern.compile("ALT\\s*=\\s*(\\S*)\\s*");
					mat = pat.matcher(data);
					if(mat.find())
						geo.alt = Double.valueOf(mat.group(1));				
					
					// The key-value form counts as valid only when both LAT and LON were found.
					geo.isValid = geo.lat != Double.MAX_VALUE && geo.lon != Double.MAX_VALUE ? true : false;
					
					if(!geo.isValid) {
						geo.lat = Double.MAX_VALUE;
						geo.lon = Double.MAX_VALUE;
						geo.alt = Double.MAX_VALUE;
						geo.acc = -1.0;
						
						// Leading zeros are skipped and S makes the value negative, so "lat:
						// 045.5S" gives -45.5; for longitude O counts as west, so "long: 009.2O"
						// gives -9.2.
						pat = Pattern.compile("lat\\s*:\\s*0*([0-9\\.]*)([NS])\\s*");
						mat = pat.matcher(data);
						if(mat.find())
							if(mat.group(2).contains("N"))
								geo.lat = Double.valueOf(mat.group(1));
							else
								geo.lat = -Double.valueOf(mat.group(1));
					
						pat = Pattern.compile("long\\s*:\\s*0*([0-9\\.]*)([EO])\\s*");
						mat = pat.matcher(data);
						if(mat.find())
							if(mat.group(2).contains("E"))
								geo.lon = Double.valueOf(mat.group(1));
							else
								geo.lon = -Double.valueOf(mat.group(1));
					
						geo.isValid = geo.lat == Double.MAX_VALUE || geo.lon == Double.MAX_VALUE ? false : true;
					}
				}						
			} catch (Exception e) {
				e.printStackTrace();
				geo = null;
			}
		}
		
		return geo;
	}
	
	/**
	 * Arrotonda numeri con decimali
	 * @param d Numero in input
	 * @param n Numero di decimali
	 * @return Numero arrotondato
	 */
	public static double formatDouble(double d, int n) {
		// With d = 3.14159 and n = 2, 314.159 rounds to 314, giving 3.14; halves round up, as
		// Math.round does.
		double div = Math.pow(10.0, n);
		double val = d;
		val = val * div;
		val = Math.round(val);
		return val / div;
	}
	
	public static boolean isAppInstalled(Context ctx, String packageURI) {
		PackageManager pm = ctx.getApplicationContext().getPackageManager();

		try {
		    pm.getPackageInfo(packageURI, PackageManager.GET_ACTIVITIES);
		    return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	public static int getVersion(Activity act) {
		int version=0;
		try {
			version = act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {}
		return version;
	}
	
	public static boolean isApplicationUpdate(Activity act) {
		int version = UtilityFunctions.getVersion(act);
		int version_old = Preferences.getInstance(act).getInt("ActivityVersionNumber");
		// A downgrade counts as much as an upgrade; only equal numbers give false.
		return (version != version_old);
	}
	
	public static void updateStoredVersion(Activity act) {
		int version = UtilityFunctions.getVersion(act);
		// Once this is called, isApplicationUpdate gives false until the version code changes
		// again.
		Preferences.getInstance(act).setInt("ActivityVersionNumber", version);		
	}
	
	public static String readFileAsString(Context context, String filename) {
		String stringa = null;
		FileInputStream fis = null;
		try {
			byte[] buffer = new byte[1024];
			fis = context.openFileInput(filename);
			// The bytes are decoded once, at the end, so that a character split between two reads
			// stays whole.
			ByteArrayOutputStream fileContent = new ByteArrayOutputStream();
			int read;
			while ( (read = fis.read(buffer)) != -1) {
			    fileContent.write(buffer, 0, read);
			}
			// Decoded with the platform default charset; any failure to open or read returns null.
			stringa = fileContent.toString();
		} catch (Exception e) {
			stringa = null;
		} finally {
			try { if (fis != null) fis.close(); } catch (IOException e) { }
		}
		return stringa;
	}
	
	public static boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );
        return manager.isProviderEnabled( LocationManager.GPS_PROVIDER );
	}
	
	public static String getDistanceAsString(double distance) {

		// arrotondo ai 10 metri
		distance = 10*Math.round(distance/10);
		
		return ((distance<1000)?
				((int)distance + " m"): // metri
					formatDouble(distance / 1000.0, 1) + " Km"); // chilometri
	}
	
	static void listRoot(Context context) {
		String path = context.getApplicationInfo().dataDir + "/files";
		
		File root = new File(path);
		File[] files = root.listFiles();
		
		// listFiles gives null when the directory does not exist, and then nothing is logged.
		if(files != null)
			for(File file : files)
				Log.d("devlog", file.getAbsolutePath());
	}	
	
}
