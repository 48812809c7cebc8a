package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * STX/ETX framed message protocol used by the ESS link, the ESS simulator and the PDA: every
 * message travels as STX (0x02), the UTF-8 text, ETX (0x03). Characters outside a frame are
 * ignored. Received messages go to the IStxEtx handler; a broken connection is reported to the
 * disconnect target.
 */
public class StxEtxProtocol {

	static final char STX = 0x02;
	static final char ETX = 0x03;

	private final String name;
	private final IStxEtx handler;
	private final IStxEtx target;
	private volatile boolean killed;

	/**
	 * @param name name used in the log
	 * @param handler receives every message read
	 * @param target is disconnected when the connection breaks
	 */
	public StxEtxProtocol(String name, IStxEtx handler, IStxEtx target) {
		this.name = name;
		this.handler = handler;
		this.target = target;
	}

	/** Stops the read loop of process. */
	public void setKilled(boolean killed) {
		this.killed = killed;
	}

	/**
	 * Sends one framed message.
	 * 
	 * @throws StxEtxError when there is no connection or the write fails
	 */
	public void send(OutputStream writer, BufferedReader reader, String message) throws StxEtxError {
		if (writer == null)
			throw new StxEtxError(name + ": not connected");
		// No UTF-8 byte of a multi-byte character lies below 0x80, so STX and ETX never appear
		// inside the text.
		byte[] data = message.getBytes(StandardCharsets.UTF_8);
		byte[] frame = new byte[data.length + 2];
		frame[0] = STX;
		System.arraycopy(data, 0, frame, 1, data.length);
		frame[frame.length - 1] = ETX;
		try {
			// The whole frame is written under the writer's lock, so frames from several threads
			// never interleave.
			synchronized (writer) {
				writer.write(frame);
				writer.flush();
			}
		} catch (IOException e) {
			throw new StxEtxError(name + ": send failed: " + e.getMessage(), e);
		}
	}

	/**
	 * Reads framed messages from the connection and hands each one to the handler, until the
	 * protocol is killed or the connection ends; an ended or broken connection disconnects the
	 * target.
	 */
	public void process(Socket socket, OutputStream writer, BufferedReader reader) {
		// Clearing the flag lets a protocol stopped before read again when process is called anew.
		killed = false;
		StringBuilder message = null;
		while (!killed) {
			int c;
			try {
				c = reader.read();
			} catch (InterruptedIOException e) {
				// A read timeout only gives the loop a chance to see the kill flag. The message
				// being built is kept.
				continue; // read timeout: check the kill flag
			} catch (IOException e) {
				// A connection broken after a deliberate stop does not disconnect the target.
				if (!killed) {
					Log.group(getClass()).warn(name + ": connection lost: " + e.getMessage());
					target.disconnect();
				}
				return;
			}
			if (c < 0) {
				if (!killed) {
					Log.group(getClass()).info(name + ": connection closed by " + 
							(socket != null ? socket.getRemoteSocketAddress() : "peer"));
					target.disconnect();
				}
				return;
			}
			if (c == STX) {
				// An STX inside a frame drops the partial message and starts a new one.
				message = new StringBuilder();
			} else if (c == ETX) {
				// An ETX without an STX before it is ignored.
				if (message != null) {
					String text = message.toString();
					message = null;
					try {
						handler.process(text);
					} catch (RuntimeException e) {
						Log.group(getClass()).error(name + ": message not processed: " + e);
					}
				}
			} else if (message != null) {
				message.append((char) c);
			}
		}
	}
}
