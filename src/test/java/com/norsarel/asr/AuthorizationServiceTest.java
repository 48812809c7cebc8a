/*
 * Runs authorization-service scenarios in child JVMs started in a temporary folder through
 * ToolMainsTest, then checks the lines they print and the files they leave behind. The nested
 * Session and LayawayLane classes are the main classes of those child processes. The test methods
 * write the config files, pick a free port and wait for output lines. The two sides share state
 * only through files in the folder: the configs, late.txt, the "up" flag, the queue files and
 * sts-messages.dat. The policy test runs in-process.
 */
package com.norsarel.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The store-and-forward authorization service of as-config.xml talking to
 * the project's SimpleTcpServer or, for layaways, through MethodConnection to the JSON layaway
 * client, and the queue dump tool AuthorizationService.main.
 */
public class AuthorizationServiceTest {

	/**
	 * Each test gets a fresh folder, so queue files such as as-q1.dat never carry over from one
	 * test to the next.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * This is a format string whose %d is the SimpleTcpServer port. LayawayLane rewrites it by
	 * plain replacement of "Gift", "com.norsarel.asr.ConnectionMgr" and "AFString", so those
	 * substrings must stay in the text. Queue Q1 carries the sendInBackground policy, whose name
	 * both mains pass to sendPending.
	 */
	static final String AS_CONFIG = "<authorization-service dispatcher-delay=\"1000\"><persistent-queues>"
			+ "<queue name=\"Q1\" pending-file-name=\"as-q1.dat\" historical-file-name=\"as-q1h.dat\" enable-historical=\"true\">"
			+ "<policy name=\"sendInBackground\" value=\"true\"/></queue>"
			+ "</persistent-queues><connections><connection name=\"C1\" type=\"com.norsarel.asr.ConnectionMgr\""
			+ " protocol=\"com.norsarel.asr.SimpleTcpProtocol\" host=\"127.0.0.1\" port=\"%d\" timeout=\"1500\" encoding=\"ISO-8859-1\"/>"
			+ "</connections><authorization-component name=\"Gift\"><operation factory=\"com.norsarel.asr.AFString\"/>"
			+ "<response factory=\"com.norsarel.asr.AFString\"/><connection-instance name=\"C1\"/><persistens name=\"Q1\"/>"
			+ "</authorization-component></authorization-service>";

	/**
	 * Requests containing AUTH are answered from ok.txt and those containing SAF from late.txt.
	 * The test writes ok.txt up front, but late.txt only appears partway through Session.
	 */
	static final String STS_CONFIG = "<sts-config><file-response>"
			+ "<grep file-name=\"ok.txt\" close=\"true\"><string-match value=\"AUTH\"/></grep>"
			+ "<grep file-name=\"late.txt\" close=\"true\"><string-match value=\"SAF\"/></grep>"
			+ "</file-response></sts-config>";

