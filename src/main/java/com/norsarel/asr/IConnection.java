/*
 * Link that is set up with server, settings, name and port, then connects as a client or takes an
 * accepted Socket.
 */
package com.norsarel.asr;

import java.net.Socket;
import java.util.Map;

public interface IConnection {

	void create(String server, Map<String, String> settings, String name, int port);

	boolean isConnected();

	boolean connect(String client, int group);

	void accept(Socket link);

	void close();

}
