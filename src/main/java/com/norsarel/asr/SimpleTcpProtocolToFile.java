/*
 * Protocol that opens no socket: connect only records the host and port, and send logs each
 * message with them as JSON to the gwJson logger and returns a fixed reply taken from the
 * default-resp option. create must run first to set that reply and the debug flag; close clears
 * the host and port, and copy carries over the settings but not the host and port.
 */
package com.norsarel.asr;

import com.norsarel.gateway.client.JsonGwTrx;
import com.norsarel.jutils.Log;

import java.net.Socket;
import java.util.Map;

import org.apache.log4j.Logger;

public class SimpleTcpProtocolToFile implements IProtocol {

	private boolean debug = true;
	private String name;
	private String encoding;
	private int timeout;
	private String defaultResp; 
	private String host;
	private Integer port;
	private final Logger loggerJson = Log.getLogger("gwJson");
	
	public String getHost() {
		return host;
	}

	public Integer getPort() {
		return port;
	}
	

	@Override
	public void create(String name,	Map<String, String> options, String encoding, int timeout) {
		this.name = name;
		this.encoding = encoding;
		this.timeout = timeout;

		// Debug is on when the protocol-debug option is present, whatever its value; with null
		// options it is off.
		this.debug  = options!=null && options.get("protocol-debug")!=null;
		if(options != null && options.get("default-resp") != null)
			this.defaultResp = options.get("default-resp").trim();
		if (debug) {
			Log.group(this.getClass()).info(this.name + "::Encoding = " + this.encoding);
			Log.group(this.getClass()).info(this.name + "::Timeout = " + this.timeout);
		}
		

	}
	
	@Override
	public void accept(Socket socket) {}

	@Override
	public Object getConnection() {return null;	}

	@Override
	public IProtocol copy() {
		// The settings are carried over (not the host and port of a connection), so the copy
		// answers with the same default response.
		SimpleTcpProtocolToFile p = new SimpleTcpProtocolToFile();
		p.name = name;
		p.encoding = encoding;
		p.timeout = timeout;
		p.debug = debug;
		p.defaultResp = defaultResp;
		return p;
	}

	@Override
	public boolean connect(String host, int tcpPort) {
		this.host = host;
		this.port =  tcpPort;
		return true;
	}

	@Override
	public void close() {
		close(debug);
	}
	private void close(boolean debug) {
		this.host = null;
		this.port = null;
	}

	@Override
	public String send(String msg) {

		if(loggerJson !=null ){
			
			JsonGwTrx gw = new JsonGwTrx (this.host, this.port, msg);
			loggerJson.info(gw.generateJsonGwTrx());
		}
		// The same fixed reply for every message; null if create got no default-resp option.
		return this.defaultResp;
	}

	@Override
	public void sendNoResponse(String msg) {}

	@Override
	public String recv() {return send(null);}

	/**
	 * Reports connected even before connect and after close.
	 */
	@Override
	public boolean isConnected() {return true;	}

	boolean isDebug() { return debug; }

	void setDebug(boolean debug) { this.debug = debug; }

	@Override
	public boolean hasLastMessageSent() {return false;}
	
}