	/** Runs in the test folder: a POS-side session of component Gift against SimpleTcpServer. */
	public static class Session {
		public static void main(String[] args) throws Exception {
			int port = Integer.parseInt(args[0]);
			// The server's encoding and 1500 timeout match connection C1 in AS_CONFIG. As a daemon
			// thread it does not keep the JVM alive.
			SimpleTcpServer server = new SimpleTcpServer("sts-config.xml", port, "ISO-8859-1", 1500, true);
			server.setDaemon(true);
			server.start();
			AuthorizationService.INSTANCE = new AuthorizationService();
			AuthorizationService.INSTANCE.create(true);
			AuthorizationComponent c = AuthorizationService.INSTANCE.getComponent("Gift");
			c.getPersistentQueue().load();
			// The tokens appended here produce "RESULT true true APPROVED false true false true
			// false": start, AUTH 1 authorized, its response, SAF 2 refused, pending, nothing
			// pending after the retry, start, and HOLD 3 refused.
			StringBuilder sb = new StringBuilder();
			sb.append(c.startTransaction());
			sb.append(' ').append(c.authorize(null, null, new Object[] { "AUTH 1" }, null, true, false, false, -1, 0));
			sb.append(' ').append(c.getResponse(0));
			// the host fails on SAF 2 (no response file yet): kept as pending
			sb.append(' ').append(c.authorize(null, null, new Object[] { "SAF 2" }, null, true, true, false, -1, 0));
			c.closeTransaction();
			sb.append(' ').append(c.hasAnyPending());
			// the host recovers: the background retry sends it
			java.nio.file.Files.write(new File("late.txt").toPath(), "LATE-OK".getBytes());
			c.sendPending("sendInBackground", false);
			sb.append(' ').append(c.hasAnyPending());
			sb.append(' ').append(c.startTransaction());
			// HOLD 3 matches neither grep rule, so it stays in the pending queue; the dump later
			// shows it as [SENT NO RESPONSE].
			sb.append(' ').append(c.authorize(null, null, new Object[] { "HOLD 3" }, null, true, true, false, -1, 0));
			c.closeTransaction();
			System.out.println("RESULT " + sb);
			// Exits explicitly so the server thread and any service threads cannot keep the
			// process running.
			System.exit(0);
		}
	}

	/** Runs in the test folder: a layaway created while its JSON service is down, sent later. */
	public static class LayawayLane {
		public static void main(String[] args) throws Exception {
			Struc.ctl = Terminal.create();
			Struc.tra = Transact.create();
			com.norsarel.asr.layaway.client.ClientJSon client = new com.norsarel.asr.layaway.client.ClientJSon();
			org.xml.sax.helpers.AttributesImpl attrs = new org.xml.sax.helpers.AttributesImpl();
			// No listener exists on this port yet, so the layaway created below cannot reach its
			// service.
			attrs.addAttribute("", "Url", "Url", "CDATA", "http://127.0.0.1:" + args[0] + "/lay");
			attrs.addAttribute("", "ConnectionTimeout", "ConnectionTimeout", "CDATA", "2000");
			client.configure("Client", attrs, null);
			com.norsarel.asr.layaway.core.SafConnection.init(client, client);
			// This writes the config into the lane's own working folder, because the test does not
			// write one for this scenario. String.replace changes every occurrence, so both the
			// operation and response factories become AFObject.
			ToolMainsTest.write(new File("."), "as-config.xml", String.format(AS_CONFIG, 0).replace("Gift", "Layaway")
					.replace("com.norsarel.asr.ConnectionMgr", "com.norsarel.asr.MethodConnection").replace("AFString", "AFObject"));
			AuthorizationService.INSTANCE = new AuthorizationService();
			AuthorizationService.INSTANCE.create(true);
			AuthorizationComponent c = AuthorizationService.INSTANCE.getComponent("Layaway");
			c.getPersistentQueue().load();
			java.util.List<Object> none = new java.util.ArrayList<Object>();
			new com.norsarel.asr.layaway.core.SafConnection().safCreate(new com.norsarel.asr.layaway.json.LayawayRequest(),
					(java.util.List) none, (java.util.List) none, (java.util.List) none, (java.util.List) none);
			System.out.println("PENDING " + c.hasAnyPending());
			// The test creates "up" only after its HTTP server is listening, so the retry cannot
			// run too early.
			while (!new File("up").exists())
				Thread.sleep(100);
			c.sendPending("sendInBackground", false);
			System.out.println("SENT " + !c.hasAnyPending());
			System.exit(0);
		}
	}

