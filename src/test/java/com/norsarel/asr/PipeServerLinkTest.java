/*
 * Exercises both directions of the automation link over loopback sockets bound to free ports.
 * ClientOut connects to one server and must write the message text exactly. ClientIn then connects
 * to the other server, runs on its own thread, and hands each complete message to the subscribed
 * listener, which puts it on a queue.
 */
package com.norsarel.asr;

import static org.junit.Assert.assertEquals;

import com.norsarel.pipeserver.AutomationApiListener;
import com.norsarel.pipeserver.ClientIn;
import com.norsarel.pipeserver.ClientOut;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The automation API link on this machine: AIMessage text out through ClientOut, messages in
 * through ClientIn to the listener, one message per &lt;message&gt; document.
 */
public class PipeServerLinkTest {

	@Test(timeout = 20000)
	public void sendsAndReceivesMessages() throws Exception {
		InetAddress local = InetAddress.getLoopbackAddress();
		try (ServerSocket outServer = new ServerSocket(0, 1, local); ServerSocket inServer = new ServerSocket(0, 1, local)) {
			String signOn = new AIMessage("SignOn").addField("LaneNumber", 3).toString();
			ClientOut out = new ClientOut(local.getHostAddress(), outServer.getLocalPort());
			out.connect();
			out.sendAutomationApi(signOn);
			try (Socket peer = outServer.accept()) {
				InputStream in = peer.getInputStream();
				StringBuilder got = new StringBuilder();
				// Reads one byte at a time until the closing tag, taking each byte as one char, so
				// the compare holds for single-byte text.
				while (got.indexOf("</message>") < 0) {
					got.append((char) in.read());
				}
				assertEquals(signOn, got.toString());
			}
			out.close();

			final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
			ClientIn clientIn = new ClientIn(local.getHostAddress(), inServer.getLocalPort());
			clientIn.subscribeToAutomationApi(new AutomationApiListener() {
				public void processXml(String xml) {
					received.add(xml);
				}
			});
			Thread reader = new Thread(clientIn);
			reader.start();
			String first = new AIMessage("Tender").addField("Amount", 1500).toString();
			String second = new AIMessage("RequestPosState").toString();
			try (Socket peer = inServer.accept()) {
				OutputStream os = peer.getOutputStream();
				byte[] bytes = (first + "\n" + second).getBytes(StandardCharsets.UTF_8);
				// The first 20 bytes go alone and the rest follow after a pause, so ClientIn must
				// join a message read in pieces and still split the two messages at their
				// boundary.
				os.write(bytes, 0, 20);
				os.flush();
				Thread.sleep(100);
				os.write(bytes, 20, bytes.length - 20);
				os.flush();
				assertEquals(first, received.poll(5, TimeUnit.SECONDS));
				assertEquals(second, received.poll(5, TimeUnit.SECONDS));
			}
			// Closing the client and interrupting the reader let the thread end; join waits at
			// most 5 s.
			clientIn.close();
			reader.interrupt();
			reader.join(5000);
		}
	}
}
