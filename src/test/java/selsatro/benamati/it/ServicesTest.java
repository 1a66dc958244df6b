/*
 * Runs registration, live sending and finding, paid backup and restore, and the news popup against
 * a StubServer that is started before each test and stopped after it. Replies come back
 * asynchronously, so every action is followed by TestHost.until with a condition on a toast, a
 * text, a preference or the target before anything is asserted. State carries over between screens
 * through Preferences and the ActualPositionData singleton.
 */
package selsatro.benamati.it;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import lorveBex.benamati.it.ActualPositionData;

import nornelio.benamati.it.PopupActivity;
import nornelio.benamati.it.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import selsatro.benamati.it.inappbilling.util.IabHelper;
import server.StubServer;

/**
 * The features that go through the app's server (the stand-in in stubs/server) or its billing client.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	StubServer server;
	Context context = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		server = TestHost.startServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	static void type(ActivityController<?> screen, int field, String text) {
		((EditText) screen.get().findViewById(field)).setText(text);
	}

	static String text(ActivityController<?> screen, int view) {
		return ((TextView) screen.get().findViewById(view)).getText().toString();
	}

	void register(String login) throws Exception {
		ActivityController<RegistrazioneActivity> screen = Robolectric.buildActivity(RegistrazioneActivity.class).setup();
		type(screen, R.id.editUserName, login);
		// Reset before the click, so that the wait sees only the toast from this attempt.
		ShadowToast.reset();
		screen.get().findViewById(R.id.buttonRegistratiRename).performClick();
		TestHost.until(() -> ShadowToast.getLatestToast() != null);
	}

	@Test
	public void registrationStoresTheLoginThatTheServerTook() throws Exception {
		// Too short, with a space, with a question mark, and 22 characters long: each is refused
		// with the same rule message.
		for (String bad : Arrays.asList("abc", "a name", "what?", "x123456789012345678901"))
		{
			register(bad);
			assertEquals("A name is 4 to 20 characters, without ' & ? or spaces", ShadowToast.getTextOfLatestToast());
		}
		register("alice");
		assertEquals("Registration done", ShadowToast.getTextOfLatestToast());
		assertEquals("alice", Preferences.getInstance(context).getString("login"));
		ActivityController<RegistrazioneActivity> again = Robolectric.buildActivity(RegistrazioneActivity.class).setup();
		assertEquals("Registered as alice", text(again, R.id.textGiaRegistrato));

		register("alice");
		assertEquals("This name is already taken", ShadowToast.getTextOfLatestToast());
		// With the server stopped the request fails and the stored login keeps its old value; the
		// server is restarted at the end so that @After has one to stop.
		server.stop();
		register("bobby");
		assertEquals("Registration failed", ShadowToast.getTextOfLatestToast());
		assertEquals("alice", Preferences.getInstance(context).getString("login"));
		server = TestHost.startServer();
	}

	@Test
	public void aPositionSentLiveIsFollowedByFindLive() throws Exception {
		Preferences.getInstance(context).setString("login", "carla");
		ActivityController<InviaPosizioneActivity> send = Robolectric.buildActivity(InviaPosizioneActivity.class).setup();
		// # + and % are allowed in a password, and reach the server as typed
		type(send, R.id.editPassword, "p4#s+%");
		send.get().findViewById(R.id.buttonAttiva).performClick();
		assertEquals(View.VISIBLE, send.get().findViewById(R.id.linearSend).getVisibility());
		assertEquals("Waiting for the GPS…", text(send, R.id.textStatus));
		LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// the GPS gives a fix every second, as on a phone
		long[] nextFix = {0};
		TestHost.until(() -> {
			if (System.currentTimeMillis() > nextFix[0]) {
				shadowOf(locations).simulateLocation(GpsReadingsTest.fix("gps", 45.4642, 9.19, 12, System.currentTimeMillis()));
				nextFix[0] = System.currentTimeMillis() + 1000;
			}
			return text(send, R.id.textStatus).equals("Position updated");
		});
		send.get().findViewById(R.id.buttonDisattiva).performClick();
		assertEquals(View.VISIBLE, send.get().findViewById(R.id.linearPreSend).getVisibility());
		send.pause().stop().destroy();

		ActualPositionData target = ActualPositionData.getInstance();
		// Latitude is zeroed so that the later wait can only succeed through the server's answer.
		target.latitudine = 0;
		ActivityController<FindLiveActivity> find = Robolectric.buildActivity(FindLiveActivity.class).setup();
		type(find, R.id.editNomeUtente, "carla");
		type(find, R.id.editPassword, "p4#s+%");
		find.get().findViewById(R.id.buttonTrova).performClick();
		assertEquals(DirectionActivity.class.getName(), shadowOf(find.get()).getNextStartedActivity().getComponent().getClassName());
		TestHost.until(() -> target.latitudine == 45.4642);
		assertEquals(9.19, target.longitudine, 0);
		assertEquals(12, target.accuratezza, 0);
		assertFalse(target.isStatic);
		find.pause().resume().pause().stop().destroy();
	}

	String findLiveError(String login) throws Exception {
		ActivityController<FindLiveActivity> find = Robolectric.buildActivity(FindLiveActivity.class).setup();
		type(find, R.id.editNomeUtente, login);
		ShadowToast.reset();
		find.get().findViewById(R.id.buttonTrova).performClick();
		TestHost.until(() -> ShadowToast.getLatestToast() != null);
		find.pause().resume().pause().stop().destroy();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void findLiveTellsAMissingPositionFromARefusedApp() throws Exception {
		assertEquals("No position for this name and password", findLiveError("nobody"));
		server.stop();
		// Restarts on port 80 with only the "code" setting changed, so the same request is now
		// refused with the not-authorised message instead of the no-position one.
		Properties otherCode = StubServer.loadSettings(StubServer.SETTINGS);
		otherCode.setProperty("code", "0123456789abcdef0123456789abcdef");
		server = StubServer.start(80, otherCode);
		assertEquals("This app is not authorised by the server", findLiveError("nobody"));
	}

	@Test
	public void aPaidBackupIsRestoredByItsKey() throws Exception {
		ActivityController<ExtraActivity> extra = Robolectric.buildActivity(ExtraActivity.class).setup();
		FindStaticActivity.SaveContent(extra.get(), new ArrayList<PositionItem>(Arrays.asList(
				new PositionItem("Car", "level 2", 45.1, 9.1, 120, 8, true),
				new PositionItem("Tent", "", 46.2, 10.2, Double.MAX_VALUE, -1, true))));
		// Marks the backup item as owned, so the backup goes ahead without a purchase.
		IabHelper.recordOwnedItemForTest(ExtraActivity.BACKUP_SKU);
		extra.get().findViewById(R.id.buttonBackup).performClick();
		Preferences preferences = Preferences.getInstance(context);
		TestHost.until(() -> !preferences.getString("lastKeys").isEmpty());
		// "lastKeys" holds keys separated by spaces; the first must be 8 uppercase letters or
		// digits.
		String key = preferences.getString("lastKeys").split(" ")[0];
		assertTrue(key.matches("[A-Z0-9]{8}"));
		// A non-breaking space separates the key from "valid till".
		assertTrue(text(extra, R.id.textLastKeys).startsWith(key + "\u00a0valid till "));

		// The list is emptied, so the restore must bring both items back.
		FindStaticActivity.SaveContent(extra.get(), new ArrayList<PositionItem>());
		type(extra, R.id.editKey, key);
		ShadowToast.reset();
		extra.get().findViewById(R.id.buttonRestore).performClick();
		TestHost.until(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Positions restored", ShadowToast.getTextOfLatestToast());
		ArrayList<PositionItem> restored = FindStaticActivity.getSavedContent(extra.get());
		assertEquals("Car", restored.get(0).Titolo);
		assertEquals("level 2", restored.get(0).Extra);
		assertEquals(46.2, restored.get(1).Latitudine, 0);

		// A key in the right format that no backup has.
		type(extra, R.id.editKey, "NOSUCHKY");
		ShadowToast.reset();
		extra.get().findViewById(R.id.buttonRestore).performClick();
		TestHost.until(() -> ShadowToast.getLatestToast() != null);
		assertEquals("No backup has this key", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theNewsOpensOnlyForAnAppThatIsNotInstalled() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		TestHost.until(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(PopupActivity.class.getName(), shadowOf(main).peekNextStartedActivity().getComponent().getClassName());
		assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("messaggio").contains("Star Finder"));

		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.starfinder";
		// With the package named in the news installed, the popup must not open.
		shadowOf(context.getPackageManager()).installPackage(installed);
		MainActivity again = Robolectric.setupActivity(MainActivity.class);
		// A real three-second sleep followed by idling gives a delayed start its chance to happen,
		// so null means nothing was started.
		Thread.sleep(3000);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(shadowOf(again).getNextStartedActivity());

		shadowOf(context.getPackageManager()).deletePackage("com.example.starfinder");
		MainActivity fromSettings = TestHost.mainMenu();
		Thread.sleep(3000);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull("skipNews", shadowOf(fromSettings).getNextStartedActivity());
	}
}
