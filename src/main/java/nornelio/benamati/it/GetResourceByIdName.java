/*
 * Turns a string resource's name into its id within the context's own package, then returns that
 * string's text.
 */
package nornelio.benamati.it;

import android.content.Context;

/**
 * Reads the application's resources by name, so that this library needs no ids of the app.
 */
public class GetResourceByIdName {

	public static String getString(Context context, String name) {
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		return context.getString(id);
	}
}
