/*
 * Runs HttpsConnection against a JDK HttpServer on the loopback address. Configuration goes
 * through configure calls named like XML elements with SAX attributes. The /echo context writes
 * back the method, the Authorization and X-Lane headers and the body, so one call checks all of
 * them. A 404 and a refused connection both return null from send. getResponseCode and isSent then
 * tell the HTTP error apart.
 */
package com.norsarel.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.xml.sax.helpers.AttributesImpl;

/**
 * The configurable HTTP client against a server on this machine: configured basic
 * authorization and headers go out, a 200 body comes back, other codes and refused connections
 * give null (an HTTP error is told apart by getResponseCode).
 */
public class HttpsConnectionTest {

	/**
	 * Turns alternating name/value strings into SAX attributes, so arguments come in pairs.
	 */
	private static AttributesImpl attrs(String... kv) {
		AttributesImpl a = new AttributesImpl();
		for (int i = 0; i < kv.length; i += 2)
			a.addAttribute("", kv[i], kv[i], "CDATA", kv[i + 1]);
		return a;
	}

	@Test(timeout = 30000)
	public void sendsConfiguredHeadersAndTellsFailuresApart() throws Exception {
		// Port 0 picks a free port, and a backlog of 0 leaves the queue length to the system.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/echo", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// The trailing "\nend" adds a second line, so the expected reply shows how send joins
			// lines without a separator.
			byte[] out = (ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Authorization") + " "
					+ ex.getRequestHeaders().getFirst("X-Lane") + " " + body + "\nend").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.createContext("/missing", ex -> {
			// A length of -1 sends the 404 with no body.
			ex.sendResponseHeaders(404, -1);
			ex.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			HttpsConnection http = new HttpsConnection();
			http.configure("HttpsConnection", attrs("ReadTimeout", "3000", "Debug", "false"));
			// The third argument is the element's text, and the reply shows it going out after
			// "Basic ".
			http.configure("BasicAuthorization", attrs(), "dXNlcjpwdw==");
			http.configure("HttpHeader", attrs("Key", "X-Lane", "Value", "7"), null);

			/* the reply lines come back joined */
			assertEquals("POST Basic dXNlcjpwdw== 7 {\"a\":1}end", http.send("POST", "application/json", base + "/echo", "{\"a\":1}"));

			// A non-200 answer yields null, but the code is kept and the request counts as sent.
			assertNull(http.send("GET", null, base + "/missing", null));
			assertEquals(404, http.getResponseCode());
			assertTrue(http.isSent());
		} finally {
			// Stopping the server in finally leaves base pointing at a closed port for the refused
			// case below.
			server.stop(0);
		}
		HttpsConnection refused = new HttpsConnection();
		refused.configure("HttpsConnection", attrs("ConnectionTimeout", "2000"));
		// With nothing listening, the 2000 ms connection timeout ends in null rather than an
		// exception.
		assertNull(refused.send("PUT", "text/plain", base + "/echo", "x"));
	}
}
