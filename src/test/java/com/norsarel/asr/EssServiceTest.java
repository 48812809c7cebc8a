/*
 * Runs the project's ESS simulator and a lane client as two child processes in a temporary folder.
 * It checks that news goes both ways: typed on the simulator console to the lane, and sent by the
 * lane back. Each process's output is watched in a file named after its main class.
 */
package com.norsarel.asr;

import static org.junit.Assert.assertTrue;

import com.norsarel.asr.xml.ess.ReceiveNews;

import java.io.File;
import java.io.OutputStream;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The ESS supervisor client (EssMessages, EssMessageQueue, EssMessageConsumer)
 * against the project's console ESS simulator SimpleSingleEssServer (fixed port 9999).
 */
public class EssServiceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The POS side, run in the test folder: prints the news the consumer collects. */
	public static class Lane {
		public static void main(String[] args) throws Exception {
			Struc.ctl = Terminal.create();
			EssConfig.MESSAGE_CONSUMER_DELAY = 100;
			EssConfig.MESSAGE_READER_DISCONNECT_DELAY = 100;
			EssMessages ess = new EssMessages("127.0.0.1", 9999, 2000);
			EssMessageConsumer consumer = new EssMessageConsumer(ess, new PendingAuthorizations());
			consumer.start();
			System.out.println("CONNECTED " + ess.getConnection().isConnected());
			// Waits up to 150 times 100 ms for news before printing whatever arrived.
			for (int i = 0; i < 150 && !consumer.hasNews(); i++)
				Thread.sleep(100);
			List<ReceiveNews> news = consumer.getAndClearNews();
			System.out.println("NEWS " + (news.isEmpty() ? "none" : news.get(0).getIDMessage() + " " + news.get(0).getNewsMessage()));
			ess.sendSendNews(5, "Need change", 1);
			// Gives the message time to leave before System.exit ends the process.
			Thread.sleep(500);
			System.exit(0);
		}
	}

	@Test(timeout = 90000)
	public void newsBothWaysThroughTheSimulator() throws Exception {
		File dir = tmp.getRoot();
		File serverOut = new File(dir, SimpleSingleEssServer.class.getName() + ".out");
		Process server = ToolMainsTest.start(dir, SimpleSingleEssServer.class.getName());
		try {
			assertTrue(ToolMainsTest.await(serverOut, "ESS Server is up"));
			Process lane = ToolMainsTest.start(dir, Lane.class.getName());
			File laneOut = new File(dir, Lane.class.getName() + ".out");
			// The console is written only after the lane has connected, so the news has a
			// receiver.
			assertTrue(ToolMainsTest.await(serverOut, "Client connected"));
			OutputStream console = server.getOutputStream();
			// n followed by a line on the console sends that text as news, which the lane receives
			// with id 1000.
			console.write("n\nHello lane\n".getBytes());
			console.flush();
			assertTrue(ToolMainsTest.await(laneOut, "NEWS "));
			lane.waitFor();
			assertTrue(ToolMainsTest.read(laneOut), ToolMainsTest.read(laneOut).contains("CONNECTED true\nNEWS 1000 Hello lane"));
			assertTrue(ToolMainsTest.await(serverOut, "<NewsMessage>Need change</NewsMessage>"));
			console.write("q\n".getBytes());
			console.flush();
		} finally {
			// The simulator is destroyed and awaited even if it ignored q or an assertion failed.
			server.destroy();
			server.waitFor();
		}
	}
}
