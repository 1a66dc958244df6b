/*
 * Wraps one private SharedPreferences store behind a single lazily made instance, with typed
 * getters that fall back to defaults and setters that write at once. getInstance must be called
 * before any accessor, since it is the step that attaches the store. The theme helpers keep the
 * chosen style id under the key CurrentTheme.
 */
package nornelio.benamati.it;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The application's settings, kept in one SharedPreferences file. A key never stored reads 0,
 * false or "".
 */
public class Preferences {

	private static final String PREFERENCES_NAME = "Preferences";
	private static Preferences instance = null;
	private SharedPreferences preferences;

	private Preferences() { }

	/**
	 * The store is taken again from the given context on every call, so it always belongs to the
	 * running application.
	 */
	public static Preferences getInstance(Context context) {
		if (instance == null)
			instance = new Preferences();
		// Reassigned on every call, so the store comes from whichever context asked last, and an
		// instance held elsewhere uses that store too.
		instance.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		return instance;
	}

	public boolean contains(String key) {
		return preferences.contains(key);
	}

	public int getInt(String key) {
		return preferences.getInt(key, 0);
	}

	public void setInt(String key, int value) {
		// Each setter opens its own editor and commits synchronously, so a read right after the
		// call already sees the new value.
		preferences.edit().putInt(key, value).commit();
	}

	public boolean getBoolean(String key) {
		return preferences.getBoolean(key, false);
	}

	public void setBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	public String getString(String key) {
		return preferences.getString(key, "");
	}

	public void setString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	/**
	 * Applies the stored theme, a style resource id. It must run before super.onCreate so that the
	 * views are inflated with it. With no stored theme the manifest's one stays.
	 */
	public void setCurrentTheme(Activity activity) {
		// A key never stored reads 0, and no resource id is 0, so 0 here means no theme was
		// chosen.
		int theme = getInt("CurrentTheme");
		if (theme != 0)
			activity.setTheme(theme);
	}

	public void changeCurrentTheme(int theme) {
		// Only stores the id; setCurrentTheme applies it when a screen calls that method in its
		// onCreate.
		setInt("CurrentTheme", theme);
	}
}
