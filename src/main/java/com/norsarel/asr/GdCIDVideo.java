/*
 * Plays a video file from the VIDEOS directory on an AWT panel using the Java Media Framework.
 * playVideo creates and starts a player. controllerUpdate adds the player's visual component once
 * realized, and at end of media it stops, frees and closes the player, removes the component and
 * notifies registered listeners. stopVideo ends playback early.
 */
package com.norsarel.asr;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Panel;
import java.awt.SystemColor;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;

import javax.media.Controller;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.EndOfMediaEvent;
import javax.media.Manager;
import javax.media.NoPlayerException;
import javax.media.Player;
import javax.media.RealizeCompleteEvent;

class GdCIDVideo extends Panel implements ControllerListener{


	int width;

	int height;

	Image gif = null;

	Font dble = null;

	Font sgle;

	Player player;

	Component vc;

	private Vector<IEventListener> eventListeners;

	static Color colorScrollbar = Color.getColor("COLOR_SCROLLBAR",
			SystemColor.scrollbar);

	GdCIDVideo(int width, int height) {

		this.width = width;

		this.height = height;

		this.eventListeners = new Vector<IEventListener>();
		
		super.setLayout(new BorderLayout());


	}
	
	public void addEventListener(IEventListener listener){
		eventListeners.add(listener);
	}

	private void publishEvent(ActionEvent e, String message) {
		for (int i = 0; i < eventListeners.size(); i++) {
			eventListeners.elementAt(i).onEvent(RunTime.get(), this, e, message);
		}
	}
	
	public Dimension getPreferredSize() {

		return new Dimension(width, height);

	}

	/**
	 * True only means the player was created and started; the picture appears later, through
	 * controllerUpdate.
	 */
	boolean playVideo(String name) {
		try {
			File f = new File("VIDEOS", name);
			URL url = f.getAbsoluteFile().toURL();
			player = Manager.createPlayer(url);
			player.addControllerListener(this);
			player.start();
			return true;
		} catch (RuntimeException e) {
			return false;
		} catch (NoPlayerException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Unlike a natural end of media, stopping here publishes no event to the listeners.
	 */
	void stopVideo() {
		if (player != null) {
			player.stop();
			player.deallocate();
			if (vc != null)
				remove(vc);
		}
	}

	public synchronized void controllerUpdate(ControllerEvent event) {
		// The visual component exists only after realization, so it is added here rather than in
		// playVideo; audio-only media has none.
		if (event instanceof RealizeCompleteEvent) {
			vc = player.getVisualComponent();
			if (vc != null) {
				add(vc, BorderLayout.CENTER);
				vc.setSize(getPreferredSize());
			}

		} else if (event instanceof EndOfMediaEvent) {
			Controller controller = event.getSourceController();
			controller.stop();
			controller.deallocate();
			controller.close();
			if (vc != null)
				remove(vc);
			
			publishEvent(ActionEvent.CID_VIDEO_END_OF_MEDIA_EVENT, "EndOfMediaEvent");
		}
	}

}
