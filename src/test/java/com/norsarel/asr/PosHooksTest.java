/*
 * Each test runs Lane.main in a separate JVM whose working folder is the test folder, so the
 * relative files it reads and writes land there and static state such as Struc cannot leak between
 * tests. Lane sets up the terminal and transaction records, runs the scenario named by its first
 * argument, prints one summary after "RESULT " and exits. lane() returns that summary, and the
 * test checks it together with the files left behind.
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
 * SNMP status and trap files, the scheduled reboot file, a data-entry
 * script and the Hoc-Us request queue, each run in a POS home of its own (the test folder).
 */
public class PosHooksTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	public static class Lane {
		public static void main(String[] args) throws Exception {
			Struc.ctl = Terminal.create();
			Struc.tra = Transact.create();
			StringBuilder sb = new StringBuilder();
			// The first clock event leaves .reboot in place, giving "true"; the NOW file is
			// removed, giving "false". reboot.sh runs apart from this process, which is why the
			// test awaits rebooted.txt.
			if (args[0].equals("reboot")) {
				/* a reboot not before 2045 waits; NOW (no restriction) runs reboot.sh */
				ToolMainsTest.write(new File("."), ".reboot", "IDLE,DATETIME=01/01/45 00:00:00");
				RebootHandler reboot = new RebootHandler();
				reboot.onGuiEvent(new GuiStateClock(261212, 120000));
				sb.append(new File(".reboot").exists());
				ToolMainsTest.write(new File("."), ".reboot", "NOW\n");
				reboot.onGuiEvent(new GuiStateClock(261212, 120000));
				sb.append(' ').append(new File(".reboot").exists());
			} else if (args[0].equals("snmp")) {
				FileSnmp snmp = FileSnmp.getInstance();
				snmp.setEnabled(true);
				snmp.setFieldSeparator(";");
				snmp.setStaticDataFilePath("static.dat");
				snmp.setFiscalErrorFilePath("fiscal.dat");
				snmp.setMacAddressCmd("echo 00:0a:0b");
				snmp.setSerialNumberCmd("echo SN-7");
				snmp.setTrapFolderPath("traps");
				// saveAll writes static.dat, whose last two fields are the outputs of the echo
				// commands, 00:0a:0b and SN-7, joined by ";".
				snmp.saveAll();
				snmp.addFiscalError(3, 40, "PAPER OUT");
				/* a query the host does not answer raises a trap naming the connection */
				ToolMainsTest.write(new File("."), "as-config.xml", String.format(AuthorizationServiceTest.AS_CONFIG, Integer.parseInt(args[1])));
				AuthorizationService.INSTANCE = new AuthorizationService();
				AuthorizationService.INSTANCE.create(true);
				sb.append(AuthorizationService.INSTANCE.getComponent("Gift").query(null, new Object[] { "BAL 1" }));
			} else if (args[0].equals("js")) {
				java.util.List<Object> inputs = new java.util.ArrayList<Object>();
				inputs.add("a");
				// The script's options come from the text after its file name. With one input the
				// script returns LANE-1 and executeInput gives true; with none it returns null and
				// executeInput gives false.
				DataEntryJsInput entry = new DataEntryJsInput("JS", 1, "entry.js prefix=LANE");
				sb.append(entry.executeInput(inputs, null)).append(' ').append(entry.resultInput);
				inputs.clear();
				sb.append(' ').append(entry.executeInput(inputs, null));
			} else {
				// Lane 0 files request CID-1. isReady is false until record 1 has status 1, and
				// afterwards it is true with the request at record 1.
				Struc.ctl.lan = 0;
				Struc.rHCA = new Struc.LocalHCA();
				Struc.rHCA.key = "CID-1";
				sb.append(HoCus.isReady());
				/* another lane takes the request and marks it ready */
				Struc.LocalHCA other = new Struc.LocalHCA();
				other.read(1);
				other.sts = 1;
				other.write(1);
				sb.append(' ').append(HoCus.isReady()).append(' ').append(Struc.rHCA.recno);
			}
			System.out.println("RESULT " + sb);
			// exit ends the JVM even if threads the scenario started are still running, so the
			// child cannot outlive its output.
			System.exit(0);
		}
	}

	private String lane(String... args) throws Exception {
		String out = ToolMainsTest.run(tmp.getRoot(), Lane.class.getName(), args);
		// The summary is whatever follows the 7 characters of "RESULT "; if the marker is missing,
		// the whole output becomes the failure message.
		int i = out.indexOf("RESULT ");
		assertTrue(out, i >= 0);
		return out.substring(i + 7).trim();
	}

	@Test(timeout = 60000)
	public void rebootFileWaitsForItsDateThenRunsTheScript() throws Exception {
		File dir = tmp.getRoot();
		new File(dir, "log").mkdir();
		ToolMainsTest.write(dir, "reboot.sh", "#!/bin/sh\necho rebooted > rebooted.txt\n");
		new File(dir, "reboot.sh").setExecutable(true);
		assertEquals("true false", lane("reboot"));
		assertTrue(ToolMainsTest.await(new File(dir, "rebooted.txt"), "rebooted"));
	}

	@Test(timeout = 60000)
	public void snmpFilesAndTrapOfAnUnansweredQuery() throws Exception {
		File dir = tmp.getRoot();
		new File(dir, "traps").mkdir();
		assertEquals("null", lane("snmp", String.valueOf(LaneLinksTest.freePort())));
		assertTrue(ToolMainsTest.read(new File(dir, "static.dat")).endsWith(";00:0a:0b;SN-7"));
		assertEquals("3;40;PAPER OUT;0;0", ToolMainsTest.read(new File(dir, "fiscal.dat")).trim());
		assertEquals("C1\n", ToolMainsTest.read(new File(dir, "traps/trap.0.dat")));
	}

	@Test(timeout = 60000)
	public void dataEntryScriptGivesTheInputOrRejectsIt() throws Exception {
		ToolMainsTest.write(tmp.getRoot(), "entry.js", "function executeInput(rt, list, item, options) {\n"
				+ "  return list.size() > 0 ? options.get('prefix') + '-' + list.size() : null;\n}\n");
		assertEquals("true LANE-1 false", lane("js"));
	}

	@Test(timeout = 60000)
	public void hocusRequestWaitsUntilAnotherLaneIsReady() throws Exception {
		assertEquals("false true 1", lane("hocus"));
		assertFalse(ToolMainsTest.read(new File(tmp.getRoot(), "data/S_HCA.DAT")).isEmpty());
	}
}
