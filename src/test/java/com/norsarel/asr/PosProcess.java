package com.norsarel.asr;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.Assume;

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
		Files.write(new File(home, "GdPos.env").toPath(), env.toString().getBytes(StandardCharsets.ISO_8859_1),
				java.nio.file.StandardOpenOption.APPEND);
	}

	/** Starts Main in home. */
	public PosProcess start() throws Exception
	{
		StringBuilder cp = new StringBuilder();
		for (String e : System.getProperty("java.class.path").split(File.pathSeparator))
			cp.append(new File(e).getAbsolutePath()).append(File.pathSeparator);
		pos = new ProcessBuilder("xvfb-run", "-a", System.getProperty("java.home") + "/bin/java",
				"--add-opens", "java.base/java.net=ALL-UNNAMED", "-cp", cp.toString(), "com.norsarel.asr.Main")
				.directory(home).redirectErrorStream(true).redirectOutput(new File(home, "java.out")).start();
		return this;
	}

	public void stop() throws Exception
	{
		if (pos == null)
			return;
		pos.descendants().forEach(ProcessHandle::destroy);
		pos.destroy();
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
		File in = new File(home, "devices/POSKeyboard.1.in");
		in.getParentFile().mkdirs();
		Files.write(in.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
		for (int i = 0; i < 100 && in.exists(); i++)
			Thread.sleep(100);
		Thread.sleep(1500);
	}

	/** Replaces the text (which must be there) in a file of the POS home. */
	public static void edit(File home, String name, String from, String to) throws Exception
	{
		File f = new File(home, name);
		String s = new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(name + " without " + from, s.contains(from));
		Files.write(f.toPath(), s.replace(from, to).getBytes(StandardCharsets.ISO_8859_1));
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
		String row = "\\(\\d+\\) - Status", want = text.replaceAll(row, "() - Status"), s = "";
		for (int i = 0; i < 300 && !s.replaceAll(row, "() - Status").contains(want); i++, Thread.sleep(100))
			s = read(name);
		assertTrue(name + " without " + text, s.replaceAll(row, "() - Status").contains(want));
		return s;
	}

	/** Starts the program, waits for the closed state and signs cashier 1 on (drawer closed). */
	public PosProcess signOn() throws Exception
	{
		waitFor("log/asr.log", "End EventMain closedState");
		keys("1", 266, "1234", 266);
		waitFor("devices/CashDrawer.1.txt", "closed");
		Thread.sleep(1000);
		return this;
	}
}
