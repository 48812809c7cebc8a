package com.norsarel.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norsarel.eris.core.rmi.IProperty;

import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * With ERIS_SYSTEM_TEST the POS binds "Property" in the local rmiregistry (default port);
 * a remote reader gets the published properties through it.
 */
public class PropertyServerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A registry on the default port; the test is skipped when that port is taken. */
	private static Registry registry() throws Exception {
		try {
			return LocateRegistry.createRegistry(Registry.REGISTRY_PORT);
		} catch (java.rmi.RemoteException e) {
			Assume.assumeNoException("rmiregistry port in use", e);
			return null;
		}
	}

	@Test(timeout = 30000)
	public void propertyServiceIsBoundInTheLocalRegistry() throws Exception {
		Registry registry = registry();
		PropertyServer server = new PropertyServer(null);
		try {
			assertTrue(server.isConnected());
			IProperty remote = (IProperty) LocateRegistry.getRegistry("127.0.0.1").lookup("Property");
			/* only "asr." paths are published */
			assertNull(remote.getProperty("eris.screen"));
		} finally {
			UnicastRemoteObject.unexportObject(server, true);
			UnicastRemoteObject.unexportObject(registry, true);
		}
	}

	/** From Main: the status line is read from its own labels (line 1 shows the LAN off-line). */
	@Test(timeout = 120000)
	public void mainStatusReadsTheStatusLine() throws Exception {
		Registry registry = registry();
		PosProcess pos = new PosProcess(tmp.newFolder("pos"), "ERIS_SYSTEM_TEST=YES");
		try {
			pos.start().signOn();
			IProperty remote = (IProperty) registry.lookup("Property");
			assertEquals("--//--", remote.getProperty("asr.main.status.1.text"));
		} finally {
			pos.stop();
			UnicastRemoteObject.unexportObject(registry, true);
		}
	}
}
