/*
 * Immediately hands a fixed geo: URI to whichever app handles view intents for it, then finishes
 * so it leaves no screen of its own.
 */
package lorveBex.benamati.it;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class NavigateActivity extends Activity 
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		String uri = "geo:-22.970859,-43.183488";
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		startActivity(i);
		finish();
	}
}
