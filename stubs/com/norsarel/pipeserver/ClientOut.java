// Replacement for the maker's library com.norsarel.pipeserver (automation API link).
package com.norsarel.pipeserver;

import com.norsarel.jutils.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Outbound side of the automation API: sends each message (one &lt;message&gt; XML document,
 * UTF-8, followed by a line feed) to hostOut:portOut. A lost connection is opened again on the
 * next send.
 */
public class ClientOut {

	private final String host;
	private final int port;
	private Socket socket;
	private OutputStream out;

	public ClientOut(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/**
	 * Opens the connection; a failure is logged and retried on the next send.
	 */
	public synchronized void connect() {
		if (socket != null) {
			return;
		}
		try {
			Socket s = new Socket();
			s.connect(new InetSocketAddress(host, port), 5000);
			s.setTcpNoDelay(true);
			socket = s;
			out = s.getOutputStream();
			Log.group(getClass()).info("Automation API out connected to " + host + ":" + port);
		} catch (IOException e) {
			Log.group(getClass()).warn("Automation API out " + host + ":" + port + ": " + e.getMessage());
			close();
		}
	}

	public synchronized void sendAutomationApi(String xml) {
		byte[] data = (xml + "\n").getBytes(StandardCharsets.UTF_8);
		for (int attempt = 0; attempt < 2; attempt++) {
			connect();
			if (out == null) {
				continue;
			}
			try {
				out.write(data);
				out.flush();
				return;
			} catch (IOException e) {
				Log.group(getClass()).warn("Automation API out send: " + e.getMessage());
				close();
			}
		}
		Log.group(getClass()).error("Automation API message not sent: " + xml);
	}

	public synchronized void close() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				Log.group(getClass()).debug("close: " + e.getMessage());
			}
		}
		socket = null;
		out = null;
	}
}
