/*
 * Checks that Log.init uses the log4j configuration named by the log4j.configuration property: the
 * shipped pos/log4j.properties is copied with every .File path moved into a temp folder, then a
 * DetectCharSet read of a one-byte file must leave its INFO line in asr.log.
 */
package com.norsarel.asr;

import static org.junit.Assert.assertTrue;

import com.norsarel.jutils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

public class LogInitTest {

	/** Log.init reads the shipped log4j configuration; a program class's info line reaches its log file. */
	@Test
	public void infoOfProgramClassReachesConfiguredLog() throws Exception {
		File dir = Files.createTempDirectory("asrlog").toFile();
		Properties p = new Properties();
		FileInputStream in = new FileInputStream("pos/log4j.properties");
		p.load(in);
		in.close();
		// every log file of the configuration goes to the temporary folder
		for (String k : p.stringPropertyNames()) {
			if (k.endsWith(".File")) {
				// Keeps only the file name, so a path such as log/asr.log becomes asr.log in the
				// temp folder.
				p.setProperty(k, new File(dir, new File(p.getProperty(k)).getName()).getPath());
			}
		}
		File log = new File(dir, "asr.log");
		File cfg = new File(dir, "log4j.properties");
		FileOutputStream out = new FileOutputStream(cfg);
		p.store(out, null);
		out.close();
		File js = new File(dir, "a.js");
		Files.write(js.toPath(), "x".getBytes("UTF-8"));

		System.setProperty("log4j.configuration", cfg.getPath());
		try {
			Log.init();
			DetectCharSet.getInstance().getFileReader(js.getPath()).close();
		} finally {
			// Cleared in finally so later tests in the same JVM do not pick up this configuration.
			System.clearProperty("log4j.configuration");
		}
		String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
		assertTrue(text, text.contains("INFO") && text.contains("DetectCharSet - getJsReader [" + js.getPath() + "] is_utf8 [true] SET"));
	}
}
