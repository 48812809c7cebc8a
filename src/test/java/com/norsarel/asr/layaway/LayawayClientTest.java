/*
 * Serves two endpoints of the layaway JSON API from a loopback HttpServer and configures
 * ClientJSon through SAX attributes carrying the server's URL. It checks a type query sent by GET
 * and a payment sent by POST. After the server stops, a second client on the same URL must return
 * null rather than throw.
 */
package com.norsarel.asr.layaway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.norsarel.asr.layaway.client.ClientJSon;
import com.norsarel.asr.layaway.json.ErrorCode;
import com.norsarel.asr.layaway.json.LayawayType;
import com.norsarel.asr.layaway.json.TypeEnum;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.xml.sax.helpers.AttributesImpl;

/**
 * The JSON-over-HTTP layaway client (Layaway block Client ConnectionClassName=ClientJSon):
 * one endpoint per operation, queries by GET and the others by POST, arguments as JSON headers.
 */
public class LayawayClientTest {

	/**
	 * Sends the body with its exact byte length and closes the exchange, which completes the
	 * response.
	 */
	private static void reply(HttpExchange ex, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(200, b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}

	@Test(timeout = 30000)
	public void queriesAndPaysThroughTheJsonService() throws Exception {
		// Port 0 lets the system choose a free port, which is read back below to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Answers the plan only for a GET whose layaways header is the JSON array ["PRESALE"] and
		// whose store header is 12. Anything else gets an empty array, and the size check then
		// fails.
		server.createContext("/lay/queryLayawayType", ex -> reply(ex, (ex.getRequestMethod() + ex.getRequestHeaders().getFirst("layaways")
				+ ex.getRequestHeaders().getFirst("store")).equals("GET[\"PRESALE\"]12")
						? "[{\"description\":\"PLAN 3\",\"layawayTypeId\":3,\"maxPayments\":3,\"type\":\"PRESALE\"}]" : "[]"));
		// Only a POST carrying lawaway_id 77 gets errorCode OK; any other request gets
		// GENERAL_ERROR.
		server.createContext("/lay/payment", ex -> reply(ex, ex.getRequestMethod().equals("POST") && "77".equals(ex.getRequestHeaders().getFirst("lawaway_id"))
				? "{\"description\":\"ok\",\"errorCode\":\"OK\"}" : "{\"errorCode\":\"GENERAL_ERROR\"}"));
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/lay/";
		try {
			ClientJSon client = new ClientJSon();
			AttributesImpl attrs = new AttributesImpl();
			attrs.addAttribute("", "Url", "Url", "CDATA", url);
			attrs.addAttribute("", "ReadTimeout", "ReadTimeout", "CDATA", "5000");
			// The attributes stand in for the Client element of the configuration, and ReadTimeout
			// 5000 bounds each reply.
			client.configure("Client", attrs, null);

			List<LayawayType> types = client.queryLayawayType(Collections.singletonList(TypeEnum.PRESALE), "12");
			assertEquals(1, types.size());
			assertEquals("PLAN 3", types.get(0).getDescription());
			assertEquals(3, types.get(0).getMaxPayments());
			assertEquals(ErrorCode.OK, client.payment(77L, new Date(), "12", "3", "45", "9", 1500L, null).getErrorCode());
		} finally {
			server.stop(0);
		}
		/* no service: the failure is logged and the answer is null */
		ClientJSon down = new ClientJSon();
		AttributesImpl attrs = new AttributesImpl();
		attrs.addAttribute("", "Url", "Url", "CDATA", url);
		attrs.addAttribute("", "ConnectionTimeout", "ConnectionTimeout", "CDATA", "2000");
		down.configure("Client", attrs, null);
		// The stopped server refuses the connection within the 2000 ms ConnectionTimeout.
		assertNull(down.queryLayaway(5L));
	}
}
