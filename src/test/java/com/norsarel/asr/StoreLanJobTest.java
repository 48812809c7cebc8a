package com.norsarel.asr;

import static org.junit.Assert.assertTrue;
import static com.norsarel.asr.DeviceHelper.ENTER;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.norsarel.storeserver.StoreServer;

/**
 * End to end: Main on the store LAN (LAN_SERVER) with the store-server stand-in
 * running on the files of servers/store: the server's PLU price, the local-only item, the data
 * collect copied to the server, the end of day off-line and on-line; password change and sign-off
 * on the server.
 */
public class StoreLanJobTest
{
	private static final int PORT = 42410;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void serverPluDataCollectCopyAndEndOfDay() throws Exception
	{
		// With PRIMARY_SOURCE_PLU=1, 4711 sells at the server's price of 1.35: 1.35 + 2.40 = 3.75.
		PosProcess pos = new PosProcess(tmp.newFolder("pos"), "LAN_SERVER=127.0.0.1:" + PORT, "PRIMARY_SOURCE_PLU=1",
				"INTERVAL_SERVER_PLU=500"); // the server price is probed every 0.5 s
		File store = new File(pos.home, "servers/store");
		StoreServer server = start(store);
		try
		{
			pos.start().waitFor("log/asr.log", "Store server 127.0.0.1:" + PORT + " on-line");
			pos.signOn().keys("4711", ENTER, "4712", ENTER, 'T', "5.00", 'C');
			String receipt = pos.waitFor("devices/PosPrinter.1-rec.txt", "CHANGE");
			assertTrue(receipt, receipt.matches("(?s).*MILK 1L +1\\.35B\\s+4712\\s+BREAD +2\\.40B\\s+TOTAL +3\\.75.*"));
			// The data collect is awaited in the server's folder, not in the POS home, since it
			// must have been copied there.
			String idc = waitFor(new File(store, "S_IDC001.DAT"), ":F::00:0001:        00001001:00+00002+000000375");
			assertTrue(idc, idc.contains(":S::00:0001:            4712+"));

			// The server is closed first, so the end of day runs off-line and is expected to end
			// with status 16.
			server.close();
			pos.keys('Z');
			pos.waitFor("log/asr.log", "endOfDay(8) - Status: 16");
			pos.waitFor("log/asr.log", "Store server off-line");

			server = start(store);
			pos.keys(383);
			// The POS logs " on-line" once per link. Fewer than 3 pieces means the second link is
			// not up yet. 300 polls of 100 ms give 30 s, which covers the 10 s retry.
			for (int i = 0; i < 300 && pos.read("log/asr.log").split(" on-line", -1).length < 3; i++)
				Thread.sleep(100); // the link is tried again every 10 s
			pos.keys('Z');
			pos.waitFor("devices/PosPrinter.1-rec.txt", "END OF DAY");
			waitFor(new File(store, "S_IDC001.DAT"), ":F::00:0001:        00001001:99+");
		}
		finally
		{
			pos.stop();
			// server holds the second instance by now; the first was closed above.
			server.close();
		}
	}

	/**
	 * On the store LAN: the new password reaches the server (the old one is refused at the
	 * next sign-on, the new one signs on), each sign-off registers there, so supervisor 801 signs on
	 * without a forced close of cashier 1 and runs the end of day.
	 */
	@Test
	public void passwordChangeAndSignOffReachServer() throws Exception
	{
		PosProcess pos = new PosProcess(tmp.newFolder("pos"), "LAN_SERVER=127.0.0.1:" + PORT, "asr.KeylockBaseName=Keylock.");
		File ctl = new File(pos.home, "servers/store/S_CTL.DAT");
		StoreServer server = start(ctl.getParentFile());
		try
		{
			pos.start().waitFor("log/asr.log", "Store server 127.0.0.1:" + PORT + " on-line");
			pos.signOn().keys('N');
			pos.keys("1234", ENTER);
			pos.keys("4321", ENTER);
			pos.keys("4321", ENTER);
			pos.keys('L');
			// The server's control file must show cashier 1's change after 'L' before the next
			// sign-on.
			waitFor(ctl, "0001:02:001");
			pos.keys("1", ENTER, "1234", ENTER);
			pos.waitFor("log/asr.log", "signOn(1) - Status: 8");
			pos.keys(383, "1", ENTER, "4321", ENTER);
			waitFor(ctl, "0001:01:001");
			pos.keys('L');
			waitFor(ctl, "0001:02:001");
			// The keylock base name set above makes this device Keylock.1.
			pos.device("Keylock.1", "3\n"); // supervisor
			pos.keys("801", ENTER, "5678", ENTER);
			pos.keys('Z');
			String receipt = pos.waitFor("devices/PosPrinter.1-rec.txt", "END OF DAY");
			assertTrue(receipt, receipt.contains("SUPERVISOR    801   OTTO SUPERVISOR") && !receipt.contains("FORCED CLOSE"));
			waitFor(ctl, "0801:99:001");
		}
		finally
		{
			pos.stop();
			server.close();
		}
	}

	private static StoreServer start(File folder) throws Exception
	{
		StoreServer server = new StoreServer(PORT, folder);
		Thread t = new Thread(server, "store server");
		// Daemon thread, so a server left running never keeps the JVM alive.
		t.setDaemon(true);
		t.start();
		return server;
	}

	/** Waits up to 30 s until the file holds the text; its text. */
	private static String waitFor(File f, String text) throws Exception
	{
		String s = "";
		// Up to 300 reads, 100 ms apart (30 s in all). The sleep sits in the update part, so the
		// first read is immediate. A missing file reads as empty.
		for (int i = 0; i < 300 && !s.contains(text); i++, Thread.sleep(100))
			s = f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1) : "";
		assertTrue(f + " without " + text, s.contains(text));
		return s;
	}
}
