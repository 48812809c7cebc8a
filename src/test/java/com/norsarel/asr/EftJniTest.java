package com.norsarel.asr;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Assume;
import org.junit.Test;

public class EftJniTest {

	/** Without the native EFT library the provider fails cleanly: no init, no responses. */
	@Test
	public void failsCleanlyWithoutNativeLibrary() {
		// Assume skips the test when the library is loaded, so only the failure path runs here.
		Assume.assumeFalse(EftJni.isLoaded());
		IEft eft = new EftJni();
		assertFalse(eft.Init(1, 2));
		assertNull(eft.GetBankCardNames());
		assertNull(eft.directTef(5, new String[] { "a" }, new String[] { "1" }, new String[0]));
		assertFalse(eft.CloseBatch());
		// Shutdown must return without an exception even though Init failed.
		eft.Shutdown();
	}
}
