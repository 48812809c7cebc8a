package com.norsarel.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GdPosDefaultTest {

	/** A transaction view row fills the 42 journal columns: text cut, numbers right aligned. */
	@Test
	public void transViewRowFitsTheJournal() {
		String row = GdPosDefault.formatRow(new Object[] { "-S", "BREAD WHITE LARGE LOAF", " 1", "2.35", "-2.35", "note" });
		assertEquals(42, row.length());
		assertEquals("-SBREAD WHITE LARG   1      2.35     -2.35", row);
		assertEquals(42, GdPosDefault.formatRow(new Object[] { "S", null, "2" }).length());
	}

	/** A picture canvas paints its text on its background. */
	@Test
	public void pictureDrawsItsText() {
		Picture picture = new Picture();
		picture.setSize(60, 20);
		picture.setBackground(java.awt.Color.white);
		picture.setText("MMMM");
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(60, 20, java.awt.image.BufferedImage.TYPE_INT_RGB);
		picture.paint(img.getGraphics());
		java.util.Set<Integer> colours = new java.util.HashSet<Integer>();
		for (int x = 0; x < 60; x++)
			colours.add(img.getRGB(x, 10));
		/* the text (black, the default foreground) across the middle row, on the white background */
		assertTrue(colours.contains(java.awt.Color.black.getRGB()) && colours.contains(java.awt.Color.white.getRGB()));
	}

	/**
	 * Gui.clearLink with a callback: a second one, asked while the first's message shows (here
	 * when the status line gets it, off the dispatch thread), is refused and leaves the first's
	 * callback running until the first ends.
	 */
	@Test
	public void refusedClearLinkLeavesTheRunningCallback() throws Exception {
		ItemRulesTest.start();
		java.lang.reflect.Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
		f.setAccessible(true);
		Gui gui = (Gui) ((sun.misc.Unsafe) f.get(null)).allocateInstance(Gui.class);
		java.util.List<String> steps = new java.util.Vector<String>();
		class Callback implements Gui.IClearLinkCallback {
			public void run() { }
			public void interrupt() { steps.add("interrupted"); }
		}
		gui.panel = (IGdPos) java.lang.reflect.Proxy.newProxyInstance(IGdPos.class.getClassLoader(), new Class[] { IGdPos.class }, (p, m, a) -> {
			if (m.getName().equals("dspStatus") && "FIRST".equals(a[1]))
				try { gui.clearLink("SECOND", 0, new Callback()); } catch (RuntimeException e) { steps.add("refused"); }
			return m.getReturnType() == boolean.class ? Boolean.FALSE : m.getReturnType() == int.class ? (Object) 0 : null; });
		gui.clearLink("FIRST", 0, new Callback());
		assertEquals("[refused, interrupted]", steps.toString());
	}
}
