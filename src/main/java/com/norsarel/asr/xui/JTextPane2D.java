/*
 * Text pane that paints its own scrolling log. Lines passed to add are kept in a list, and paint
 * fills alternating stripes, then draws the most recent lines that fit, shifted back by the scroll
 * offset. Line height and the visible line count are fixed at construction from the large font.
 */
package com.norsarel.asr.xui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextPane;
import javax.swing.text.StyledDocument;

public class JTextPane2D extends JTextPane {
	private final List<String> list;
	private final Font smallFont;
	private final Font largeFont;
	private final Color lineColor;
	private final boolean debug = false;
	private int height;
	private int scrollIndex = 0;
	private int paintLines;
	

	public JTextPane2D(StyledDocument doc, Font large, Font small, Color line, Dimension size) {
		super(doc);
		this.list = new ArrayList<String>();
		largeFont = large;
		smallFont = small;
		lineColor = line;
		// Line height is the large font's point size minus 2: a 20-point font gives 18.
		height = getCharSize(largeFont).height - 2;
		// With a 180-pixel-high size and 18-pixel lines, 10 lines are painted; with no size, 9.
		paintLines = size == null ? 9 : size.height/height;
	}
	
	private Dimension getCharSize(Font f) {
		FontMetrics fm = getFontMetrics(f);
		return new Dimension(fm.charWidth(' '), f.getSize());
	}
	
	public void update(Graphics g) {
		paint(g);
	}
	
	/**
	 * scrollIndex is zero or negative and counts lines back from the newest view. With 15 entries
	 * and 10 lines, startIndex is 5; scrollIndex -3 shows entries 2 to 11, and -8 is pulled back
	 * to -5 here, showing entries 0 to 9, so this call also corrects the field.
	 */
	public List<String> getVisibleList(){
		List<String> list = new ArrayList<String>();
		int startIndex = this.list.size() - paintLines;
		if (startIndex < 0) 
			startIndex = 0;
		if (startIndex + scrollIndex < 0) 
			scrollIndex = -startIndex;
		for (int i = 0;i < Math.min( paintLines, this.list.size());i++) {
			list.add(this.list.get( startIndex + scrollIndex +  i));
		}
		return list;
	}

	public void paint(Graphics graphics) {
		List<String> list = getVisibleList();
		Graphics2D g = (Graphics2D) graphics;
		Dimension size = getVisibleRect().getSize();

		final int lineHeight = height;
		int line = 0;
		int ind = 0;
		// The counter is raised before the colour is chosen, so the top stripe uses lineColor and
		// the next the background, alternating down the visible height.
		while (true) {
			ind++;
			if (line >= getVisibleRect().height)
				break;
			g.setColor((ind & 1) < 1 ? getBackground() : lineColor);

			g.fillRect(0, line, size.width, height);
			g.setColor(getForeground());
			line += height;
		}

		// Text baselines sit at the bottom of each band, so the first one starts at one line
		// height.
		line = height;
		g.setColor(getForeground());

		for (int i = 0; i < list.size(); i++) {
			String s = null;
			s = list.get(i);
			// Short entries become two spaces because drawText reads the second character.
			if (s == null || s.length() <= 1)
				s = "  ";
			drawText(g, s, line, lineHeight);
			// An entry starting with a visible character gets a two-pixel rule along the bottom of
			// its band.
			if (s.charAt(0) > ' ') {
				g.drawLine(0, line - 1, size.width - 1, line - 1);
				g.drawLine(0, line - 2, size.width - 1, line - 2);
			}
			line+=lineHeight;
		}
	}

	void drawText(Graphics2D g, String s, int y, int high) {
		int x = 0;

		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_RENDERING,
				RenderingHints.VALUE_RENDER_QUALITY);
		// A '>' in the second position selects the large font and drops the first two characters.
		// The offset is half the space left above the font size, at least 2 here and at least 3
		// for the small font, e.g. (18 - 12) / 2 = 3.
		if (s.charAt(1) == '>') {
			g.setFont(largeFont);
			Dimension chr = getCharSize(largeFont);
			int offset = (high - chr.height)/2;
			if (offset <= 1)
				offset = 2;
			g.drawString(" "+s.substring(2), x, y - offset);
		} else {
			g.setFont(smallFont);
			Dimension chr = getCharSize(smallFont);
			int offset = (high - chr.height)/2;
			if (offset <= 2 )
				offset = 3;
			g.drawString(s, x, y - offset);
		}
	}

	public void add(String text) {
		// Resetting the offset jumps back to the newest lines.
		scrollIndex = 0;
		list.add(text);
		super.repaint();
	}
	
	public void scroll(boolean down) {
		// The offset never goes above zero here; its lower bound is applied in getVisibleList.
		scrollIndex += down ? 1:-1;
		if (scrollIndex > 0)
			scrollIndex = 0;
		super.repaint();
	}
	
	public void clear() {
		scrollIndex  = 0;
		list.clear();
		if (height > 0)
			setText("");
		super.repaint();
	}
}
