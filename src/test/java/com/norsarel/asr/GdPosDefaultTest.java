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
}
