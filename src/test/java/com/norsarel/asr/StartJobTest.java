package com.norsarel.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 1 (the POS main program) end to end: Main runs in a copy of pos/ (its own process, on a
 * virtual screen), the keys come through the POS keyboard stand-in (devices/POSKeyboard.1.in, one
 * JavaPOS key code a line: characters as such, 0x100 + virtual key for ENTER and CLEAR).
 */
public class StartJobTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File home;

	@Test
	public void signOnSaleCashAndChange() throws Exception
	{
		Process pos = start();
		try
		{
			waitFor("log/asr.log", "End EventMain closedState");
			keys("1", 266, "9999", 266); // checker 1, wrong password
			waitFor("log/asr.log", "signOn(1) - Status: 8");
			keys(383, "1", 266, "1234", 266); // clear the message, checker 1 with its password
			waitFor("devices/CashDrawer.1.txt", "closed"); // opened at sign-on; closing it clears
			Thread.sleep(1000);
			keys("5555", 266); // not in the PLU file
			waitFor("log/asr.log", "pluEntry(3) - Status: 27");
			keys(383, "4711", 266, "4712", 266, "4711", 266, 'T', "5.00", 'C');
			String receipt = waitFor("devices/PosPrinter.1-rec.txt", "CHANGE");
			assertTrue(receipt, receipt.matches("(?s).*TOTAL +4\\.90\\s+CASH +5\\.00\\s+CHANGE +0\\.10.*"));
			String idc = new String(Files.readAllBytes(new File(home, "data/S_IDC001.DAT").toPath()), StandardCharsets.ISO_8859_1);
			assertEquals(2, idc.split(":S::00:0001: +4711\\+", -1).length - 1);
			assertTrue(idc, idc.contains(":S::00:0001:            4712+"));
			assertTrue(idc, idc.matches("(?s).*:F::00:0001: +00001001:00\\+00003\\+000000490.*"));
		}
		finally
		{
			stop(pos);
		}
	}

	/** The weighed PLU 4713 (4.50/kg) takes its weight from the scale Scale.1 (1.500 kg). */
	@Test
	public void weighedItemTakesTheScaleWeight() throws Exception
	{
		Process pos = start();
		try
		{
			waitFor("log/asr.log", "End EventMain closedState");
			keys("1", 266, "1234", 266);
			waitFor("devices/CashDrawer.1.txt", "closed");
			Thread.sleep(1000);
			Files.write(new File(home, "devices/Scale.1.weight").toPath(), "1500".getBytes(StandardCharsets.UTF_8));
			keys("4713", 266);
			waitFor("devices/PosPrinter.1-rec.txt", "APPLES PER KG");
			keys('T', "10.00", 'C');
			String receipt = waitFor("devices/PosPrinter.1-rec.txt", "CHANGE");
			assertTrue(receipt, receipt.matches("(?s).*1\\.500 x +4\\.50/kg\\s+4713\\s+APPLES PER KG +6\\.75.*TOTAL +6\\.75.*CHANGE +3\\.25.*"));
			String idc = new String(Files.readAllBytes(new File(home, "data/S_IDC001.DAT").toPath()), StandardCharsets.ISO_8859_1);
			assertTrue(idc, idc.contains(":S::00:0001:            4713+0001.500+000000675"));
		}
		finally
		{
			stop(pos);
		}
	}

	private Process start() throws Exception
	{
		Assume.assumeTrue("xvfb-run needed for the window", onPath("xvfb-run"));
		home = tmp.newFolder("pos");
		Path src = Paths.get("pos");
		try (Stream<Path> files = Files.walk(src))
		{
			for (Path p : (Iterable<Path>) files::iterator)
				if (!p.startsWith(src.resolve("log")) && !p.startsWith(src.resolve("devices"))
						&& !p.getFileName().toString().matches("S_(IDC|TRA)001\\.DAT|trx\\.rec"))
					Files.copy(p, home.toPath().resolve(src.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
		}
		StringBuilder cp = new StringBuilder();
		for (String e : System.getProperty("java.class.path").split(File.pathSeparator))
			cp.append(new File(e).getAbsolutePath()).append(File.pathSeparator);
		return new ProcessBuilder("xvfb-run", "-a", System.getProperty("java.home") + "/bin/java", "-cp",
				cp.toString(), "com.norsarel.asr.Main").directory(home).redirectErrorStream(true)
				.redirectOutput(new File(home, "java.out")).start();
	}

	private static void stop(Process pos) throws Exception
	{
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
	private void keys(Object... keys) throws Exception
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

	private String waitFor(String name, String text) throws Exception
	{
		File f = new File(home, name);
		String s = "";
		for (int i = 0; i < 300 && !s.contains(text); i++, Thread.sleep(100))
			s = f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1) : "";
		assertTrue(name + " without " + text, s.contains(text));
		return s;
	}
}
