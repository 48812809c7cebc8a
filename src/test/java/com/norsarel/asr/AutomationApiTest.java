/*
 * Starts a lane JVM whose FastLane connects to two loopback server sockets opened by the test,
 * then plays the pipe server. The test writes Automation API messages on the inbound socket and
 * reads replies from the outbound socket, where next() collects one message at a time.
 */
package com.norsarel.asr;

import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Automation API commands from the pipe server reach AutomationApiHandler through
 * FastLane's ClientIn and are answered through its ClientOut (a lane of its own JVM).
 */
public class AutomationApiTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	public static class Lane {
		public static void main(String[] args) throws Exception {
			FastLaneConfig.setEnabled(true);
			FastLaneConfig.setHostOut("127.0.0.1");
			FastLaneConfig.setPortOut(args[0]);
			FastLaneConfig.setHostIn("127.0.0.1");
			FastLaneConfig.setPortIn(args[1]);
			FastLane.setAiListener(new AutomationApiHandler());
			FastLane.connect();
			// The lane stays up for 20 seconds so the exchange can finish; the test's destroy
			// usually ends it sooner.
			Thread.sleep(20000);
			System.exit(0);
		}
	}

	/**
	 * Reads one byte at a time, each taken as a char, until "</message>" has arrived. At end of
	 * stream it returns whatever partial text it has.
	 */
	private static String next(InputStream in) throws Exception {
		StringBuilder got = new StringBuilder();
		while (got.indexOf("</message>") < 0) {
			int c = in.read();
			if (c < 0)
				break;
			got.append((char) c);
		}
		return got.toString().trim();
	}

	@Test(timeout = 60000)
	public void requestsAreAnsweredIncompleteOnesDropped() throws Exception {
		InetAddress local = InetAddress.getLoopbackAddress();
		// Backlog 1 is enough, since the lane opens exactly one connection to each socket.
		try (ServerSocket outServer = new ServerSocket(0, 1, local); ServerSocket inServer = new ServerSocket(0, 1, local)) {
			Process lane = ToolMainsTest.start(tmp.getRoot(), Lane.class.getName(), String.valueOf(outServer.getLocalPort()),
					String.valueOf(inServer.getLocalPort()));
			try (Socket out = outServer.accept(); Socket in = inServer.accept()) {
				// With a read timeout, next() fails instead of hanging when no reply comes.
				out.setSoTimeout(10000);
				OutputStream commands = in.getOutputStream();
				commands.write("<message name=\"RequestTime\"><fields/></message>".getBytes());
				commands.flush();
				String time = next(out.getInputStream());
				assertTrue(time, time.matches("<message name=\"SetTime\"><fields><field name=\"Time\" ftype=\"[^\"]*\">[^<]+</field></fields></message>"));
				/* an incomplete ValidateUserId gets no answer, the next request does */
				commands.write(("<message name=\"ValidateUserId\"><fields><field name=\"UserId\">7</field></fields></message>"
						+ "<message name=\"RequestTime\"><fields/></message>").getBytes());
				commands.flush();
				// The first reply after the pair is already SetTime, so the ValidateUserId that
				// lacks its fields produced no reply.
				assertTrue(next(out.getInputStream()).startsWith("<message name=\"SetTime\">"));
			} finally {
				lane.destroy();
			}
		}
	}
}
