package nornelio.benamati.it;

import static org.junit.Assert.assertNotNull;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A test's own HTTP server on localhost: answers each path with set bytes, keeps the requests. */
class LocalServer {
	final Map<String, byte[]> pages = new ConcurrentHashMap<String, byte[]>();
	/** "METHOD uri body" of each request. */
	private final LinkedBlockingQueue<String> requests = new LinkedBlockingQueue<String>();
	private final HttpServer server;

	LocalServer(int port) throws Exception {
		// Port 0 lets the system pick a free port; url reads back the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ex -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = ex.getRequestBody()) {
				// The request body is read in full before answering, so it can be recorded.
				in.transferTo(body);
			}
			// The lookup uses the path only, so a query such as ?&a=1 still finds /r.
			byte[] page = pages.get(ex.getRequestURI().getPath());
			if (page == null)
				page = new byte[0];
			// A length of -1 tells HttpServer there is no body; 0 would mean a chunked body of
			// unknown length.
			ex.sendResponseHeaders(200, page.length == 0 ? -1 : page.length);
			ex.getResponseBody().write(page);
			ex.close();
			// The line is queued only after the exchange is closed, so a client may have its
			// answer before the line exists; nextRequest waits to cover that gap.
			requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + body);
		});
		server.start();
	}

	LocalServer() throws Exception {
		this(0);
	}

	String url(String path) {
		return "http://localhost:" + server.getAddress().getPort() + path;
	}

	void stop() {
		server.stop(0);
	}

	/** The next request served, waiting up to 10 s for it. */
	String nextRequest() throws Exception {
		String r = requests.poll(10, TimeUnit.SECONDS);
		assertNotNull("no request", r);
		return r;
	}

	/** A localhost port nobody listens on. */
	static int freePort() throws Exception {
		// The socket is bound to a free port and closed on return, so the port is left with no
		// listener.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}
}
