package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Store LAN link of the terminal: keeps the connection to the store server, copies the data
 * collect (IDC) records to it, keeps the terminal's LAN status record and serves the network
 * reads of the record files (A2aServer).
 * <p>
 * The server is set by the GdPos.env property LAN_SERVER (host:port, port 2020 when omitted).
 * Without it, or while the server cannot be reached, the terminal works off-line (state 1) and
 * every network read answers -1, so callers use their local files.
 * <p>
 * Messages travel STX/ETX framed; a request is a line of blank-separated words, the answer starts
 * with a status number (0 = done) optionally followed by a blank and the record:
 * 
 * <pre>
 * IDC rec record          data collect record rec of this terminal
 * LAN record              LAN status record of this terminal
 * HSH code file key       hash record             -> 0 record
 * SEQ file rec sel        sequential record       -> 0 record
 * SLS file rec sel        sales record            -> 0 record
 * WSLS file rec blk record
 * NEWS line               news line               -> 0 text
 * REGCKR sel ckr ac       checker action at a terminal -> code
 * CTL record              checker record (new password) replaces the server's one -> code
 * DECLARE reg ckr ac      declare terminal reg    -> code
 * EODPOLL reg             checker due for end of day -> 0 ckr
 * COPY path               file contents           -> 0 base64
 * </pre>
 */
class NetIo implements A2aServer, Runnable {

	static final int STATE_ONLINE = 0;
	static final int STATE_OFFLINE = 1;
	/**
	 * Stays in force until start; stop leaves it, so a link that was never started still reads as
	 * not started.
	 */
	static final int STATE_IDLE = 3;

	/**
	 * All link state is static: every handle shares one socket and one state.
	 */
	private static final NetIo INSTANCE = new NetIo();

	/** 0 on-line, 1 off-line, 3 not started. Shared by every handle of the link. */
	static volatile int state = STATE_IDLE;

	private static String host;
	private static int port;
	private static int timeout;
	private static Socket socket;
	private static OutputStream out;
	private static BufferedReader in;
	private static Thread thread;
	private static volatile boolean running;
	/** Pointers (records sent) of the IDC (0) and JRN (1) files. */
	private static LocalFilePointer pointer;
	private static final StxEtxProtocol frames = new StxEtxProtocol("LAN", null, null);

	static NetIo get() {
		return INSTANCE;
	}

	/**
	 * Starts the link: reads the server setting and starts the thread that connects and copies the
	 * data collect. Without a server the state goes off-line at once.
	 */
	void start(Object lanFile, Object version, int zero) {
		String server = System.getProperty("LAN_SERVER", "").trim();
		// Milliseconds; used for the connect and for every read on the socket.
		timeout = Integer.getInteger("LAN_TIMEOUT", 3000).intValue();
		pointer = new LocalFilePointer();
		pointer.read();
		if (server.length() == 0) {
			Log.group(getClass()).info("No store server (LAN_SERVER): terminal off-line");
			state = STATE_OFFLINE;
			return;
		}
		// The last ':' splits host and port: "srv:2021" gives srv and 2021, "srv" gives port 2020.
		// A non-numeric port throws out of start with the state still not started.
		int colon = server.lastIndexOf(':');
		host = colon > 0 ? server.substring(0, colon) : server;
		port = colon > 0 ? Integer.parseInt(server.substring(colon + 1)) : 2020;
		// Off-line until the thread's first connect succeeds.
		state = STATE_OFFLINE;
		running = true;
		thread = new Thread(this, "GdPos:netio");
		// A daemon thread never keeps the JVM running.
		thread.setDaemon(true);
		thread.start();
	}

	void stop() {
		// Cleared before the interrupt, so the loop ends once the sleep is cut short.
		running = false;
		if (thread != null)
			thread.interrupt();
		disconnect();
		if (state != STATE_IDLE)
			state = STATE_OFFLINE;
	}

	/** Connects while off-line and copies new data collect records while on-line. */
	public void run() {
		while (running) {
			if (socket == null)
				connect();
			if (socket != null)
				copyIdc();
			try {
				// Retries the connect every 10 s while off-line; copies every second while
				// on-line.
				Thread.sleep(socket == null ? 10000 : 1000);
			} catch (InterruptedException e) {
				// stop or wake up
			}
		}
	}

