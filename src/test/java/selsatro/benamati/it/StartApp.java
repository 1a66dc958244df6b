/*
 * Boots the app for a manual look, with the server running until finally stops it. The launcher
 * activity goes through setup, its shown texts are printed and its window is drawn into a PNG
 * under native graphics. Then the main looper is pumped for up to five seconds to catch the next
 * screen that opens.
 */
package selsatro.benamati.it;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import server.StubServer;

/**
 * Starts the app as a phone's launcher does, with the stand-in server running: prints the texts
 * of the first screen and saves it as target/start.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start(80, StubServer.loadSettings(StubServer.SETTINGS));
		try {
			Context context = RuntimeEnvironment.getApplication();
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			// The class comes from the manifest's launcher entry, and asSubclass throws
			// ClassCastException if it is not an Activity.
			Activity screen = Robolectric.buildActivity(
					Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
			View decor = screen.getWindow().getDecorView();
			System.out.println("Started " + screen.getClass().getName() + ":");
			printTexts(decor);
			// Needs the window laid out by setup, since a width or height of 0 makes createBitmap
			// throw.
			Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new android.graphics.Canvas(picture));
			// The path is relative to the working directory, and a missing target folder throws
			// FileNotFoundException.
			try (FileOutputStream out = new FileOutputStream("target/start.png")) {
				// PNG is lossless, so the quality of 100 is ignored.
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Picture: target/start.png");
			// the news, asked of the server in the background, opens in a popup over the menu
			for (int i = 0; i < 50 && shadowOf(screen).peekNextStartedActivity() == null; i++) {
				// Fifty rounds of 100 ms give about five seconds. The real sleep lets the
				// background thread reach the server, and idle runs what it posted to the main
				// thread. Peeking leaves the intent in place for getNextStartedActivity below.
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null)
				System.out.println("Then opened " + next.getComponent().getClassName() + ": " + next.getStringExtra("messaggio"));
		} finally {
			server.stop();
		}
	}

	/**
	 * Visits depth first, and isShown skips views that are hidden themselves or sit under a hidden
	 * parent.
	 */
	static void printTexts(View view) {
		if (view instanceof TextView && view.isShown())
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
