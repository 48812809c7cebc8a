package com.norsarel.asr;

import static org.junit.Assert.assertTrue;
import static com.norsarel.asr.DeviceHelper.ENTER;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.Assume;

import com.sun.jna.NativeLong;
import com.sun.jna.platform.unix.LibC;
import com.sun.jna.platform.unix.X11;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

/**
 * Runs Main as its users do, for the end-to-end job tests: in a copy of pos/ (its own process, on a
 * virtual screen), the keys through the POS keyboard stand-in (devices/POSKeyboard.1.in, one JavaPOS
 * key code a line: characters as such, 0x100 + virtual key for ENTER and CLEAR).
 */
public class PosProcess
{
	public final File home;
	private Process pos;

	/** Copies pos/ into home; each setting "NAME=value" is added to the copy's GdPos.env. */
	public PosProcess(File home, String... settings) throws Exception
	{
		// Skips rather than fails where xvfb-run is missing.
		Assume.assumeTrue("xvfb-run needed for the window", onPath("xvfb-run"));
		this.home = home;
		Path src = Paths.get("pos");
		try (Stream<Path> files = Files.walk(src))
		{
			for (Path p : (Iterable<Path>) files::iterator)
				if (!p.startsWith(src.resolve("log")) && !p.startsWith(src.resolve("devices"))
						&& !p.getFileName().toString().matches("S_(IDC|TRA)001\\.DAT|trx\\.rec"))
					Files.copy(p, home.toPath().resolve(src.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
		}
		StringBuilder env = new StringBuilder();
		for (String s : settings)
			env.append('\n').append(s);
		// APPEND keeps the settings already in the copied GdPos.env.
		Files.write(new File(home, "GdPos.env").toPath(), env.toString().getBytes(StandardCharsets.ISO_8859_1),
				java.nio.file.StandardOpenOption.APPEND);
	}

	/** Starts Main in home. */
	public PosProcess start() throws Exception
	{
		StringBuilder cp = new StringBuilder();
		// Absolute paths, since the program runs in home, not in the test's folder.
		for (String e : System.getProperty("java.class.path").split(File.pathSeparator))
			cp.append(new File(e).getAbsolutePath()).append(File.pathSeparator);
		// -a picks a free display number, so several programs can run at once.
		pos = new ProcessBuilder("xvfb-run", "-a", System.getProperty("java.home") + "/bin/java",
				"--add-opens", "java.base/java.net=ALL-UNNAMED", "-cp", cp.toString(), "com.norsarel.asr.Main")
				.directory(home).redirectErrorStream(true).redirectOutput(new File(home, "java.out")).start();
		return this;
	}

	public void stop() throws Exception
	{
		if (pos == null)
			return;
		// xvfb-run's screen and the java process are descendants; destroying only xvfb-run could
		// leave them running.
		pos.descendants().forEach(ProcessHandle::destroy);
		pos.destroy();
		// Waits for the exit, so the temporary folder can be removed.
		pos.waitFor();
	}

	private static boolean onPath(String cmd)
	{
		for (String dir : System.getenv("PATH").split(File.pathSeparator))
			if (new File(dir, cmd).canExecute())
				return true;
		return false;
	}

	/** Hands the keys to the keyboard stand-in and waits until it has taken them. */
	public void keys(Object... keys) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		for (Object k : keys)
			if (k instanceof String)
				for (char c : ((String) k).toCharArray())
					sb.append((int) c).append('\n');
			else
				sb.append(k instanceof Character ? (int) (Character) k : k).append('\n');
		device("POSKeyboard.1", sb.toString());
	}

	/** Hands the lines to the device stand-in name (devices/name.in) and waits until it has taken them. */
	public void device(String name, String lines) throws Exception
	{
		File in = new File(home, "devices/" + name + ".in");
		in.getParentFile().mkdirs();
		Files.write(in.toPath(), lines.getBytes(StandardCharsets.UTF_8));
		// The file is gone once the device has taken it. After 100 × 100 ms it goes on anyway,
		// then allows 1.5 s for the keys to be processed.
		for (int i = 0; i < 100 && in.exists(); i++)
			Thread.sleep(100);
		Thread.sleep(1500);
	}

	/**
	 * Closes the program's window as its user does: WM_DELETE_WINDOW, which a window manager sends,
	 * to the windows titled "JPos" on the program's virtual screen (X11 through JNA, with the screen's
	 * access cookie of xvfb-run).
	 */
	public void closeWindow() throws Exception
	{
		String display = null;
		// The display number chosen by xvfb-run -a is read from the environment of its java child.
		for (ProcessHandle p : (Iterable<ProcessHandle>) pos.descendants()::iterator)
			if (p.info().command().orElse("").endsWith("java"))
				for (String v : new String(Files.readAllBytes(Paths.get("/proc/" + p.pid() + "/environ"))).split("\0"))
					if (v.startsWith("DISPLAY="))
						display = v.substring(8);
					else if (v.startsWith("XAUTHORITY="))
						LibC.INSTANCE.setenv("XAUTHORITY", v.substring(11), 1);
		X11 x = X11.INSTANCE;
		X11.Display d = x.XOpenDisplay(display);
		assertTrue("no display " + display, d != null);
		PointerByReference children = new PointerByReference();
		IntByReference n = new IntByReference();
		x.XQueryTree(d, x.XDefaultRootWindow(d), new X11.WindowByReference(), new X11.WindowByReference(), children, n);
		// Only top-level windows are searched.
		for (long id : children.getValue().getLongArray(0, n.getValue()))
		{
			X11.Window w = new X11.Window(id);
			PointerByReference name = new PointerByReference();
			if (x.XFetchName(d, w, name) == 0 || !name.getValue().getString(0).startsWith("JPos"))
				continue;
			X11.XEvent e = new X11.XEvent();
			e.setType(X11.XClientMessageEvent.class);
			e.xclient.type = X11.ClientMessage;
			e.xclient.display = d;
			e.xclient.window = w;
			e.xclient.message_type = x.XInternAtom(d, "WM_PROTOCOLS", false);
			// Format 32 with the WM_DELETE_WINDOW atom in l[0] is the WM_PROTOCOLS message form.
			e.xclient.format = 32;
			e.xclient.data.setType(NativeLong[].class);
			e.xclient.data.l[0] = new NativeLong(x.XInternAtom(d, "WM_DELETE_WINDOW", false).longValue());
			// With propagate 0 and an empty event mask, the event goes to the window's client
			// only.
			x.XSendEvent(d, w, 0, new NativeLong(0), e);
		}
		x.XCloseDisplay(d);
	}

	/** Replaces the text (which must be there) in a file of the POS home. */
	public static void edit(File home, String name, String from, String to) throws Exception
	{
		File f = new File(home, name);
		// ISO-8859-1 maps every byte to one char, so bytes outside the replaced text are written
		// back unchanged.
		String s = new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
		// A file whose text changed fails here instead of being left unedited.
		assertTrue(name + " without " + from, s.contains(from));
		// Every occurrence is replaced, not just the first.
		Files.write(f.toPath(), s.replace(from, to).getBytes(StandardCharsets.ISO_8859_1));
	}

	/** The text of a file of the project (a job's settings under src/test/resources). */
	public static String text(String path) throws Exception
	{
		return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.ISO_8859_1);
	}

