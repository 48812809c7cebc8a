package com.norsarel.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The offline IDC/JRN regeneration tool and the small test mains, each run in its own
 * JVM in a working folder of its own (the programs read and write files relative to it); the
 * helpers here start the other tools and servers the same way.
 */
public class ToolMainsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String rec(String data, int size) {
		// A fixed-length record: the data is padded to size - 2, then CRLF is added. rec("jrn1",
		// 44) is 44 characters.
		return String.format("%-" + (size - 2) + "s", data) + "\r\n";
	}

	@Test(timeout = 60000)
	public void offlineFilesResendFromTheLastFinalRecord() throws Exception {
		File dir = tmp.getRoot();
		write(dir, "GdPos.env", "REG=001\n");
		StringBuilder idc = new StringBuilder();
		// 80-character IDC records. Each starts with its 8-digit number and has 'F' or 'x' at
		// column 32 (8 + 24). Only record 2 is final.
		for (int i = 1; i <= 5; i++)
			idc.append(rec(String.format("%08d%24s%c rec%d", i, "", i == 2 ? 'F' : 'x', i), 80));
		write(dir, "data/S_IDC001.DAT", idc.toString());
		write(dir, "data/S_JRN001.DAT", rec("jrn1", 44) + rec("jrn2", 44) + rec("jrn3", 44));
		/* last sent: IDC 4, JRN 2; IDC restarts after the last 'F' (transaction end) up to it: record 2 */
		write(dir, "data/S_PNT001.DAT", rec("00000004 00000002", 91));

		run(dir, GenerateOfflineFiles.class.getName());
		String newIdc = read(new File(dir, "data/S_IDC001.NEW"));
		// Records 3, 4 and 5 are written again: 3 × 80 characters.
		assertEquals(3 * 80, newIdc.length());
		assertTrue(newIdc, newIdc.startsWith("00000003") && newIdc.contains("rec5"));
		assertEquals(rec("jrn3", 44), read(new File(dir, "data/S_JRN001.NEW")));
	}

	@Test(timeout = 60000)
	public void smallMainsPrintTheirChecks() throws Exception {
		assertTrue(run(tmp.getRoot(), Version.class.getName()).startsWith("ARS v2.7.205\n"));
		assertEquals("ARS v4.1.205", new Version().get(false));
		String json = run(tmp.getRoot(), SimulatorObjects.class.getName());
		// Counts occurrences: splitting gives one more piece than there are matches.
		assertEquals(4, json.split("\"errorCode\": 0").length - 1);
		/* 1500 from 5.00 x 100, 10.00 x 1, 20.00 x 120: one of 5.00 and one of 10.00, no device to book */
		String mix = run(tmp.getRoot(), BillDispenser.class.getName());
		assertTrue(mix, mix.contains("Cash Count: $500 x 1\n") && mix.endsWith("DispenseCash Control: true\n"));
		// Trimming every '0' from "000" leaves the empty string.
		assertEquals("", UtilString.trim("000", '0', true));
		assertEquals("0012", UtilString.trim("001200", '0', false));
	}

	/** Starts mainClass in dir (which gets the POS event table, read when the records load). */
	static Process start(File dir, String mainClass, String... args) throws IOException {
		// Copied on every start, replacing an older copy.
		Files.copy(new File("pos/event.xml").toPath(), new File(dir, "event.xml").toPath(), StandardCopyOption.REPLACE_EXISTING);
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		cmd.add("-cp");
		StringBuilder cp = new StringBuilder();
		// Surefire's class path if set, otherwise the JVM's. Entries are made absolute because the
		// child runs in dir.
		String path = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		for (String e : path.split(File.pathSeparator))
			cp.append(new File(e).getAbsolutePath()).append(File.pathSeparator);
		cmd.add(cp.toString());
		cmd.add(mainClass);
		for (String a : args)
			cmd.add(a);
		return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
				.redirectOutput(new File(dir, mainClass + ".out")).start();
	}

	/** Runs main to its end (at most 30 s) and returns what it printed. */
	static String run(File dir, String mainClass, String... args) throws Exception {
		Process p = start(dir, mainClass, args);
		// Closing stdin makes any main that reads input see end of stream instead of blocking.
		p.getOutputStream().close();
		// Killed after 30 s. Whatever it printed is still returned.
		if (!p.waitFor(30, TimeUnit.SECONDS))
			p.destroyForcibly();
		return read(new File(dir, mainClass + ".out"));
	}

	/** Waits (at most 20 s) until the file holds text. */
	static boolean await(File f, String text) throws Exception {
		// 200 tries 100 ms apart. A missing file reads as empty.
		for (int i = 0; i < 200; i++) {
			if (read(f).contains(text))
				return true;
			Thread.sleep(100);
		}
		return false;
	}

	static void write(File dir, String name, String text) throws IOException {
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		// ISO_8859_1 stores one byte per character, so string lengths equal file sizes.
		Files.write(f.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
	}

	static String read(File f) throws IOException {
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1) : "";
	}
}
