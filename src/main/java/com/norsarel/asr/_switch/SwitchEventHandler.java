package com.norsarel.asr._switch;

import com.norsarel.asr.RunTime;
import com.norsarel.jutils.Log;
import com.norsarel.switchclient.SwitchClient;
import com.norsarel.switchclient.standin.SwitchLink;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the one switch client of the POS. The switch host is named by the settings SWITCH_HOST and
 * SWITCH_PORT (GdPos.env); without SWITCH_HOST the client works with the in-process switch
 * stand-in. The holder counts as initialized once the switch has answered.
 */
public class SwitchEventHandler {

	private static SwitchEventHandler instance = null;

	private SwitchClient client = null;
	private boolean initialized = false;

	/**
	 * The first attempt has no runtime, so a failure here is only logged.
	 */
	private SwitchEventHandler() {
		init(null, false);
	}

	/**
	 * Synchronized, so concurrent first calls still create one instance.
	 */
	public static synchronized SwitchEventHandler getInstance() {
		if (instance == null)
			instance = new SwitchEventHandler();
		return instance;
	}

	/**
	 * Creates the client on first use and checks that the switch answers. With showError a failure
	 * is also shown on the panel.
	 */
	public synchronized void init(RunTime runtime, boolean showError) {
		// The client is made once and kept. Later calls only repeat the echo.
		if (client == null) {
			SwitchLink link = SwitchLink.fromSettings("SWITCH_HOST", "SWITCH_PORT");
			if (link.isLocal())
				Log.group(getClass()).warn("SWITCH_HOST not set, using the in-process switch stand-in");
			client = new SwitchClient(link);
		}
		try {
			// The echo only proves that the switch answers. initialized always reflects the last
			// attempt.
			Map<String, String> echo = new HashMap<String, String>();
			echo.put("op", "echo");
			client.getLink().send(echo);
			initialized = true;
			Log.group(getClass()).info("Switch initialized");
		} catch (Exception e) {
			initialized = false;
			Log.group(getClass()).error("Switch not available: " + e);
			// The panel message needs both showError and a runtime.
			if (showError && runtime != null)
				runtime.panel.clearLink("SWITCH FUERA DE LINEA", 1);
		}
	}

	public boolean isInitialized() {
		return initialized;
	}

	public SwitchClient getClient() {
		return client;
	}
}
