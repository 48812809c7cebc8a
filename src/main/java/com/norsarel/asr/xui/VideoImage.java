/*
 * Shows video frames in a Swing component. Frames handed to setImage are stored and repainted on
 * the event dispatch thread, and paint centres the current frame in the size taken from the parent
 * at construction.
 */
package com.norsarel.asr.xui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

class VideoImage {

	private final ImageComponent mOnscreenPicture;

	public class ImageComponent extends JComponent {
		private Image mImage;
		private Dimension mSize;
		
		public void setImage (Image mImage) {
			// The new frame is only stored when the queued ImageRunnable runs, so paint sees it
			// after this call returns.
			SwingUtilities.invokeLater(new ImageRunnable(mImage));
		}

		public void setImageSize(Dimension dimension) {
		}
		
		public synchronized void paint(Graphics g) {
			if (mImage != null) {
				// A 320-pixel-wide image in a 640-pixel area gets offset 160; an image larger than
				// the area gets 0 instead of a negative offset, so it is drawn from the top-left
				// corner.
				int deltax = (mSize.width - mImage.getWidth(null)) / 2;
				if (deltax < 0)
					deltax = 0;
				int deltay = (mSize.height - mImage.getHeight(null)) / 2;
				if (deltay < 0)
					deltay = 0;
				g.drawImage(mImage, deltax, deltay, this);
			}
		}
		public ImageComponent(Dimension size) {
			mSize = size;
			setSize(size);
		}
		
		/**
		 * With the image cleared, paint draws nothing.
		 */
		public void dispose() {
			mImage = null;
		}
		
		private class ImageRunnable implements Runnable {
			private final Image newImage;
			public void run() {
					mImage = newImage;
					ImageComponent.this.repaint();
			}
			public ImageRunnable(Image newImage) {
				this.newImage = newImage;
			}
		}
	}
	
	public VideoImage(JComponent parent) {
		// The size is read once here, so later resizes of the parent do not change the centring
		// area.
		mOnscreenPicture = new ImageComponent(parent.getSize());
	}

	public void dispose() {
		mOnscreenPicture.removeAll();
		mOnscreenPicture.dispose();
	}
	
	public void setImage(BufferedImage aImage) {
		mOnscreenPicture.setImage(aImage);
	}
	
	public JComponent getComponent() {
		return mOnscreenPicture;
	}
}
