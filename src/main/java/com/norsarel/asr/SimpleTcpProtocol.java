package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;

/**
 * Protocolo TCP simple
 * 
 * 
 */

public class SimpleTcpProtocol implements IProtocol {

	private String name;

	private Socket client;

	private OutputStream writer;

	private BufferedReader reader;

	private boolean lastMessageSent = false;

	private String encoding;

	private int timeout;

	private boolean debug = true;

	private boolean useCaracterEnding = false;

	private char caracterEnding = '\0';

	private Map<String, String> options;

	/**
	 * Copia constructor... Nota: Las conexiones NO se copian, solo la
	 * configuración.
	 */
	public IProtocol copy() {
		SimpleTcpProtocol p = new SimpleTcpProtocol();
		p.create(name, options, encoding, timeout);
		return p;
	}

	/**
	 * Constructor
	 */
	public void create(String name, Map<String, String> params,
			String encoding, int timeout) {

		this.name = name;
		this.encoding = encoding;
		this.timeout = timeout;
		this.options = params;
		// The end character is used only when the "use-caracter-ending" option is "true", ignoring
		// case.
		this.useCaracterEnding = (params != null)
				&& (params.get("use-caracter-ending") != null)
				&& (params.get("use-caracter-ending").toString()
						.equalsIgnoreCase("true"));
	}

	/**
	 * Se usa unicamente para dejar una conexion aceptada por el broker (server)
	 * El llamado a esta funcion la hace el broker directamente.
	 */
	public void accept(Socket socket) {
		client = socket;
		try {
			// Read timeout, so recv cannot block forever on an accepted connection.
			client.setSoTimeout(timeout);
			InputStreamReader stream = new InputStreamReader(client
					.getInputStream(), encoding);
			reader = new BufferedReader(stream);
			writer = client.getOutputStream();
		} catch (Exception e) {
			Log.group(this.getClass()).error(name + "::" + e);
		}
	}

	/**
	 * Conectarse a ESS
	 */
	public boolean connect(String host, int port) {

		if (debug) {
			Log.group(this.getClass()).info(
					name + "::Connect to " + host + ":" + port
							+ " encoding=" + encoding + " timeout=" + timeout);
		}

		lastMessageSent = false;
		try {
			client = new Socket();
			client.setSoTimeout(timeout);
			// The same timeout covers both connecting and later reads.
			client.connect(new InetSocketAddress(host, port), timeout);

			InputStreamReader stream = new InputStreamReader(client
					.getInputStream(), encoding);
			reader = new BufferedReader(stream);
			writer = client.getOutputStream();

			return true; // connected

		} catch (Exception e) {
			Log.group(this.getClass()).error(name + "::" + e);
			return false; // no connection
		}
	}

	/**
	 * Cerrar la conexion
	 */
	public void close() {
		if (debug)
			Log.group(this.getClass()).info(name + "::Closing connection");

		try {
			if (reader != null)
				reader.close();
			if (writer != null)
				writer.close();
			if (client != null)
				client.close();

		} catch (Exception e) {

		}
		client = null;
		writer = null;
		reader = null;
	}

	/**
	 * Envia un comando a ESS
	 */
	public String send(String message) {
		if (debug)
			Log.group(this.getClass()).debug(
					name + "::send '" + message + "'");

		if (useCaracterEnding) {
			// Appends the terminator character ('\0') so the peer can find the end of the record.
			message = message + new String(new char[] { caracterEnding });
		}

		lastMessageSent = false;
		if (client != null) {
			try {
				byte[] record = message.getBytes(encoding);
				writer.write(record);
				writer.flush();
				lastMessageSent = true;

				// -2 reads until a timeout or end of stream; that timeout is then treated as the
				// end of the reply.
				return recv(-2); // -2 to receive probably data
			} catch (Exception e) {
				if (debug)
					Log.group(this.getClass()).warn(
							name + "::" + e);
				close(); // lost connection
				return null;
			}
		}
		return null;
	}