	@Test(timeout = 60000)
	public void layawayCreatedOfflineIsForwardedLater() throws Exception {
		File dir = tmp.getRoot();
		int port;
		// Binding port 0 and closing the socket yields a free port number that both processes can
		// use.
		try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Process lane = ToolMainsTest.start(dir, LayawayLane.class.getName(), String.valueOf(port));
		File out = new File(dir, LayawayLane.class.getName() + ".out");
		try {
			// "PENDING true" shows that the offline create was queued instead of lost.
			assertTrue(ToolMainsTest.read(out), ToolMainsTest.await(out, "PENDING true"));
			// This server binds the lane's port; its context is the configured Url path plus
			// /createLayaway. It answers 200 only to POST, and 405 otherwise.
			com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", port), 0);
			server.createContext("/lay/createLayaway", ex -> {
				byte[] b = "{\"description\":\"created\",\"errorCode\":\"OK\"}".getBytes();
				ex.sendResponseHeaders(ex.getRequestMethod().equals("POST") ? 200 : 405, b.length);
				ex.getResponseBody().write(b);
				ex.close();
			});
			server.start();
			try {
				ToolMainsTest.write(dir, "up", "");
				assertTrue(ToolMainsTest.read(out), ToolMainsTest.await(out, "SENT true"));
			} finally {
				server.stop(0);
			}
		} finally {
			// The lane normally exits by itself; destroy covers the case where it hangs or an
			// assertion fails.
			lane.destroy();
		}
	}

	@Test
	public void policiesMatchByNameOrAllAndNoneAlwaysHolds() {
		java.util.Map<String, String> queue = new java.util.HashMap<String, String>();
		queue.put("sendOnInit", "true");
		assertTrue(AuthorizationPersistens.hasPolicy(queue, "sendOnInit"));
		assertFalse(AuthorizationPersistens.hasPolicy(queue, "sendOnClear"));
		// P_NONE matches even though it is not in the map.
		assertTrue(AuthorizationPersistens.hasPolicy(queue, AuthorizationPersistens.P_NONE));
		queue.put(AuthorizationPersistens.P_ALL, "true");
		// Once P_ALL is present, any policy name matches.
		assertTrue(AuthorizationPersistens.hasPolicy(queue, "sendOnClear"));
		/* policies passed with a message: a missing list never matches */
		assertFalse(AuthorizationPersistens.hasPolicy((java.util.List<String>) null, "dontSendSafInMain"));
		assertTrue(AuthorizationPersistens.hasPolicy(java.util.Arrays.asList("dontSendSafInMain"), "dontSendSafInMain"));
	}

	@Test(timeout = 90000)
	public void storeAndForwardThenDumpOfTheQueues() throws Exception {
		File dir = tmp.getRoot();
		int port;
		try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
			port = s.getLocalPort();
		}
		ToolMainsTest.write(dir, "as-config.xml", String.format(AS_CONFIG, port));
		ToolMainsTest.write(dir, "sts-config.xml", STS_CONFIG);
		ToolMainsTest.write(dir, "ok.txt", "APPROVED");

		String out = ToolMainsTest.run(dir, Session.class.getName(), String.valueOf(port));
		assertTrue(out, out.contains("RESULT true true APPROVED false true false true false"));
		// The server's log records the received AUTH 1 and the LATE-OK text it sent back.
		String log = ToolMainsTest.read(new File(dir, "sts-messages.dat"));
		assertTrue(log, log.contains("R:AUTH 1") && log.contains("S:LATE-OK"));

		// With a component name, the main dumps that component's queues: P entries are pending and
		// H entries are history.
		String dump = ToolMainsTest.run(dir, AuthorizationService.class.getName(), "Gift");
		assertTrue(dump, dump.contains("P.0.1.0") && dump.contains("[HOLD 3]") && dump.contains("[SENT NO RESPONSE]"));
		assertTrue(dump, dump.contains("H.0.1.0") && dump.contains("[AUTH 1] [RESPONSE OK]"));
		/* the retried SAF 2 went to the history answered and marked as sent from the pending queue */
		assertTrue(dump, dump.contains("[SAF 2] [RESPONSE OK] [TYPE 21]"));

		String list = ToolMainsTest.run(dir, AuthorizationService.class.getName());
		// With no argument, it lists the configured components instead; log4j warning lines are
		// stripped first.
		assertEquals("Specify one of the following components: \n\tGift\n", list.replaceAll("log4j:.*\n", ""));
	}
}
