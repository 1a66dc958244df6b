/*
 * Checks the GET and POST helpers against a LocalServer started fresh for each test. The server
 * answers /r with fixed Latin-1 bytes and queues each request as "METHOD uri body", which the
 * tests read back to see the exact query string or form body that was sent. The sync calls must
 * return the decoded text, or null when nothing listens on the port. The async calls are checked
 * only through what reaches the server.
 */
package nornelio.benamati.it;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {
	LocalServer server;
	/**
	 * Shared parameters: the space in a name and the &, space and è in a value exercise the
	 * encoding, which must turn "b c" into "b+c" and "x&y è" into "x%26y+%C3%A8", with è sent as
	 * its two UTF-8 bytes.
	 */
	final List<NameValuePair> pairs = Arrays.<NameValuePair>asList(
			new BasicNameValuePair("a", "1"), new BasicNameValuePair("b c", "x&y \u00e8"));

	@Before
	public void setUp() throws Exception {
		server = new LocalServer();
		// The page holds a line break and a Latin-1 é byte. The reads expect "caféok", so the line
		// break is dropped and the byte is read back as é.
		server.pages.put("/r", "caf\u00e9\nok".getBytes(StandardCharsets.ISO_8859_1));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void getSyncReturnsTextAndEncodesParameters() throws Exception {
		assertEquals("caf\u00e9ok", httpGet.readSync(server.url("/r")));
		assertEquals("GET /r ", server.nextRequest());
		assertEquals("caf\u00e9ok", httpGet.readSync(server.url("/r"), pairs));
		// With parameters, the expected query starts with "?&", and the trailing space stands for
		// the empty body of a GET.
		assertEquals("GET /r?&a=1&b+c=x%26y+%C3%A8 ", server.nextRequest());
		// freePort gives a port with no listener, so the refused connection must yield null rather
		// than an exception.
		assertNull(httpGet.readSync("http://localhost:" + LocalServer.freePort() + "/r"));
	}

	@Test
	public void getAsyncSendsRequests() throws Exception {
		httpGet.accessAsync(server.url("/r"));
		assertEquals("GET /r ", server.nextRequest());
		httpGet.accessAsync(server.url("/r"), pairs);
		assertEquals("GET /r?&a=1&b+c=x%26y+%C3%A8 ", server.nextRequest());
	}

	@Test
	public void postSyncAndAsyncSendEncodedForm() throws Exception {
		assertEquals("caf\u00e9ok", httpPost.readSync(server.url("/r"), pairs));
		// For POST the same pairs go in the body, without the leading & that the GET query
		// carries.
		assertEquals("POST /r a=1&b+c=x%26y+%C3%A8", server.nextRequest());
		assertNull(httpPost.readSync("http://localhost:" + LocalServer.freePort() + "/r", pairs));
		httpPost.accessAsync(server.url("/r"), pairs);
		assertEquals("POST /r a=1&b+c=x%26y+%C3%A8", server.nextRequest());
	}
}
