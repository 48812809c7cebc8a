package com.norsarel.asr;

//Clase que administra las conexiones
public class ConnectionMgr implements IConnectionMgr {

	// Nombre de la conexion
	private final String name;
	
	/**
	 * With connectOnSend set, every send opens its own connection first.
	 */
	private final IProtocol protocol;
	private boolean connectOnSend = true;

	private final String host;
	private final int port;

	public ConnectionMgr(final String name, String host, int port, IProtocol protocol) {
		this.name = name;
		this.protocol = protocol;
		this.host = host;
		this.port = port;
	}

	// Retorna el nombre de la conexion
	@Override
	public String getName() {
		return name;
	}

	/**
	 * Only String messages are supported; any other type throws.
	 */
	@Override
	public String send(final Object message) {
		if (message instanceof String) {
			String tmp = (String) message;
			return send(tmp);
		} 

		throw new UnsupportedOperationException("Error in config");
	}

	/**
	 * Returns null when connecting fails or the protocol reports it is not connected. With
	 * connectOnSend set, the connection is closed after the send.
	 */
	private String send(String message) {
		String response;

		if (connectOnSend && !protocol.connect(this.host, this.port)) {
			return null;
		} 

		if (protocol.isConnected()) {
			response = protocol.send(message);
			if (connectOnSend) {
				protocol.close();
			}
			return response;
        }
        if (connectOnSend) {
            protocol.close();
        }
        return null;
	}

	@Override
	public void sendNoResponse(String message) {

		if (connectOnSend && !protocol.connect(this.host, this.port)) {
			return;
		} 

		if (protocol.isConnected()) {
			protocol.sendNoResponse(message);
		}      
		
		if (connectOnSend) {
			protocol.close();
		}         
	}

	@Override
	public IConnectionMgr copy() throws CloneNotSupportedException {
		// The copy gets its own protocol instance, so copies do not share connection state.
		return new ConnectionMgr(name, host, port, this.protocol.copy());
	}

	@Override
	public boolean hasLastMessageSent() {
		return this.protocol.hasLastMessageSent();
	}
}
