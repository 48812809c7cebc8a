/*
 * Checks FastLane's link to the automation API server over two loopback sockets. FastLaneConfig
 * points the outbound and inbound ends at two listening sockets. One sendMessage call must open
 * both client connections. The test then reads the SignOn message byte by byte from the outbound
 * end. It also writes a message into the inbound end and waits for it at the registered listener.
 */
package com.norsarel.asr;

import static org.junit.Assert.assertEquals;

import com.norsarel.pipeserver.AutomationApiListener;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * FastLane's own link to the automation API server, on this machine: sendMessage opens both
 * clients, the outbound message reaches hostOut:portOut and a message from hostIn:portIn reaches
 * the listener.
 */
public class FastLaneLinkTest {

	@Test(timeout = 20000)
	public void fastLaneLink() throws Exception {
		// Port 0 asks the system for a free port, so parallel runs don't collide, and the backlog
		// of 1 is enough for the single connection FastLane makes to each.
		InetAddress local = InetAddress.getLoopbackAddress();
		try (ServerSocket outServer = new ServerSocket(0, 1, local); ServerSocket inServer = new ServerSocket(0, 1, local)) {
			// The config is set before sendMessage, since that call opens the clients from these
			// values; ports are passed as decimal strings.
			FastLaneConfig.setEnabled(true);
			FastLaneConfig.setHostOut(local.getHostAddress());
			FastLaneConfig.setPortOut(String.valueOf(outServer.getLocalPort()));
			FastLaneConfig.setHostIn(local.getHostAddress());
			FastLaneConfig.setPortIn(String.valueOf(inServer.getLocalPort()));
			// The listener runs on FastLane's receiving thread, so a blocking queue hands the XML
			// over to the test thread.
			final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
			FastLane.setAiListener(new AutomationApiListener() {
				public void processXml(String xml) {
					received.add(xml);
				}
			});

			AIMessage signOn = new AIMessage("SignOn").addField("LaneNumber", 7);
			FastLane.sendMessage(signOn);
			// Accepting after sendMessage works because each client connection waits in its
			// socket's backlog until accepted.
			try (Socket peer = outServer.accept(); Socket in = inServer.accept()) {
				InputStream is = peer.getInputStream();
				StringBuilder got = new StringBuilder();
				// Reads one byte at a time until the closing tag appears, so the message must end
				// with "</message>" and single-byte characters compare as chars.
				while (got.indexOf("</message>") < 0) {
					got.append((char) is.read());
				}
				assertEquals(signOn.toString(), got.toString());

				String request = new AIMessage("RequestPosState").toString();
				in.getOutputStream().write(request.getBytes(StandardCharsets.UTF_8));
				in.getOutputStream().flush();
				// poll returns null after 5 seconds with nothing received, which fails the
				// comparison instead of hanging.
				assertEquals(request, received.poll(5, TimeUnit.SECONDS));
			}
			// FastLane's clients are closed here, before the try-with-resources closes both server
			// sockets.
			FastLane.closeAll();
		}
	}
}
