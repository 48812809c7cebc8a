package com.norsarel.asr;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Operator panel for tests without a screen: keeps the messages the program shows and answers
 * every prompt with {@link #answer}. Built without running Gui's constructor (no window).
 */
public class TestGui extends Gui {
	public static final List<String> shown = new ArrayList<String>();
	public static int answer = 1;

	private TestGui() {
		super(null, null);
	}

	/** Puts a fresh panel in Action.gui (the RunTime objects created afterwards see it). */
	public static TestGui install() throws Exception {
		Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
		f.setAccessible(true);
		TestGui gui = (TestGui) ((sun.misc.Unsafe) f.get(null)).allocateInstance(TestGui.class);
		shown.clear();
		answer = 1;
		Action.gui = gui;
		return gui;
	}

	@Override
	public int clearLink(String msg, int type, boolean cleanDisplay, GuiModalId guiModalId) {
		shown.add(msg);
		return answer;
	}

	@Override
	public int showMessage(String msg, int type, boolean sumit, GuiModalId guiModalId) {
		shown.add(msg);
		return answer;
	}

	@Override
	public void dspDisplay(IGdPos.Display display, String data) {
	}

	@Override
	public void dspDisplaySetAllert(int display, int allert) {
	}
}
