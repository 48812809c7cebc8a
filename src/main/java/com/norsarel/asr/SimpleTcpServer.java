package com.norsarel.asr;

import com.norsarel.asr.xml.XmlParser;
import com.norsarel.asr.xml.sts_config.Grep;
import com.norsarel.asr.xml.sts_config.StringMatch;
import com.norsarel.asr.xml.sts_config.StsConfig;
import com.norsarel.jutils.FileHelper;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

public class SimpleTcpServer extends Thread {
	// Class Properties
	private final ServerSocket server;
	private final StsConfig config;
	private final String output = "sts-messages.dat";
	private final static String EOL = "\r\n";
	private final String encoding;
	private final int timeout;
	private final boolean eliminateNewLine;
	// Member Data
	private boolean killed = false;
	private boolean debug = true;
	private boolean verbose = true;

	public SimpleTcpServer(final String configPath, int port, String encoding,
			int timeout, boolean eliminateNewLine) throws IOException {
		config = (StsConfig) XmlParser.unmarshall(StsConfig.class, new File(
				configPath), true);
		server = new ServerSocket(port);
		new File(output).delete();

		if (debug) {
			System.out.println("Current Path: "
					+ FileHelper.getWorkingDirectory());
			System.out.println("Opening config file: " + configPath);
			System.out.println("Listen on port: " + port);
			System.out.println("Encoding: " + encoding);
		}
		this.encoding = encoding;
		this.timeout = timeout;
		this.eliminateNewLine = eliminateNewLine;
	}

	void accept() throws IOException {
		if (debug) {
			System.out.println("Accepting connections");
		}
		while (!killed()) {
			IProtocol protocol = null;
			FileWriter writer = null;
			try {
				// accept connection and start
				Socket client = server.accept();
				writer = new FileWriter(output, true);
				String date = new SimpleDateFormat("yyMMdd hh:mm:ss")
						.format(GregorianCalendar.getInstance().getTime())
						.toString();
				if (debug) {
					System.out
							.println("-------------------------------------");
					System.out.println("Client connected: "
							+ client.getRemoteSocketAddress().toString() + date);
				}
				protocol = new SimpleTcpProtocol();
				protocol.create("Server", null, encoding, timeout);
				protocol.accept(client);
				writer.write("A:" + client.getRemoteSocketAddress().toString()
						+ " " + date + EOL);
				writer.flush();

				boolean connectionOpened = true;
				while (connectionOpened) {
					// read
					connectionOpened = false;
					String str = protocol.recv();
					if (str != null) {
						if (eliminateNewLine) {
							writer.write("R:"
									+ str.replaceAll("\r", "").replaceAll("\n",
											" ") + EOL);
						}else{
							writer.write("R:" + str.replace('\0',' '));
						}
					} else {
						writer.write("N:" + EOL);
					}
					writer.flush();

					// search
					String fileName = "";
					boolean close = false;
					boolean found = false;
					boolean useCharacterEnding = false;
					for (int i = 0; i < config.getFileResponse().getGrep()
							.size(); i++) {
						Grep grep = config.getFileResponse().getGrep()
								.get(i);
						if (verbose) {
							System.out.println("Search Grep: " + i);
						}

						for (int j = 0; j < grep.getStringMatch().size(); j++) {
							StringMatch match = grep
									.getStringMatch().get(j);
							if (verbose) {
								System.out.println("Value: " + match.getValue());
							}
							if (str != null && match != null
									&& match.getValue() != null
									&& str.indexOf(match.getValue()) >= 0) {
								found = true;
							} else {
								found = false;
								break;
							}
						}
						if (found) {
							if (debug) {
								System.out.println("Found Grep: " + i);
							}
							// set the data for the response
							if (grep.getDelay() > 0) {
								Thread.sleep(grep.getDelay());
							}
							fileName = grep.getFileName();
							close = grep.isClose();
							connectionOpened = grep.isMaintainConnection();
							useCharacterEnding = grep.isUseCaracterEnding();
							break;
						}
					}
					
					// Response
					if (debug) {
						System.out.println("File Response = " + fileName);
					}
					if (fileName!=null && fileName.length() != 0) {
						FileReader in = new FileReader(new File(fileName));
						char[] buffer = new char[4096];
						int len = 0;
						StringBuffer b = new StringBuffer();
						while (true) {
							len = in.read(buffer);
							if (len == -1) {
								break;
							}
							b.append(buffer, 0, len);
						}
						in.close();
						if (eliminateNewLine){
							writer.write("S:"+b.toString().replaceAll("\r", "").replaceAll("\n", " ")+EOL);
						}
						writer.flush();
						if (useCharacterEnding){
							b.append(new String(new char[]{'\u0000'}));
						}
						protocol.sendNoResponse(b.toString());
					} else {
						if (debug) {
							System.out.println("No file");
						}
						writer.write("E:" + EOL);
						writer.flush();
					}

					if (close) {
						if (debug) {
							System.out.println("Close");
						}
						writer.write("C:" + EOL);
						writer.flush();
						protocol.close();
						connectionOpened = false;
					} else if (!connectionOpened) {
						protocol.close();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (writer!=null){
					writer.write("X:"+EOL);
					writer.flush();
				}
				if (protocol != null) {
					protocol.close();
				}
			}
			if (writer!=null){
				if (debug) {
					System.out.println("Close log file");
				}
				writer.close();
			}
		}
		System.out.println("Shutting down server");
		server.close();
	}

	@Override
	public void run() {
		try {
			this.accept();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	boolean killed() {
		return killed;
	}

	synchronized void kill() {
		killed = true;
	}

	boolean isDebug() {
		return debug;
	}

	void setDebug(boolean debug) {
		this.debug = debug;
	}

	public static void main(String[] args) throws NumberFormatException,
			IOException {
		System.out.println("Simple TCP Server");
		SimpleTcpServer server;
		if (args.length > 4) {
			server = new SimpleTcpServer(args[0], Integer.parseInt(args[1]),
					args[2], Integer.parseInt(args[3]), Boolean
							.parseBoolean(args[4]));
		} else {
			server = new SimpleTcpServer(args[0], Integer.parseInt(args[1]),
					args[2], Integer.parseInt(args[3]), true);
		}
		server.accept();
	}
}
