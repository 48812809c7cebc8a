package com.norsarel.asr;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norsarel.eris.core.rmi.IProperty;

import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import org.junit.Assume;
import org.junit.Test;

/**
 * With ERIS_SYSTEM_TEST the POS binds "Property" in the local rmiregistry (default port);
 * a remote reader gets the published properties through it.
 */
public class PropertyServerTest {

	@Test(timeout = 30000)
	public void propertyServiceIsBoundInTheLocalRegistry() throws Exception {
		Registry registry;
		try {
			// Registry.REGISTRY_PORT is 1099. If another process holds it, the test is skipped
			// rather than failed.
			registry = LocateRegistry.createRegistry(Registry.REGISTRY_PORT);
		} catch (java.rmi.RemoteException e) {
			Assume.assumeNoException("rmiregistry port in use", e);
			return;
		}
		// The server connects on creation, so isConnected is checked before any lookup.
		PropertyServer server = new PropertyServer(null);
		try {
			assertTrue(server.isConnected());
			IProperty remote = (IProperty) LocateRegistry.getRegistry("127.0.0.1").lookup("Property");
			/* only "asr." paths are published */
			assertNull(remote.getProperty("eris.screen"));
		} finally {
			// Both are unexported so a later run in the same JVM can create the registry again.
			UnicastRemoteObject.unexportObject(server, true);
			UnicastRemoteObject.unexportObject(registry, true);
		}
	}
}
