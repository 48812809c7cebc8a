// Replacement for the maker's library com.norsarel.gateway.singleton (gateway shared value client).
package com.norsarel.gateway.singleton;

import com.norsarel.jutils.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Client of the gateway's singleton value service: a counter shared by all terminals.
 * <p>
 * Each request is one TCP exchange with the gateway: the request
 * {@code <singleton-value operation="query|increment" store=".." terminal=".." transaction=".." checker=".."/>}
 * and the reply {@code <singleton-value result="0" value=".."/>} (result 0 = ok), each ended by a
 * NUL character (or by the end of the connection when the terminator is not used).
 */
public class SingletonValueClient {

	private static final Pattern RESULT = Pattern.compile("result\\s*=\\s*\"(-?\\d+)\"");
	private static final Pattern VALUE = Pattern.compile("value\\s*=\\s*\"(-?\\d+)\"");

	/**
	 * Connection data of the gateway.
	 */
	public static final class GatewayClient {
		private final String host;
		private final int port;
		private final int timeout;
		private final boolean useEnding;

		GatewayClient(String host, int port, int timeout, boolean useEnding) {
			this.host = host;
			this.port = port;
			this.timeout = timeout;
			this.useEnding = useEnding;
		}

		String exchange(String request) throws IOException {
			Socket socket = new Socket();
			try {
				socket.connect(new InetSocketAddress(host, port), timeout);
				socket.setSoTimeout(timeout);
				OutputStream out = socket.getOutputStream();
				out.write(request.getBytes(StandardCharsets.UTF_8));
				if (useEnding) {
					out.write(0);
				} else {
					socket.shutdownOutput();
				}
				out.flush();
				InputStream in = socket.getInputStream();
				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				int b;
				while ((b = in.read()) >= 0 && !(useEnding && b == 0)) {
					reply.write(b);
				}
				return reply.toString("UTF-8");
			} finally {
				socket.close();
			}
		}
	}

	private final GatewayClient client;
	private final int store;
	private final int terminal;
	private final int transaction;
	private final int checker;
	private long value;
	private boolean ok;

	public SingletonValueClient(GatewayClient client, int store, int terminal, int transaction, int checker) {
		this.client = client;
		this.store = store;
		this.terminal = terminal;
		this.transaction = transaction;
		this.checker = checker;
	}

	/**
	 * @param host      gateway host
	 * @param port      port of the singleton service
	 * @param timeout   connect and answer timeout in milliseconds
	 * @param useEnding whether messages end with a NUL character
	 */
	public static GatewayClient createGatewayClient(String host, int port, int timeout, boolean useEnding) {
		return new GatewayClient(host, port, timeout, useEnding);
	}

	public void increment() {
		request("increment");
	}

	public void query() {
		request("query");
	}

	public boolean isOk() {
		return ok;
	}

	public long getValue() {
		return value;
	}

	private void request(String operation) {
		ok = false;
		String request = "<singleton-value operation=\"" + operation + "\" store=\"" + store + "\" terminal=\""
				+ terminal + "\" transaction=\"" + transaction + "\" checker=\"" + checker + "\"/>";
		try {
			String reply = client.exchange(request);
			Matcher result = RESULT.matcher(reply);
			Matcher v = VALUE.matcher(reply);
			if (result.find() && Integer.parseInt(result.group(1)) == 0 && v.find()) {
				value = Long.parseLong(v.group(1));
				ok = true;
			} else {
				Log.group(getClass()).warn("Singleton value " + operation + " refused: " + reply);
			}
		} catch (IOException e) {
			Log.group(getClass()).error("Singleton value " + operation + ": " + e.getMessage());
		}
	}
}
