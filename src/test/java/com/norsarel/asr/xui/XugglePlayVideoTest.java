/*
 * Checks that XugglePlayVideo.playTime reads a file's length from an MP4 movie header and falls
 * back to DEFAULT_SECONDS without one, and that cancel() from another thread makes play() return
 * early.
 */
package com.norsarel.asr.xui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import javax.swing.JPanel;

import org.junit.Test;

public class XugglePlayVideoTest {

	/** The play time comes from the MP4 movie header (duration / timescale). */
	@Test
	public void playTimeFromMovieHeaderAndCancel() throws Exception {
		ByteBuffer mvhd = ByteBuffer.allocate(32);
		// A 32-byte mvhd box holds size, type, version/flags, two zero timestamps, timescale 1000
		// and duration 2500, so 2500 / 1000 s gives 2500 ms.
		mvhd.putInt(32).put("mvhd".getBytes("US-ASCII")).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(2500);
		File f = File.createTempFile("video", ".mp4");
		f.deleteOnExit();
		Files.write(f.toPath(), mvhd.array());
		assertEquals(2500, XugglePlayVideo.playTime(f));

		Files.write(f.toPath(), new byte[64]);
		assertEquals(XugglePlayVideo.DEFAULT_SECONDS * 1000, XugglePlayVideo.playTime(f));

		// cancel ends the play time early
		final XugglePlayVideo player = new XugglePlayVideo(new JPanel());
		// Cancels 200 ms into play() of the header-less file.
		new Thread() {
			public void run() {
				try { Thread.sleep(200); } catch (InterruptedException e) {}
				player.cancel();
			}
		}.start();
		long start = System.currentTimeMillis();
		player.play(f.getPath());
		assertTrue(player.isCanceled());
		assertTrue(System.currentTimeMillis() - start < 5000);
	}
}
