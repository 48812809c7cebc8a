/*
 * Sends messages over the TCP connection handled by SimpleTcpProtocol, wrapping each one in "@**@"
 * and "*@@*" markers. init stores the configuration message and connects, sending it first; later
 * sends reconnect when the link is down and resend the configuration only if alwaysSendConfig is
 * set. A send that gets a null reply closes the connection and, for any message other than the
 * configuration one, reconnects and retries once.
 */
package com.norsarel.asr.ppl;

import com.norsarel.jutils.Log;

import java.util.HashMap;
import java.util.Map;

class PplProtocol extends SimpleTcpProtocol {
	
	private final String host;
	private final int port;
	private PplMessage configMessage;
	private boolean alwaysSendConfig;

	public PplProtocol(String name, String host, int port, String encoding, int timeout, boolean alwaysSendConfig) {
		this.host = host;
		this.port = port;
		this.alwaysSendConfig = alwaysSendConfig;		

		Map options = new HashMap();
		options.put("protocol-debug", "yes");

		super.create(name, options, encoding, timeout);
	}
	
	public void init(PplMessage configMessage) {
		this.configMessage = configMessage;
		this.connect(true);
	}

	/**
	 * Plain-string sends throw; only IPplMessage sends are framed and sent.
	 */
	public String send(String message) {
		throw new UnsupportedOperationException();
	}
	
	private boolean connect(boolean sendConfig) {
		boolean c = super.connect(host, port);
		if (c && sendConfig) {
			Log.group(this.getClass()).info("PPL::Send Config Message");
			// Passing false keeps this send from starting another connect if the link is down.
			String rta = send(configMessage, false);
			if (rta != null) {
				PplMessage response = PplMessage.createConfiguracionResponse(rta);
				Log.group(this.getClass()).info("PPL::Configuracion Response Status = " + response.getStatus() + ":" + response.getError() + " " + response.getMessage());
			}
			else {
				Log.group(this.getClass()).info("PPL::Error config");
			}
		}
		else {
			Log.group(this.getClass()).info("PPL::Not Sending Config");
		}
		return c;
	}
	
	public String send(IPplMessage message) {
		return send(message, true);
	}
	
	public String send(IPplMessage message, boolean sendConfig) {
		Log.group(this.getClass()).info("Send(" + sendConfig + ", " + super.isConnected() + ")");
		if (!super.isConnected() && sendConfig) {
			this.connect(alwaysSendConfig);
		}
		if (super.isConnected()) {
			String m = "@**@" + message.toMessage() + "*@@*";
			String rta = super.send(m);
			if (rta == null) {
				super.close();
				// This is an identity comparison, so only the exact configMessage instance skips
				// the retry.
				if (message != configMessage) {
					Log.group(this.getClass()).info("PPL::Resend Message");
					if (this.connect(alwaysSendConfig)) {
						rta = super.send(m);
						if (rta == null) {
							super.close();
						}
					}
				}
				else {
					Log.group(this.getClass()).info("PPL::Don't resend config message");
				}
			}
			// Null when the reply and the retry both fail, or when the reconnect fails.
			return rta;
		}
		return null;
	}

}
