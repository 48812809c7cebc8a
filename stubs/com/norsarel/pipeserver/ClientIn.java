// Replacement for the maker's library com.norsarel.pipeserver (automation API link).
package com.norsarel.pipeserver;

import com.norsarel.jutils.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;

/**
 * Inbound side of the automation API: connects to hostIn:portIn and hands every message it
 * reads to the subscribed listeners. Messages are UTF-8 &lt;message ...&gt;...&lt;/message&gt;
 * documents sent one after the other; each ends at its closing tag. Run it in its own thread;
 * a lost connection is opened again until close() or an interrupt.
 */
public class ClientIn implements Runnable {

	private static final String END_TAG = "</message>";
	private static final String START_TAG = "<message";
	private static final int RETRY_MILLIS = 1000;

	private final String host;
	private final int port;
	private final List<AutomationApiListener> listeners = new ArrayList<AutomationApiListener>();
	private volatile boolean closed;
	private volatile Socket socket;

	public ClientIn(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public void subscribeToAutomationApi(AutomationApiListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public void run() {
		while (!closed && !Thread.currentThread().isInterrupted()) {
			try {
				Socket s = new Socket();
				s.connect(new InetSocketAddress(host, port), 5000);
				socket = s;
				Log.group(getClass()).info("Automation API in connected to " + host + ":" + port);
				read(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			} catch (IOException e) {
				if (!closed) {
					Log.group(getClass()).warn("Automation API in " + host + ":" + port + ": " + e.getMessage());
				}
			} finally {
				closeSocket();
			}
			if (!closed) {
				try {
					Thread.sleep(RETRY_MILLIS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	private void read(Reader reader) throws IOException {
		StringBuilder buffer = new StringBuilder();
		char[] chunk = new char[4096];
		int n;
		while (!closed && (n = reader.read(chunk)) >= 0) {
			buffer.append(chunk, 0, n);
			int end;
			while ((end = buffer.indexOf(END_TAG)) >= 0) {
				String message = buffer.substring(0, end + END_TAG.length());
				buffer.delete(0, end + END_TAG.length());
				int start = message.indexOf(START_TAG);
				if (start >= 0) {
					deliver(message.substring(start));
				}
			}
		}
	}

	private void deliver(String xml) {
		List<AutomationApiListener> copy;
		synchronized (listeners) {
			copy = new ArrayList<AutomationApiListener>(listeners);
		}
		for (AutomationApiListener listener : copy) {
			try {
				listener.processXml(xml);
			} catch (RuntimeException e) {
				Log.stackTrace(Level.ERROR, getClass(), e);
			}
		}
	}

	public void close() {
		closed = true;
		closeSocket();
	}

	private void closeSocket() {
		Socket s = socket;
		socket = null;
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				Log.group(getClass()).debug("close: " + e.getMessage());
			}
		}
	}
}