	/**
	 * Envia un comando a ESS
	 */
	public void sendNoResponse(String message) {
		if (debug)
			Log.group(this.getClass()).debug(
					name + "::send " + message.length() + "'"
							+ message + "'");

		if (useCaracterEnding) {
			message = message + new String(new char[] { caracterEnding });
		}

		lastMessageSent = false;
		if (client != null) {
			try {
				byte[] record = message.getBytes(encoding);
				writer.write(record);
				writer.flush();
				lastMessageSent = true;

			} catch (Exception e) {
				if (debug)
					Log.group(this.getClass()).warn(
							name + "::" + e);
				close(); // lost connection
			}
		}
	}

	/**
	 * Recibe uno o mas registros. El read() congela el canal de
	 * comunicacion y retorna cuando hay datos. Si no llegaron datos pero si el
	 * evento socket close, entonces se cierra la conexion al ESS ya que se da
	 * por perdida. Retorna null si no se recibieron datos, en otro caso se
	 * concatenan todos los segmentos recibidos y se retornan. El registro lo
	 * contiene completo.
	 */
	public String recv() {
		// Without the end character, -1 returns after the first chunk read.
		return recv((useCaracterEnding) ? -2 : -1); // no size
	}

	public String recv(int size) {

		if (debug)
			Log.group(this.getClass()).debug(
					name + "::recv(" + size + ", use caracter ending = "
							+ useCaracterEnding + ")");

		if (client != null) {
			try {
				int totalSize = 0;
				char[] buffer = new char[4096];
				StringBuffer rta = new StringBuffer();
				int i = 1;
				int j = 0;
				boolean foundCaracter = false;

				try {
					while (i > 0) {
						i = reader.read(buffer);

						if (debug)
							Log.group(this.getClass()).debug(
									name + "::size " + i);

						if (i < 0) {
							if (totalSize == 0)
								close(); // lost connection
							break; // end
						}
						totalSize += i;
						rta.append(buffer, 0, i);

						if (useCaracterEnding) {
							foundCaracter = false;
							// Only the chunk just read is scanned; the reply ends before the
							// terminator.
							for (j = 0; j < Math.min(i, buffer.length); j++) {
								if (buffer[j] == caracterEnding) {
									if (debug)
										Log.group(this.getClass()).debug(
												name + "::Found caracter ending");
									foundCaracter = true;
									break;
								}
							}
							if (foundCaracter) {
								// Cuts the reply at the terminator's position in the chunk.
								rta.setLength(rta.length() - i + j);
								break;
							}
						} else if ((size != -2) && (size == -1 || totalSize >= size))
							break;

					} // while
				} catch (Exception e) {
					// For -2 a read error or timeout just ends the message; otherwise it counts as
					// a lost connection.
					if (size != -2)
						throw e;
				}

				if (debug) {
					Log.group(this.getClass()).debug(
							name + "::response = " + totalSize);
					Log.group(this.getClass()).debug(
							name + "::'" + rta.toString() + "'");
				}

				// Receiving nothing returns null.
				return (totalSize == 0) ? null : rta.toString();

			} catch (Exception e) {
				if (debug)
					Log.group(this.getClass()).warn(
							name + "::" + e);
				close(); // lost connection
			}
		}
		return null;
	}

	/**
	 * Determina si existe una conexion activa.
	 */
	public boolean isConnected() {
		// Stays true after the peer closes until close() clears client.
		return client != null && client.isConnected();
	}

	/**
	 * Determina si el ultimo mensaje fue enviado con exito. Se utiliza para
	 * determinar si hubo perdida de conexion. El ultimo mensaje puede ser un
	 * send o un sendNoResponse.
	 */
	public boolean hasLastMessageSent() {
		return lastMessageSent;
	}

	boolean isDebug() {
		return debug;
	}

	void setDebug(boolean debug) {
		this.debug = debug;
	}

}