	/** The file's text ("" while it is missing). */
	public String read(String name) throws Exception
	{
		File f = new File(home, name);
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1) : "";
	}

	/**
	 * Waits up to 30 s until the file holds the text; its text. The row number of a logged action
	 * ("name(7) - Status") is not compared: it moves as the event table grows.
	 */
	public String waitFor(String name, String text) throws Exception
	{
		// Row numbers are blanked in both the wanted text and the file's text before comparing.
		String row = "\\(\\d+\\) - Status", want = text.replaceAll(row, "() - Status"), s = "";
		// 300 × 100 ms = 30 s.
		for (int i = 0; i < 300 && !s.replaceAll(row, "() - Status").contains(want); i++, Thread.sleep(100))
			s = read(name);
		assertTrue(name + " without " + text, s.replaceAll(row, "() - Status").contains(want));
		return s;
	}

	/** Starts the program, waits for the closed state and signs cashier 1 on (drawer closed). */
	public PosProcess signOn() throws Exception
	{
		waitFor("log/asr.log", "End EventMain closedState");
		keys("1", ENTER, "1234", ENTER);
		// Sign-on is complete once the drawer reports closed.
		waitFor("devices/CashDrawer.1.txt", "closed");
		Thread.sleep(1000);
		return this;
	}
}
