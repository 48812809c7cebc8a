// Stand-in for the store server of the store LAN: the server the terminal's NetIo talks to
// (GdPos.env LAN_SERVER=host:port). Started as its own program, java
// com.norsarel.storeserver.StoreServer <port> <folder>; it answers NetIo's STX/ETX framed requests
// from the record files it keeps in <folder> (record = one line, CR LF):
//   S_CTL.DAT      checker records (the master copy the terminals read; a password change rewrites one)
//   S_HSHPLU.DAT   server PLU file (any S_HSH<file>.DAT: the record starting with the key)
//   S_LAN.DAT      LAN status record of each terminal (written by the terminals)
//   S_IDC<reg>.DAT data collect copied from terminal <reg> (hex, 3 digits)
//   S_<file><reg>.DAT totals records written by terminal <reg>; S_UPD.DAT, S_NEWS.DAT if present
// An answer is a status (0 done, 1 no such record/file, 8 unknown terminal or request) and,
// after one blank, the record.
package com.norsarel.storeserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreServer implements Runnable
{
	private static final char STX = 0x02, ETX = 0x03;
	/** Characters of a totals block at the end of a totals record (trans 4, items 6, amount 14). */
	private static final int BLOCK = 24;

	private final File folder;
	private final ServerSocket listener;
	/** Checker due for end of day, by terminal (set by DECLARE, taken by EODPOLL). */
	private final Map<Integer, Integer> eodDue = new HashMap<Integer, Integer>();
	/** Connected terminals. */
	private final List<Socket> terminals = new ArrayList<Socket>();

	public StoreServer(int port, File folder) throws IOException
	{
		this.folder = folder;
		this.listener = new ServerSocket(port);
	}

	public static void main(String[] args) throws IOException
	{
		if (args.length < 2)
		{
			System.err.println("usage: StoreServer <port> <folder>");
			System.exit(2);
		}
		StoreServer server = new StoreServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Store server on port " + args[0] + ", files in " + server.folder.getAbsolutePath());
		server.run();
	}

	/** Accepts the terminals, one thread each. */
	public void run()
	{
		while (!listener.isClosed())
		{
			try
			{
				final Socket s = listener.accept();
				synchronized (terminals)
				{
					terminals.add(s);
				}
				Thread t = new Thread(() -> serve(s), "terminal " + s.getRemoteSocketAddress());
				t.setDaemon(true);
				t.start();
			}
			catch (IOException e)
			{
				if (!listener.isClosed())
					System.out.println("accept: " + e.getMessage());
			}
		}
	}

	/** Stops the server: no more terminals are taken and the connected ones are cut off. */
	public void close() throws IOException
	{
		listener.close();
		synchronized (terminals)
		{
			for (Socket s : terminals)
				s.close();
		}
	}

	/** Reads the framed requests of one terminal and sends each answer framed. */
	private void serve(Socket s)
	{
		int[] reg = { 0 }; // terminal of this connection, learned from its records
		try (Socket socket = s)
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			OutputStream out = socket.getOutputStream();
			StringBuilder sb = null;
			for (int c; (c = in.read()) >= 0;)
			{
				if (c == STX)
					sb = new StringBuilder();
				else if (c == ETX && sb != null)
				{
					String answer;
					synchronized (this)
					{
						answer = answer(sb.toString(), reg);
					}
					out.write((STX + answer + ETX).getBytes(StandardCharsets.UTF_8));
					out.flush();
					sb = null;
				}
				else if (sb != null)
					sb.append((char) c);
			}
		}
		catch (IOException e)
		{
			// terminal gone
		}
		synchronized (terminals)
		{
			terminals.remove(s);
		}
		System.out.println("terminal " + hex(reg[0]) + " disconnected");
	}

	private String answer(String request, int[] reg)
	{
		String[] w = request.split(" ", 2);
		String[] a = w.length > 1 ? w[1].split(" ") : new String[0];
		try
		{
			switch (w[0])
			{
			case "IDC": // IDC rec record
			{
				String rec = w[1].substring(a[0].length() + 1);
				reg[0] = Integer.parseInt(rec.substring(5, 8).trim(), 16);
				put(new File(folder, "S_IDC" + hex(reg[0]) + ".DAT"), Integer.parseInt(a[0]), rec);
				return "0";
			}
			case "LAN": // LAN record
			{
				String rec = w[1];
				reg[0] = Integer.parseInt(rec.substring(0, 3), 16);
				List<String> lan = lines(file("LAN"));
				int i = lanIndex(lan, reg[0]);
				put(file("LAN"), i < 0 ? lan.size() + 1 : i + 1, rec);
				return "0";
			}
			case "HSH": // HSH code file key
			{
				String key = a[2].replace('_', ' ');
				for (String rec : lines(new File(folder, "S_HSH" + a[1] + ".DAT")))
					if (rec.startsWith(key))
						return "0 " + rec;
				return "1";
			}
			case "SEQ": // SEQ file rec sel
			{
				List<String> recs = lines(file(a[0]));
				int rec = Integer.parseInt(a[1]), sel = Integer.parseInt(a[2]);
				if (rec == 0 && a[0].equals("LAN"))
					rec = lanIndex(recs, sel) + 1;
				return rec > 0 && rec <= recs.size() ? "0 " + recs.get(rec - 1) : "1";
			}
			case "SLS": // SLS file rec sel: terminal sel's record, 0 the store's sum
				return sls(a[0], Integer.parseInt(a[1]), Integer.parseInt(a[2]));
			case "WSLS": // WSLS file rec blk record
			{
				if (reg[0] == 0)
					return "8";
				String rec = w[1].split(" ", 4)[3];
				put(new File(folder, "S_" + a[0] + hex(reg[0]) + ".DAT"), Integer.parseInt(a[1]), rec);
				return "0";
			}
			case "NEWS": // NEWS line
			{
				List<String> news = lines(file("NEWS"));
				int lin = Integer.parseInt(a[0]);
				return lin > 0 && lin <= news.size() ? "0 " + news.get(lin - 1) : "1";
			}
			case "REGCKR": // REGCKR sel ckr ac
				return regckr(Integer.parseInt(a[0]) == 0 ? reg[0] : Integer.parseInt(a[0]), Integer.parseInt(a[1]),
						Integer.parseInt(a[2]));
			case "CTL": // CTL record: replaces the record of its checker
			{
				String rec = w[1];
				List<String> ctl = lines(file("CTL"));
				for (int i = 0; i < ctl.size(); i++)
					if (ctl.get(i).startsWith(rec.substring(0, 4)))
					{
						put(file("CTL"), i + 1, rec);
						return "0";
					}
				return "1";
			}
			case "DECLARE": // DECLARE reg ckr ac
			{
				int nbr = Integer.parseInt(a[0]), ac = Integer.parseInt(a[2]);
				List<String> lan = lines(file("LAN"));
				int i = lanIndex(lan, nbr);
				if (i < 0)
					return "8";
				String rec = lan.get(i);
				put(file("LAN"), i + 1, rec.substring(0, 6) + two(ac) + rec.substring(8));
				if (ac < 90)
					eodDue.put(nbr, Integer.parseInt(a[1]));
				else
					eodDue.remove(nbr);
				return "0";
			}
			case "EODPOLL": // EODPOLL reg
			{
				Integer ckr = eodDue.remove(Integer.parseInt(a[0]));
				return ckr == null ? "1" : "0 " + ckr;
			}
			case "COPY": // COPY path
			{
				File f = new File(folder, w[1].trim());
				return f.isFile() ? "0 " + Base64.getEncoder().encodeToString(Files.readAllBytes(f.toPath())) : "1";
			}
			default:
				System.out.println("unknown request: " + request);
				return "8";
			}
		}
		catch (IOException | RuntimeException e)
		{
			System.out.println(request + ": " + e);
			return "8";
		}
	}

	/**
	 * Checker ckr takes action ac at terminal reg: its record in S_CTL.DAT gets the action as
	 * status and the terminal. A sign-on (1) is refused (7) while the checker is open or paused at
	 * another terminal.
	 */
	private String regckr(int reg, int ckr, int ac) throws IOException
	{
		List<String> ctl = lines(file("CTL"));
		for (int i = 0; i < ctl.size(); i++)
		{
			String rec = ctl.get(i);
			if (rec.length() < 12 || Integer.parseInt(rec.substring(0, 4)) != ckr)
				continue;
			int sts = Integer.parseInt(rec.substring(5, 7)), at = Integer.parseInt(rec.substring(8, 11), 16);
			if (ac == 1 && (sts == 1 || sts == 2) && at != reg && at != 0)
				return "7";
			put(file("CTL"), i + 1, rec.substring(0, 5) + two(ac) + ":" + hex(reg) + rec.substring(11));
			return "0";
		}
		return "1";
	}

	/**
	 * Totals record rec of file id: of terminal sel, or with sel 0 the store's: the records of all
	 * terminals with their totals blocks (from the record end) added up.
	 */
	private String sls(String id, int rec, int sel) throws IOException
	{
		List<String> recs = new ArrayList<String>();
		if (sel > 0)
			recs.add(record(new File(folder, "S_" + id + hex(sel) + ".DAT"), rec));
		else
		{
			File[] files = folder.listFiles((d, n) -> n.matches("S_" + id + "[0-9A-F]{3}\\.DAT"));
			for (File f : files == null ? new File[0] : files)
				recs.add(record(f, rec));
		}
		String sum = null;
		for (String r : recs)
		{
			if (r == null)
				continue;
			if (sum == null)
			{
				sum = r;
				continue;
			}
			StringBuilder sb = new StringBuilder(sum);
			for (int end = Math.min(sum.length(), r.length()); end - BLOCK >= 4; end -= BLOCK)
			{
				int pos = sum.length() - (r.length() - end) - BLOCK;
				try
				{
					long trans = num(sum, pos, 4) + num(r, end - BLOCK, 4);
					long items = num(sum, pos + 4, 6) + num(r, end - BLOCK + 4, 6);
					long total = num(sum, pos + 10, 14) + num(r, end - BLOCK + 10, 14);
					sb.replace(pos, pos + BLOCK, edit(trans, 4) + edit(items, 6) + edit(total, 14));
				}
				catch (NumberFormatException e)
				{
					break; // descriptive fields before the totals blocks
				}
			}
			sum = sb.toString();
		}
		return sum == null ? "1" : "0 " + sum;
	}

	/** Number in len digits, '-' first when negative (as the terminal writes its totals). */
	private static String edit(long value, int len)
	{
		String s = String.format("%0" + len + "d", Math.abs(value));
		s = s.substring(s.length() - len);
		return value < 0 ? '-' + s.substring(1) : s;
	}

	private static long num(String s, int pos, int len)
	{
		return Long.parseLong(s.substring(pos, pos + len).trim());
	}

	private File file(String id)
	{
		return new File(folder, "S_" + id + ".DAT");
	}

	/** Index of the LAN record of terminal reg, -1 when there is none. */
	private static int lanIndex(List<String> lan, int reg)
	{
		for (int i = 0; i < lan.size(); i++)
			if (lan.get(i).length() >= 3 && Integer.parseInt(lan.get(i).substring(0, 3), 16) == reg)
				return i;
		return -1;
	}

	private static String record(File f, int rec) throws IOException
	{
		List<String> recs = lines(f);
		return rec > 0 && rec <= recs.size() ? recs.get(rec - 1) : null;
	}

	/** The records of the file (none when it is missing). */
	private static List<String> lines(File f) throws IOException
	{
		List<String> recs = new ArrayList<String>();
		if (!f.isFile())
			return recs;
		for (String s : new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1).split("\n"))
			if (s.length() > 0)
				recs.add(s.endsWith("\r") ? s.substring(0, s.length() - 1) : s);
		return recs;
	}

	/** Writes record rec of the file; records missing before it are written blank. */
	private static void put(File f, int rec, String data) throws IOException
	{
		List<String> recs = lines(f);
		while (recs.size() < rec)
			recs.add(String.format("%" + Math.max(1, data.length()) + "s", ""));
		recs.set(rec - 1, data);
		StringBuilder sb = new StringBuilder();
		for (String r : recs)
			sb.append(r).append("\r\n");
		Files.write(f.toPath(), sb.toString().getBytes(StandardCharsets.ISO_8859_1));
	}

	private static String hex(int reg)
	{
		return String.format("%03X", reg & 0xFFF);
	}

	private static String two(int n)
	{
		return String.format("%02d", n % 100);
	}
}
