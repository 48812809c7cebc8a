/*
 * Runs each lane link in a child JVM through the nested Lane main, which takes a mode (pda, dc,
 * fas, gw, or anything else for the SQL check) and a port, while each test plays the far side: a
 * socket client, a hand-answered ServerSocket, a SimpleTcpServer process or a local MariaDB. Lane
 * reports through printed marker lines (UP, READ, ANSWER, VALID, NO DB) that the tests look for in
 * its output. Processes from ToolMainsTest.start are destroyed in finally blocks.
 */
package com.norsarel.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norsarel.asr.pda.PDA;
import com.norsarel.idcreader.RecordF;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.helpers.AttributesImpl;

/**
 * The PDA lane mirror server, the file access server client, the
 * gateway relationship query and the IDC push to the gateway (answered by the project's SimpleTcpServer) and the JDBC connections of
 * the SqlConnections block. The lane side runs in the test folder, next to the POS event table
 * its records load.
 */
public class LaneLinksTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Binds port 0 to get a port the OS reports free, and closes it so the child process can bind
	 * that number.
	 */
	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	public static class Lane {
		public static void main(String[] args) throws Exception {
			Struc.ctl = Terminal.create();
			Struc.tra = Transact.create();
			int port = Integer.parseInt(args[1]);
			// PDA runs as a daemon thread; UP is printed after start() so the test can begin
			// connecting, and the 20-second sleep keeps main alive until the test destroys the
			// process.
			if (args[0].equals("pda")) {
				PDA pda = new PDA(port);
				pda.setDaemon(true);
				pda.start();
				System.out.println("UP");
				Thread.sleep(20000);
			} else if (args[0].equals("dc")) {
				ActionDCUpdate dc = new ActionDCUpdate();
				AttributesImpl attrs = new AttributesImpl();
				attrs.addAttribute("", "Host", "Host", "CDATA", "127.0.0.1");
				attrs.addAttribute("", "Port", "Port", "CDATA", args[1]);
				dc.configure("Connection", attrs, null);
				// Fixed-width record: the header text left-justified to 32 columns, then F, then
				// 45 spaces, 78 characters in all; the test expects store 3, terminal 12 and
				// transaction 42 in the gateway message.
				String f = String.format("%-32sF%45s", "0003 012 261212 131500 0042", "");
				dc.send(new RecordF(1, f), f + "\r\n");
				Thread.sleep(3000);
			} else if (args[0].equals("fas")) {
				// The client takes its host and port from these properties; the loop polls
				// conected at most 100 times, 100 ms apart (about 10 seconds), and goes on either
				// way.
				System.setProperty("FILEACCESS_SERVER", "127.0.0.1");
				System.setProperty("FILEACCESS_PORT", args[1]);
				Struc.fileAccessIo = new FileAccessClient();
				Struc.fileAccessIo.start();
				for (int i = 0; i < 100 && !Struc.fileAccessIo.conected; i++)
					Thread.sleep(100);
				FileAccessDatIo plu = new FileAccessDatIo("PLU", "S_PLU", 0, 82);
				// Concatenation runs left to right: read(3), then pb, then read(4). Against the
				// test's answers this gives READ 9 ARROZ 1KG 0, with pb holding record 3's text.
				System.out.println("READ " + plu.read(3, 0) + " " + plu.pb + " " + plu.read(4, 0));
			} else if (args[0].equals("gw")) {
				// Reuses the AuthorizationServiceTest configuration on this port, renaming its
				// Gift component to Gateway-TxRelationshipQuery and swapping the AFString request
				// and response factories for GwTxRelQuery and GwTxRelQueryResponse.
				ToolMainsTest.write(new File("."), "as-config.xml", String.format(AuthorizationServiceTest.AS_CONFIG, port)
						.replace("Gift", "Gateway-TxRelationshipQuery").replace("AFString\"/><response factory=\"com.norsarel.asr.AFString",
								"GwTxRelQuery\"/><response factory=\"com.norsarel.asr.GwTxRelQueryResponse"));
				AuthorizationService.INSTANCE = new AuthorizationService();
				AuthorizationService.INSTANCE.create(true);
				// The test's server answers only a request containing
				// <transaction>45</transaction>, which matches the last value here.
				Object answer = AuthorizationService.INSTANCE.getComponent("Gateway-TxRelationshipQuery").query(RunTime.get(),
						new Object[] { 12, "20261212", 3, 45 });
				System.out.println("ANSWER " + new GwTxRelQueryResponse().toNiceString(answer));
			} else {
				Map<String, String> options = new HashMap<String, String>();
				options.put("Driver", "org.mariadb.jdbc.Driver");
				options.put("Url", "jdbc:mariadb://127.0.0.1:" + port + "/test");
				options.put("User", "root");
				options.put("Password", "");
				options.put("select", "SELECT tipo, variedad, inicio, fin, indicador, fecha FROM lane_boletin WHERE tipo = ? AND variedad = ? AND inicio <= ? AND fin >= ?");
				RunTime.sqlMgr.add(BoletinTicket.class.getName(), options);
				BoletinTicket boletin = new BoletinTicket();
				Sql sql;
				try {
					sql = RunTime.sqlMgr.getConnection(boletin);
				} catch (RuntimeException e) {
					System.out.println("NO DB");
					System.exit(0);
					return;
				}
				sql.update("DROP TABLE IF EXISTS lane_boletin");
				sql.update("CREATE TABLE lane_boletin (tipo INT, variedad INT, inicio VARCHAR(20), fin VARCHAR(20), indicador DECIMAL(3), fecha VARCHAR(8))");
				// One row: type 1, variety 2, ticket range 100 to 200, indicator 2; it is in place
				// before boletin.create runs.
				sql.insert("INSERT INTO lane_boletin VALUES (1, 2, '100', '200', 2, '01012000')");
				boletin.create(options);
				/* ticket 150 is in an expired bulletin, 300 in none, 120 with type 3 in none */
				System.out.println("VALID " + boletin.valido(1, 2, "150") + " " + boletin.valido(1, 2, "300") + " " + boletin.valido(3, 2, "120"));
				sql.update("DROP TABLE lane_boletin");
				RunTime.sqlMgr.release(boletin, sql);
			}
			System.exit(0);
		}
	}

	/**
	 * Reads one frame: STX (2) bytes are dropped, reading stops at ETX (3) or end of stream, and
	 * each byte becomes one char, so "\002<a/>\003" gives "<a/>".
	 */
	private static String frame(InputStream in) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int c; (c = in.read()) >= 0 && c != 3;)
			if (c != 2)
				sb.append((char) c);
		return sb.toString();
	}

	@Test(timeout = 60000)
	public void pdaGetsThePosDataAndBadFramesDropTheLink() throws Exception {
		int port = freePort();
		Process lane = ToolMainsTest.start(tmp.getRoot(), Lane.class.getName(), "pda", String.valueOf(port));
		try {
			assertTrue(ToolMainsTest.await(new File(tmp.getRoot(), Lane.class.getName() + ".out"), "UP"));
			Socket s = null;
			// UP can be printed before the server listens, so connecting is retried up to 50
			// times, 100 ms apart.
			for (int i = 0; i < 50 && s == null; i++) {
				try {
					s = new Socket("127.0.0.1", port);
				} catch (java.io.IOException e) {
					Thread.sleep(100);
				}
			}
			s.setSoTimeout(5000);
			// An unframed message must make the PDA close the link, so the read returns -1 within
			// the 5-second timeout.
			s.getOutputStream().write("<message/>".getBytes());
			assertEquals(-1, s.getInputStream().read());
			s.close();
			try (Socket pda = new Socket("127.0.0.1", port)) {
				pda.setSoTimeout(5000);
				pda.getOutputStream().write("\002<message><client-ready/></message>\003".getBytes());
				assertEquals("<message><pos-number>1</pos-number><cashier-name login=\"false\"></cashier-name><decimals>2</decimals></message>",
						frame(pda.getInputStream()));
			}
		} finally {
			lane.destroy();
		}
	}

	@Test(timeout = 60000)
	public void committedTransactionGoesToTheGateway() throws Exception {
		File dir = tmp.getRoot();
		int port = freePort();
		// The server answers a request containing insert-transaction with the contents of ack.xml.
		ToolMainsTest.write(dir, "sts-config.xml", "<sts-config><file-response><grep file-name=\"ack.xml\" close=\"true\">"
				+ "<string-match value=\"insert-transaction\"/></grep></file-response></sts-config>");
		ToolMainsTest.write(dir, "ack.xml", "<transaction/>");
		Process server = ToolMainsTest.start(dir, SimpleTcpServer.class.getName(), "sts-config.xml", String.valueOf(port), "UTF-8", "2000");
		try {
			assertTrue(ToolMainsTest.await(new File(dir, SimpleTcpServer.class.getName() + ".out"), "Accepting connections"));
			ToolMainsTest.run(dir, Lane.class.getName(), "dc", String.valueOf(port));
			String log = ToolMainsTest.read(new File(dir, "sts-messages.dat"));
			assertTrue(log, log.contains("<store>3</store>") && log.contains("<terminal>12</terminal>")
					&& log.contains("<transaction>42</transaction>") && log.contains("<relationship-type>DETAIL</relationship-type>"));
			assertTrue(log, log.contains("S:<transaction/>"));
		} finally {
			server.destroy();
		}
	}

	@Test(timeout = 60000)
	public void fileAccessServerRecordsAreRead() throws Exception {
		try (ServerSocket fas = new ServerSocket(0)) {
			Process lane = ToolMainsTest.start(tmp.getRoot(), Lane.class.getName(), "fas", String.valueOf(fas.getLocalPort()));
			try (Socket s = fas.accept()) {
				s.setSoTimeout(10000);
				StringBuilder asked = new StringBuilder();
				for (int i = 0; i < 4; i++) {
					String req = frame(s.getInputStream());
					// Keeps only each request's ServiceName value; a request without one is
					// appended whole and the order check fails.
					asked.append(req.replaceAll(".*ServiceName=\"([^\"]*)\".*", "$1")).append(' ');
					// Open gets handle 5 and error code 0, a request for record 3 gets its text,
					// and anything else, such as record 4, gets error 10.
					String answer = req.contains("\"Open\"") ? "ErrorCode=\"0\" Handle=\"5\""
							: req.contains("RecordNumber=\"3\"") ? "Error=\"0\" Record=\"ARROZ 1KG\" RecordNumber=\"3\"" : "Error=\"10\"";
					s.getOutputStream().write(("\002<Service " + answer + "/>\003").getBytes());
				}
				assertEquals("Echo Test Open Search Search ", asked.toString());
				lane.waitFor();
				String out = ToolMainsTest.read(new File(tmp.getRoot(), Lane.class.getName() + ".out"));
				/* record 3 is read from the server; record 4 is past its end */
				assertTrue(out, out.contains("READ 9 ARROZ 1KG 0"));
			} finally {
				lane.destroy();
			}
		}
	}

	@Test(timeout = 60000)
	public void gatewayRelationshipQueryIsAnswered() throws Exception {
		File dir = tmp.getRoot();
		int port = freePort();
		// The match values are escaped for the XML attribute; unescaped they are <query> and
		// <transaction>45</transaction>, and both must match before answer.xml is sent.
		ToolMainsTest.write(dir, "sts-config.xml", "<sts-config><file-response><grep file-name=\"answer.xml\" close=\"true\">"
				+ "<string-match value=\"&lt;query>\"/><string-match value=\"&lt;transaction>45&lt;/transaction>\"/></grep></file-response></sts-config>");
		ToolMainsTest.write(dir, "answer.xml", "<transaction method=\"query\" service=\"tx-relationship\" transaction=\"45\" store=\"12\""
				+ " terminal=\"3\" checker=\"0\"><tx-relationship><query-response><response-code>0</response-code>"
				+ "<response-message>SIN RELACION</response-message></query-response></tx-relationship></transaction>");
		Process server = ToolMainsTest.start(dir, SimpleTcpServer.class.getName(), "sts-config.xml", String.valueOf(port), "UTF-8", "2000");
		try {
			assertTrue(ToolMainsTest.await(new File(dir, SimpleTcpServer.class.getName() + ".out"), "Accepting connections"));
			String out = ToolMainsTest.run(dir, Lane.class.getName(), "gw", String.valueOf(port));
			assertTrue(out, out.contains("ANSWER Code=0 Message=SIN RELACION"));
		} finally {
			server.destroy();
		}
	}

	@Test(timeout = 60000)
	public void bulletinTicketsAreCheckedInTheDatabase() throws Exception {
		String out = ToolMainsTest.run(tmp.getRoot(), Lane.class.getName(), "sql", "3306");
		org.junit.Assume.assumeFalse("no MariaDB on 127.0.0.1:3306", out.contains("NO DB"));
		assertTrue(out, out.contains("VALID false true true"));
	}
}
