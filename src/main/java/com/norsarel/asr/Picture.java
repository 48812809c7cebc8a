/*
 * Draws the canvas in three layers: the ground (or a plain background fill), an image stretched to
 * the full size, and one line of aligned text. setImage and setText change state and trigger
 * drawing, while paint does all the drawing for both.
 */
package com.norsarel.asr;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.io.File;

/**
 *  Canvas showing an image and a text
 * 
 */

class Picture extends Canvas {

	Image image=null;
	Ground ground=null;
	String text;
	int align=1;

	private File file;

	public int getAlignment() {
		return align;
	}

	public void setAlignment(int align) {
		this.align = align;
	}

	@Override
	public void setEnabled(boolean state) {
		super.setEnabled(state);
		this.repaint();
	}
	public String getText() {
		return this.text;
	}
	/**
	 * Setting the same file again returns early; otherwise the old image is flushed, and a null or
	 * missing file leaves the canvas without an image.
	 */
	public void setImage(java.io.File f){
		if(f!=null && f.equals(file)){
			return;
		}
		if(image!=null){
			image.flush();
			this.image=null;
			this.repaint();
		}
		this.file=f;
		if(f==null){
			return;
		}
		if(f.exists()){
			image=getToolkit().getImage(f.getAbsolutePath());
			prepareImage(image,this);
		}
	}

	public synchronized void repaintGraphics(){
		Graphics g = getGraphics();
		if (g != null) {
			paint(g);
			g.dispose();
		}
	}

	/**
	 * Paints at once through getGraphics instead of calling repaint; a null text always repaints.
	 */
	public synchronized void setText(String text) {
		if(text!=null && text.equals(this.text)){
			return;
		}
		this.text=text;
		Graphics g = getGraphics();
		if (g != null) {
			paint(g);
			g.dispose();
		}
	}
	/**
	 * Skips the default clearing in Component.update, since paint fills the whole area itself.
	 */
	public void update(Graphics g) {
		paint(g);
	}

	/**
	 * Paints the ground (else the background colour), the image over the whole canvas and the text
	 * on it, aligned by align: 0 left, 1 centred, 2 right.
	 */
	@Override
	public void paint(Graphics g) {
		Dimension d = getSize();
		if (ground != null) {
			ground.paintOn(this, g);
		} else {
			g.setColor(getBackground() != null ? getBackground() : Color.white);
			g.fillRect(0, 0, d.width, d.height);
		}
		if (image != null) {
			g.drawImage(image, 0, 0, d.width, d.height, this);
		}
		if (text != null) {
			FontMetrics fm = g.getFontMetrics();
			// With width 200 and text width 60, x is 70 when centred or 140 when right-aligned.
			int x = align == 1 ? (d.width - fm.stringWidth(text)) / 2 : align == 2 ? d.width - fm.stringWidth(text) : 0;
			g.setColor(getForeground() != null ? getForeground() : Color.black);
			g.drawString(text, x, (d.height + fm.getAscent() - fm.getDescent()) / 2);
		}
	}
}