	/**
	 * connect, disconnect and request share the class lock, so the streams never change during a
	 * request.
	 */
	private static synchronized void connect() {
		try {
			Socket s = new Socket();
			s.connect(new InetSocketAddress(host, port), timeout);
			s.setSoTimeout(timeout);
			// Assigned only after a successful connect, so a null socket still means off-line. The
			// read timeout makes a silent server end a request with InterruptedIOException.
			socket = s;
			out = s.getOutputStream();
			in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			state = STATE_ONLINE;
			Log.group(NetIo.class).info("Store server " + host + ":" + port + " on-line");
		} catch (IOException e) {
			state = STATE_OFFLINE;
		}
	}

	private static synchronized void disconnect() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// closing anyway
			}
			Log.group(NetIo.class).info("Store server off-line");
		}
		socket = null;
		out = null;
		in = null;
		// Only on-line turns off-line; not started stays as it is.
		if (state == STATE_ONLINE)
			state = STATE_OFFLINE;
	}

	/**
	 * Sends one request and returns the answer, or null when off-line or the link broke.
	 */
	static synchronized String request(String text) {
		if (socket == null)
			return null;
		try {
			frames.send(out, in, text);
			// Characters before STX are dropped, and a second STX starts the answer again.
			StringBuilder sb = null;
			for (;;) {
				int c = in.read();
				if (c < 0)
					throw new IOException("closed by server");
				if (c == StxEtxProtocol.STX)
					sb = new StringBuilder();
				else if (c == StxEtxProtocol.ETX && sb != null)
					return sb.toString();
				else if (sb != null)
					sb.append((char) c);
			}
		} catch (StxEtxError | IOException e) {
			// A read timeout arrives as SocketTimeoutException, which is an
			// InterruptedIOException.
			if (e instanceof InterruptedIOException)
				Log.group(NetIo.class).warn("Store server timeout: " + text);
			else
				Log.group(NetIo.class).warn("Store server: " + e.getMessage());
			// Any failure drops the link; the run loop connects again on its next turn.
			disconnect();
			return null;
		}
	}

	/** Status of an answer: its leading number, -1 when off-line or not a status. */
	static int status(String answer) {
		if (answer == null)
			return -1;
		int end = answer.indexOf(' ');
		try {
			// "0 ABC" gives 0, "7" gives 7, "x" gives -1.
			return Integer.parseInt((end < 0 ? answer : answer.substring(0, end)).trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** Data part of an answer (after the status and one blank). */
	static String data(String answer) {
		// Needs a non-null answer: "0 ABC" gives "ABC", "0" gives "".
		int end = answer.indexOf(' ');
		return end < 0 ? "" : answer.substring(end + 1);
	}

	/**
	 * Answer record into the line buffer; returns its length, 0 when the server has no such
	 * record and -1 when off-line.
	 */
	private static int record(String answer, LinIo lp) {
		int sts = status(answer);
		if (sts < 0)
			return -1;
		// A positive status means the server has no such record.
		if (sts > 0)
			return 0;
		lp.pb = LinIo.fit(data(answer), lp.dataLen());
		lp.index = 0;
		return lp.pb.length();
	}

	/** Sends the data collect records written since the last copy. */
	private static void copyIdc() {
		DatIo idc = Table.lIDC;
		if (idc == null || idc.file == null || pointer == null)
			return;
		// Pointer 0 is the last IDC record the server confirmed; records count from 1, so the next
		// is sent+1.
		int sent = pointer.getFilePointer(0);
		if (sent >= idc.getSize())
			return;
		// a handle of its own, so the buffer of the terminal's IDC handle is left alone
		DatIo copy = new DatIo(idc.id, idc.fixSize, idc.recSize);
		copy.open(idc.pathfile.getParent(), idc.pathfile.getName(), 0, false);
		try {
			while (running && copy.read(sent + 1) > 0) {
				// Any status other than 0, off-line included, stops the copy without moving the
				// pointer, so that record is sent again; a record whose answer was lost reaches
				// the server twice.
				if (status(request("IDC " + (sent + 1) + " " + copy.pb)) != 0)
					return;
				pointer.setFilePointer(0, ++sent);
			}
		} finally {
			copy.close();
		}
	}

	/** True once the first size data collect records are on the store server. */
	boolean isCopied(int size) {
		// Also requires on-line, so an off-line terminal never counts as copied.
		return state == STATE_ONLINE && pointer != null && pointer.getFilePointer(0) >= size;
	}

	/** Name of the store server shown in the status line. */
	String lanHost(Object srv) {
		return host != null ? host : "SRV" + srv;
	}

	/**
	 * Registers action ac of checker ckr at terminal sel (0 = this terminal): the local LAN status
	 * record is updated and the server told; its status takes the action only below 90 (90 and
	 * above close the terminal, which the server declares), so the end of day's sign-off (99)
	 * leaves the terminal open for the next start. Returns the server's code (0 done, 7 checker
	 * active elsewhere), -1 off-line.
	 */
	int regckr(int sel, Object ckr, int ac) {
		// ckr may be a Number or text; non-numeric text throws NumberFormatException.
		int nbr = ckr instanceof Number ? ((Number) ckr).intValue() : Integer.parseInt(String.valueOf(ckr).trim());
		if (sel == 0) {
			LocalLAN lan = new LocalLAN();
			// A missing record clears type to ' ', which becomes 'R' below.
			lan.read(1, -1);
			Terminal now = Terminal.create();
			now.setDatim();
			lan.key = now.reg_nbr;
			if (lan.type != 'C' && lan.type != 'M')
				lan.type = 'R';
			lan.ckr = nbr;
			if (ac < 90)
				lan.sts = ac;
			lan.date = now.date;
			// HHMMSS to HHMM: 143527 gives 1435.
			lan.time = now.time / 100;
			lan.rewrite(1);
			// Sent whatever the outcome; off-line, only the local record changes.
			request("LAN " + lan.pb);
			lan.close();
		}
		return status(request("REGCKR " + sel + " " + nbr + " " + ac));
	}

	/**
	 * Sends the checker record (after a password change) to the server, whose record of that
	 * checker it replaces, as the totals reach it with WSLS. Returns 0 done, 1 checker not on the
	 * server, -1 off-line.
	 */
	int rewriteCkr(LocalCTL ckr) {
		return status(request("CTL " + ckr.pb));
	}

	/** Declares terminal reg closed/settled by checker ckr with action ac; 0 done. */
	int declare(int reg, int ckr, int ac) {
		int sts = status(request("DECLARE " + reg + " " + ckr + " " + ac));
		// Off-line is reported as the lanOffLine error code rather than -1.
		return sts < 0 ? ErrorCode.lanOffLine().getCode() : sts;
	}

	/** Checker whose end of day is due at terminal reg, 0 none. */
	int eodPoll(int reg) {
		String answer = request("EODPOLL " + reg);
		// Off-line or any error gives 0, no checker due.
		if (status(answer) != 0)
			return 0;
		try {
			return Integer.parseInt(data(answer).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Copies the server file src to the local file dst. Returns 0 when done, -1 off-line, or the
	 * server's error code.
	 */
	int copyF2f(String src, String dst, boolean replace) {
		File target = new File(dst);
		// An existing target is kept unless replace is set, and the call still returns 0.
		if (target.exists() && !replace)
			return 0;
		String answer = request("COPY " + src);
		int sts = status(answer);
		if (sts != 0)
			return sts;
		// The file is opened before the text is decoded, so invalid base64 leaves the target
		// empty.
		try (FileOutputStream fos = new FileOutputStream(target)) {
			fos.write(Base64.getDecoder().decode(data(answer).trim()));
			return 0;
		} catch (IOException | IllegalArgumentException e) {
			Log.group(getClass()).error("copy " + src + " to " + dst + ": " + e.getMessage());
			return -1;
		}
	}

	// ---------------------------------------------------------------- A2aServer

	public int readHsh(char code, String name, LinIo lp) {
		// Blanks would split the request words, so they become '_'.
		return record(request("HSH " + code + " " + lp.id + " " + name.replace(' ', '_')), lp);
	}

	public int readHsh(char code, String name, LinIo lp, int wait) {
		// Off-line returns -1 at once, before the socket timeout is touched.
		if (socket == null)
			return -1;
		try {
			// The socket may be closed meanwhile by another thread, so it is checked under the
			// lock.
			synchronized (NetIo.class) {
				if (socket != null)
					socket.setSoTimeout(wait > 0 ? wait : timeout);
			}
			return readHsh(code, name, lp);
		} catch (IOException e) {
			return -1;
		} finally {
			// The normal timeout comes back even when the read fails.
			synchronized (NetIo.class) {
				try {
					if (socket != null)
						socket.setSoTimeout(timeout);
				} catch (IOException e) {
					// link closed meanwhile
				}
			}
		}
	}

	public int readSls(int sls, int seq, LinIo lp) {
		return record(request("SLS " + lp.id + " " + sls + " " + seq), lp);
	}

	public int updNews(int lin, LinIo lp) {
		return record(request("NEWS " + lin), lp);
	}

	public int readSeq(int seq, int lin, LinIo lp) {
		return record(request("SEQ " + lp.id + " " + seq + " " + lin), lp);
	}

	public void writeSls(int sls, int nod, SlsIo io) {
		// The answer is ignored; a write while off-line is not repeated here.
		request("WSLS " + io.id + " " + sls + " " + nod + " " + io.pb);
	}
}
