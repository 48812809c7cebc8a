package com.norsarel.asr;

import java.awt.Canvas;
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
	 * Selecting the same file again does nothing. A new file, or null, first flushes and clears
	 * the old image and repaints.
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
		// A missing file leaves no image, while the file is still remembered.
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
	 * Text is drawn straight away through getGraphics; a null Graphics, as before the canvas is
	 * shown, skips painting.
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
	 * Overridden so repaints do not clear the background first, which avoids flicker.
	 */
	public void update(Graphics g) {
		paint(g);
	}
}
