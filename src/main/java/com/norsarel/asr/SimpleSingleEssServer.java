/*
 * Runs a console-driven test server that speaks the STX/ETX protocol on port 9999 and sends
 * ESS-style XML messages that an operator types or chooses. run() accepts clients in a loop and
 * gives each one its own thread running protocol.process, which calls back into process() for each
 * incoming message; process() answers echo tests. client, reader and writer are shared fields that
 * each new connection overwrites, so every send method, whether called from the console in main or
 * from process(), talks to the most recently connected client. kill() closes the sockets, which
 * ends the accept loop and the console menu.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Servidor ESS muy basico
 * 
 * Solo un thread de atencion de clientes y sin otras funcionalidades mas que la
 * generacion manual de mensajes desde la pantalla.
 */

public class SimpleSingleEssServer implements Runnable, IStxEtx {

	private ServerSocket server;
	private boolean killed = false;
	private StxEtxProtocol protocol;

	/**
	 * Overwritten on each accept; the send methods, disconnect() and kill() act on the latest
	 * client only.
	 */
	private Socket client = null;
	private BufferedReader reader = null;
	private OutputStream writer = null;

	/**
	 * Metodo utilizado para procesar los mensajes provenientes de ESS
	 */
	public void process(String message) {
		System.out.println("----------------------------");
		System.out.println(message);

		// Any message containing EchoTest gets a reply; others are only printed. A StxEtxError is
		// printed here, not passed back to the protocol.
		if (message.indexOf("EchoTest") >= 0) {
			System.out.println("Sending Echo Test Response");
			try {
				sendEchoTestResponse();
			} catch (StxEtxError e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Constructor
	 */
	public SimpleSingleEssServer() {
		try {
			// The port is fixed; if binding or protocol setup fails, kill() marks the server
			// killed, so main's menu loop never runs.
			server = new ServerSocket(9999);
			protocol = new StxEtxProtocol("ESS", this, this);
		} catch (Exception err) {
			System.out.println(err);
			err.printStackTrace();
			kill();
		}
	}

	/**
	 * metodo run
	 */
	public void run() {
		service(server);
	}

	/**
	 * Recibe clientes
	 * 
	 * @param server
	 */
	private void service(ServerSocket server) {
		try {
			while (true) {
				// accept blocks until a client arrives; when kill() closes the server socket it
				// throws, and the catch below ends the loop.
				client = server.accept();
				InputStreamReader stream = new InputStreamReader(client
						.getInputStream(), "utf-8");
				reader = new BufferedReader(stream);
				writer = client.getOutputStream();

				System.out.println("-------------------------------------");
				System.out.println("Client connected: "
						+ client.getRemoteSocketAddress().toString()
						+ " using encoding = " + stream.getEncoding());

				// Each client is served on its own thread so the accept loop can go back to
				// waiting.
				new Thread() {
					public void run() {
						protocol.process(client, writer, reader);
					}
				}.start();
			}
		} catch (Exception e) {
			System.out.println("Service shutdown");
		}
	}

	/**
	 * cierra la conexion
	 */
	public void disconnect() {
		if (client != null) {
			try {
				System.out.println("Close connection");
				client.close();
				client = null;
			} catch (IOException e) {
				System.out.println(e);
			}
		}
	}

	/**
	 * retorna true si el server fue destruido, false en caso contrario
	 * 
	 * @return
	 */
	public synchronized boolean killed() {
		// Shares the instance lock with kill(), so main's loop reads the flag that kill() set.
		return killed;
	}

	/**
	 * destruye el server
	 */
	public synchronized void kill() {
		killed = true;
		try {
			if (client != null)
				client.close();
			if (server != null)
				server.close();
		} catch (IOException e) {
		}
		System.out.println("ESS Server is down");
	}

	/**
	 * Simula una respuesta de autorizacion de ESS, enviandola a la IHM
	 * conectada.
	 */
	private synchronized void sendResponse(String id, String message,
			String response) throws StxEtxError {
		// Example: id 7, message "ok" and response 1 give <IDMessage>7</IDMessage>,
		// <AuthorizationMessage>ok</AuthorizationMessage> and
		// <AuthorizationResponse>1</AuthorizationResponse> inside the outer element. These send
		// methods share the instance lock, so a reply from process() and a console send are not
		// written at the same time.
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<AuthorizationResponse>" + "\t<IDMessage>" + id
				+ "</IDMessage>" + "\t<AuthorizationMessage>" + message
				+ "</AuthorizationMessage>" + "\t<AuthorizationResponse>"
				+ response + "</AuthorizationResponse></AuthorizationResponse>";

		protocol.send(writer, reader, xml);
	}

	/**
	 * simula un echotest response a la IHM conectada
	 * 
	 * @throws StxEtxError
	 */
	private synchronized void sendEchoTestResponse() throws StxEtxError {
		String xml = "<?xml version=\"1.0\" ?><EchoTestResponse></EchoTestResponse>";

		protocol.send(writer, reader, xml);
	}

	/**
	 * Envia mensaje de noticia a la IHM conectada
	 * 
	 * @param id
	 * @param message
	 * @throws StxEtxError
	 */
	private synchronized void sendNews(String id, String message)
			throws StxEtxError {
		// Sends nothing when no client is connected; store, terminal, date and time are fixed
		// values.
		if (client != null) {
			protocol
					.send(writer, reader,
							"<?xml version=\"1.0\" encoding=\"UTF-8\"?><ReceiveNews>\n" +
							"<StoreNumber>999</StoreNumber>\n" +
							"<TerminalNumber>801</TerminalNumber>\n" +
							"<Date>20061231</Date>\n" +
							"<Time>090159</Time>\n" +
							"<IDMessage>"+ id + "</IDMessage>\n" + 
							"<NewsMessage>"+ message + "</NewsMessage>\n" +
							"</ReceiveNews>\n");
		}
	}

	/**
	 * Envia mensaje contenido en un archivo xml a la IHM conectada
	 * 
	 * @param fileName
	 * @throws IOException
	 * @throws StxEtxError
	 */
	private synchronized void sendFile(String fileName) throws IOException,
			StxEtxError {
		// The whole file is read as UTF-8 in 4096-character chunks before anything is sent, and it
		// is read even when no client is connected.
		InputStreamReader in = new InputStreamReader(new FileInputStream(
				new File(fileName)), "utf-8");
		char buffer[] = new char[4096];
		int len = 0;

		StringBuffer b = new StringBuffer();
		while (true) {
			len = in.read(buffer);
			if (len == -1)
				break;
			b.append(buffer, 0, len);
		}
		in.close();

		if (client != null) {
			protocol.send(writer, reader, b.toString());
		}
	}

	/**
	 * 
	 * @param args
	 * @throws IOException
	 */
	public static void main(String[] args) throws IOException {
		EssConfig.DEBUG = true;
		Log.init();

		SimpleSingleEssServer server = new SimpleSingleEssServer();
		new Thread(server).start();

		InputStreamReader isr = new InputStreamReader(System.in);
		BufferedReader stdin = new BufferedReader(isr);

		System.out.println("ESS Server is up");

		// News IDs start at 1000 and rise by one for each news message sent.
		int index = 1000;
		while (!server.killed()) {
			System.out
					.println("Menu\n\t(n)ews\n\t(r)esponse\n\t(f)send file\n\t(q)uit)\nOption: ");
			String str = stdin.readLine();

			try {
				if (str.trim().length() > 0) {
					switch (str.trim().charAt(0)) {
					case 'r':
					case 'R':
						System.out.println("ID message:");
						String id = stdin.readLine();
						System.out
								.println("Response (1 AUT,2 RECH, 3 ESP. SUP.): ");
						// Passing the answer through Integer normalises it, so "01" is sent as
						// "1"; 1, 2 and 3 are the choices the prompt offers.
						String response = new Integer(stdin.readLine())
								.toString();
						System.out.println("Message:");
						String message = stdin.readLine();
						server.sendResponse(id, message, response);
						break;
					case 'n':
					case 'N':
						System.out.println("Message:");
						message = stdin.readLine();
						server.sendNews("" + index++, message);
						break;
					case 'e':
					case 'E':
						System.out.println("Send Echo Test Response:");
						server.sendEchoTestResponse();
						break;
					case 'f':
					case 'F':
						// ess.xml is a relative path, so it is resolved against the working
						// directory.
						server.sendFile("ess.xml");
						break;
					case 'q':
					case 'Q':
						// After kill() the loop condition becomes false and main prints Quit.
						server.kill();
					}
				}
			} catch (StxEtxError e) {
				// Only StxEtxError is caught here; an IOException from reading the file leaves
				// main, which declares it.
				e.printStackTrace();
			}
		}
		System.out.println("Quit");
	}
}
