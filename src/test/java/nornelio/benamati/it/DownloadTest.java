/*
 * Exercises the download helpers DownloadWebpage, DownloadWebpageWithPost, DownloadBinary and
 * ConnectionTools against LocalServer on localhost. The work runs on other threads, so each test
 * waits with until for the callback's value in got or for a dialog. Failures are made with a free
 * port that has nothing listening. With showFail off, the callback gets {"esito":false}. With it
 * on, a Retry/Exit alert appears and the callback is not called.
 */
package nornelio.benamati.it;

import static selsatro.benamati.it.TestHost.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	LocalServer server;
	Activity act;
	/**
	 * Written by the callbacks and polled by until, so it is an AtomicReference.
	 */
	final AtomicReference<String> got = new AtomicReference<String>();

	@Before
	public void setUp() throws Exception {
		server = new LocalServer();
		act = Robolectric.setupActivity(Activity.class);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The first retry/exit alert shown after previous. */
	static AlertDialog awaitAlert(AlertDialog previous) throws Exception {
		// ProgressDialog is an AlertDialog too, so it is skipped, and the wait ends only at a new
		// alert of another kind.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != previous
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void assertRetryExitAlert(AlertDialog alert) {
		assertTrue(alert.isShowing());
		assertEquals("Connection error", shadowOf(alert).getMessage().toString());
		assertEquals("Retry", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("Exit", alert.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
	}

	@Test
	public void webpageTextGoesToCallback() throws Exception {
		// The bytes are ISO-8859-1; the expected text has é decoded and the line break removed.
		server.pages.put("/page", "caf\u00e9\nok".getBytes(StandardCharsets.ISO_8859_1));
		DownloadWebpage d = new DownloadWebpage();
		d.readWebpage(server.url("/page"), act, got::set);
		// The progress dialog is already showing when readWebpage returns, and it is dismissed
		// once the callback has run.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		until(() -> got.get() != null);
		assertEquals("caf\u00e9ok", got.get());
		assertFalse(progress.isShowing());
	}

	@Test
	public void webpageFailureAlertRetriesOrExits() throws Exception {
		// A port with no server makes the connection fail at once.
		int port = LocalServer.freePort();
		String url = "http://localhost:" + port + "/page";
		DownloadWebpage d = new DownloadWebpage();
		d.showFail = false;
		d.readWebpage(url, act, got::set);
		until(() -> got.get() != null);
		assertEquals("{\"esito\":false}", got.get());

		got.set(null);
		d.showFail = true;
		d.readWebpage(url, act, got::set);
		AlertDialog alert = awaitAlert(null);
		assertRetryExitAlert(alert);
		assertNull(got.get());
		// A server started on the same port before Retry lets the second attempt succeed.
		LocalServer up = new LocalServer(port);
		try {
			up.pages.put("/page", "back".getBytes());
			alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			until(() -> got.get() != null);
			assertEquals("back", got.get());
		} finally {
			up.stop();
		}
		d.readWebpage(url, act, got::set);
		// awaitAlert(alert) waits for a new alert, not the one already clicked; Exit finishes the
		// activity once the main looper runs.
		awaitAlert(alert).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(act.isFinishing());
	}

	@Test
	public void postSendsParsedParametersAndGivesText() throws Exception {
		server.pages.put("/post", "done".getBytes());
		DownloadWebpageWithPost d = new DownloadWebpageWithPost();
		// Pairs are split on commas and :=, with keys and values trimmed; bad has no := and c has
		// an empty value, so both are dropped, spaces become + and è is sent as its UTF-8 %C3%A8.
		d.setPostParameters("a:=1, b := x y,c:=,bad,d:=\u00e8");
		d.readWebpage(server.url("/post"), act, got::set);
		until(() -> got.get() != null);
		assertEquals("done", got.get());
		// nextRequest gives the method, the path and the body the server received.
		assertEquals("POST /post a=1&b=x+y&d=%C3%A8", server.nextRequest());
	}

	@Test
	public void postFailureGivesEsitoFalseOrAlert() throws Exception {
		String url = "http://localhost:" + LocalServer.freePort() + "/post";
		DownloadWebpageWithPost d = new DownloadWebpageWithPost();
		d.setPostParameters("a:=1");
		d.showFail = false;
		d.readWebpage(url, act, got::set);
		until(() -> got.get() != null);
		assertEquals("{\"esito\":false}", got.get());
		got.set(null);
		d.showFail = true;
		d.readWebpage(url, act, got::set);
		assertRetryExitAlert(awaitAlert(null));
		assertNull(got.get());
	}

	@Test
	public void binarySavedInAppStorageWithProgress() throws Exception {
		byte[] data = new byte[3000];
		// Seeded random bytes, so non-text bytes must survive the copy unchanged.
		new Random(1).nextBytes(data);
		server.pages.put("/bin", data);
		new DownloadBinary("saved.bin").readData(server.url("/bin"), act, got::set);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		until(() -> got.get() != null);
		assertArrayEquals(data, Files.readAllBytes(act.getFileStreamPath("saved.bin").toPath()));
		// The dialog's maximum is the body length of 3000, and the progress reaches it.
		assertEquals(3000, progress.getMax());
		assertEquals(3000, progress.getProgress());
		assertFalse(progress.isShowing());
	}

	@Test
	public void binaryFailureDeletesFileAndAlerts() throws Exception {
		new DownloadBinary("saved.bin").readData("http://localhost:" + LocalServer.freePort() + "/bin", act, got::set);
		assertRetryExitAlert(awaitAlert(null));
		// A failed download leaves no partial file behind.
		assertFalse(act.getFileStreamPath("saved.bin").exists());
		assertNull(got.get());
	}

	@Test
	public void binaryFromZipEntryInAppStorage() throws Exception {
		try (ZipOutputStream zip = new ZipOutputStream(act.openFileOutput("arch.zip", 0))) {
			zip.putNextEntry(new ZipEntry("dir/e.txt"));
			zip.write("zipped".getBytes());
		}
		new DownloadBinary("e.txt").readData("zip://arch.zip/dir/e.txt", act, got::set);
		until(() -> got.get() != null);
		assertEquals("zipped", UtilityFunctions.readFileAsString(act, "e.txt"));
	}

	@Test
	public void connectionToolsSaveFileSyncAndAsync() throws Exception {
		server.pages.put("/f", "file body".getBytes());
		// downloadAndSave is synchronous and returns false on failure; the async variant is
		// checked by polling the file's contents.
		assertTrue(ConnectionTools.downloadAndSave(act, server.url("/f"), "f.txt"));
		assertEquals("file body", UtilityFunctions.readFileAsString(act, "f.txt"));
		assertFalse(ConnectionTools.downloadAndSave(act, "http://localhost:" + LocalServer.freePort() + "/f", "g.txt"));
		server.pages.put("/f", "async body".getBytes());
		ConnectionTools.downloadAndSaveAsync(act, server.url("/f"), "f.txt");
		until(() -> "async body".equals(UtilityFunctions.readFileAsString(act, "f.txt")));
	}

	@Test
	public void isConnectedWhenActiveNetworkConnectsOrIsConnected() {
		ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
		// CONNECTING counts as connected; DISCONNECTED and having no active network do not.
		shadowOf(cm).setActiveNetworkInfo(network(NetworkInfo.DetailedState.CONNECTING, NetworkInfo.State.CONNECTING));
		assertTrue(ConnectionTools.isConnected(act));
		shadowOf(cm).setActiveNetworkInfo(network(NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED));
		assertFalse(ConnectionTools.isConnected(act));
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(ConnectionTools.isConnected(act));
	}

	static NetworkInfo network(NetworkInfo.DetailedState detailed, NetworkInfo.State state) {
		// A Wi-Fi NetworkInfo marked available, with the given states.
		return ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state);
	}
}
