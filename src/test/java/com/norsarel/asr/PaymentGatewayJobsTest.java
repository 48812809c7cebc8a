package com.norsarel.asr;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * Issue 26: payments and gateway jobs (JSON EFT plan, switch tender, credit-voucher use,
 * gift-card queue, HTTP PATCH, the Cla classes of the shipped configuration).
 */
public class PaymentGatewayJobsTest {

	/** JOBS 7, 90: a PATCH (set by reflection into java.net) reaches a local server. */
	@Test(timeout = 30000)
	public void patchReachesLocalServer() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 42601), 0);
		server.createContext("/", ex -> {
			byte[] out = ex.getRequestMethod().getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		try {
			assertEquals("PATCH", new HttpsConnection().send("PATCH", null, "http://127.0.0.1:42601/", null));
		} finally {
			server.stop(0);
		}
	}
}
