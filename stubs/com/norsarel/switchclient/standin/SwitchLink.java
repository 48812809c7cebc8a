// Stand-in for the line to the payment switch host: used by the replacements of the maker's switch
// client library com.norsarel.switchclient and of the cl.bbr switch client. Without a configured
// host the request goes to the in-process SwitchStandIn; with one, over TCP to host:port (which
// must be this machine's stand-in started with SwitchStandIn.main).
package com.norsarel.switchclient.standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class SwitchLink
{
	private final String host;
	private final int port;
	private final int timeout;

	/** host null or empty = the in-process stand-in. */
	public SwitchLink(String host, int port, int timeoutMillis)
	{
		this.host = host == null || host.trim().length() == 0 ? null : host.trim();
		this.port = port;
		this.timeout = timeoutMillis;
	}

	/**
	 * Link named by the settings hostKey / portKey (system properties, e.g. from GdPos.env);
	 * timeout in ms from hostKey + "_TIMEOUT" (default 30000).
	 */
	public static SwitchLink fromSettings(String hostKey, String portKey)
	{
		String host = System.getProperty(hostKey);
		int port = Integer.parseInt(System.getProperty(portKey, "0").trim());
		int timeout = Integer.parseInt(System.getProperty(hostKey + "_TIMEOUT", "30000").trim());
		return new SwitchLink(host, port, timeout);
	}

	public boolean isLocal()
	{
		return host == null;
	}

	/** Sends one request and returns the host's answer; IOException when the host does not answer. */
	public Map<String, String> send(Map<String, String> request) throws IOException
	{
		if (host == null)
			return SwitchStandIn.getInstance().process(new HashMap<String, String>(request));
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(host, port), timeout);
			s.setSoTimeout(timeout);
			write(s.getOutputStream(), request);
			s.shutdownOutput();
			return read(s.getInputStream());
		} finally {
			s.close();
		}
	}

	static void write(OutputStream out, Map<String, String> m) throws IOException
	{
		Properties p = new Properties();
		for (Map.Entry<String, String> e : m.entrySet())
			if (e.getKey() != null && e.getValue() != null)
				p.setProperty(e.getKey(), e.getValue());
		p.store(out, null);
		out.flush();
	}

	static Map<String, String> read(InputStream in) throws IOException
	{
		Properties p = new Properties();
		p.load(in);
		Map<String, String> m = new HashMap<String, String>();
		for (String k : p.stringPropertyNames())
			m.put(k, p.getProperty(k));
		return m;
	}
}
