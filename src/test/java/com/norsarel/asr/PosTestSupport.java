package com.norsarel.asr;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.Map;

/** Headless window (GdPosNull) and configuration files for tests that run program paths. */
final class PosTestSupport
{
	private PosTestSupport()
	{
	}

	/** A Gui on a GdPosNull panel; off the event thread its messages go to the status line. */
	static GdPosNull gui() throws Exception
	{
		if (Action.gui == null)
		{
			Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
			f.setAccessible(true);
			Object unsafe = f.get(null);
			Gui gui = (Gui) unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, Gui.class);
			gui.panel = new GdPosNull();
			Action.gui = gui;
		}
		return (GdPosNull) Action.gui.panel;
	}

	/** Last text shown on the status line. */
	@SuppressWarnings("unchecked")
	static String status() throws Exception
	{
		Field f = GdPosNull.class.getDeclaredField("labelMap");
		f.setAccessible(true);
		return ((Map<String, String>) f.get(gui())).get("dspStatus.0");
	}

	/** Parses a P_REGCONF.XML made of the given blocks. */
	static void configure(String blocks) throws Exception
	{
		File file = File.createTempFile("regconf", ".xml");
		file.deleteOnExit();
		FileWriter w = new FileWriter(file);
		w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Configuration>" + blocks + "</Configuration>");
		w.close();
		if (!POSConfigurations.getInstance().initialize(file.getPath()))
			throw new IllegalStateException("configuration not read");
	}
}
