/*
 * Tests the gateway clients. SimpleTcpProtocolToFile answers its "default-resp" option without a
 * network and logs each message as JSON to the gwJson logger. A ConnectionMgr copy keeps answering
 * through the same protocol. SingletonValueClient talks to a loopback socket served by a thread
 * that answers two connections in turn, with NUL-terminated messages both ways.
 */
package com.norsarel.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norsarel.gateway.singleton.SingletonValueClient;
import com.norsarel.jutils.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

public class GatewayClientTest {

	/** SimpleTcpProtocolToFile logs each message as a JsonGwTrx line and answers the default reply. */
	@Test
	public void protocolToFileLogsJson() {
		// Every message of gwJson is appended here; the test needs exactly one logged message so
		// the text parses as one JSON object.
		final StringBuilder logged = new StringBuilder();
		Log.getLogger("gwJson").addAppender(new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				logged.append(event.getMessage());
			}
			public void close() {
			}
			public boolean requiresLayout() {
				return false;
			}
		});
		SimpleTcpProtocolToFile protocol = new SimpleTcpProtocolToFile();
		Map<String, String> options = new HashMap<String, String>();
		options.put("default-resp", "<ok/>");
		protocol.create("GW", options, "UTF-8", 1000);
		// No connection is opened; host and port only show up in the logged JSON.
		protocol.connect("gateway", 9006);
		assertEquals("<ok/>", protocol.send("<query id=\"1\"/>"));
		JsonObject json = JsonParser.parseString(logged.toString()).getAsJsonObject();
		assertEquals("gateway", json.get("host").getAsString());
		assertEquals(9006, json.get("port").getAsInt());
		assertEquals("<query id=\"1\"/>", json.get("message").getAsString());
	}

	/** A copy of a ConnectionMgr over SimpleTcpProtocolToFile answers the configured default reply. */
	@Test
	public void copiedConnectionAnswersTheDefaultReply() throws Exception {
		SimpleTcpProtocolToFile protocol = new SimpleTcpProtocolToFile();
		Map<String, String> options = new HashMap<String, String>();
		options.put("default-resp", "<ok/>");
		protocol.create("GW", options, "UTF-8", 1000);
		IConnectionMgr copy = new ConnectionMgr("GW", "gateway", 9006, protocol).copy();
		assertEquals("<ok/>", copy.send("<query id=\"1\"/>"));
	}

	/** increment against a gateway on this machine; a refused answer leaves isOk false. */
	@Test(timeout = 10000)
	public void singletonValueIncrement() throws Exception {
		// Port 0 takes a free port; backlog 1 and loopback only.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			final int port = server.getLocalPort();
			// One-slot array carries the last request out of the thread for the assertion below.
			final String[] request = new String[1];
			Thread gateway = new Thread() {
				public void run() {
					// One reply per accepted connection, in order: increment gets result 0 and
					// value 41, query gets result 9.
					for (String reply : new String[] {"<singleton-value result=\"0\" value=\"41\"/>",
							"<singleton-value result=\"9\"/>"}) {
						try (Socket s = server.accept()) {
							InputStream in = s.getInputStream();
							ByteArrayOutputStream bytes = new ByteArrayOutputStream();
							int b;
							// A request ends at its NUL byte (or at end of stream, -1); the reply
							// gets a NUL appended the same way.
							while ((b = in.read()) > 0) {
								bytes.write(b);
							}
							request[0] = bytes.toString("UTF-8");
							s.getOutputStream().write((reply + "\0").getBytes(StandardCharsets.UTF_8));
						} catch (Exception e) {
							// On any error the thread ends, so later client calls get no answer.
							return;
						}
					}
				}
			};
			gateway.start();
			SingletonValueClient client = new SingletonValueClient(
					SingletonValueClient.createGatewayClient("127.0.0.1", port, 3000, true), 12, 3, 420, 77);
			client.increment();
			assertTrue(client.isOk());
			assertEquals(41, client.getValue());
			assertTrue(request[0].contains("operation=\"increment\"") && request[0].contains("store=\"12\""));
			client.query();
			assertFalse(client.isOk());
			// Bounded wait, so a thread stuck in accept cannot hold the test past its timeout.
			gateway.join(5000);
		}
	}
}
