/*
 * Plays a video file in a dialog using the Java Media Framework. Each play replaces the previous
 * player. When the new player is realized, its video and control components take the place of the
 * old ones and the dialog is shown. At end of media the player is stopped and released, and
 * modalMain is called with 0.
 */
package com.norsarel.asr;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.net.URL;

import javax.media.Controller;
import javax.media.ControllerAdapter;
import javax.media.ControllerListener;
import javax.media.EndOfMediaEvent;
import javax.media.Manager;
import javax.media.Player;
import javax.media.RealizeCompleteEvent;

public class PlayVideo extends ModalShow {
	private Player player;
	private Component center;
	private Component south;
	private File file;

	public PlayVideo(String file)
	{
		super("PoS Video Message");
		this.file = new File(file);
	}

	public void show(String sin)
	{
		// Any error starting playback is reported, and the dialog is then not shown.
		try {
			play();
		}
		catch (Exception e) {
			e.printStackTrace();
			return;
		}
		super.show(sin);
	}

	public void play()
		throws Exception
	{
		URL url = file.toURL();

		// Stops and closes any earlier player before a new one is created, so only one plays at a
		// time.
		if (player != null) {
			player.stop();
			player.close();
		}
		player = Manager.createPlayer(url);
		ControllerListener listener = new ControllerAdapter() {
			public void realizeComplete(RealizeCompleteEvent event)
			{
				// Runs once the player is realized. The video and control components are only
				// known from this point.
				Component vc = player.getVisualComponent();
				if (vc != null) {
					if (center != null) remove(center);
					add(vc, BorderLayout.CENTER);
					center = vc;
				}
				else if (center != null) {
					remove(center);
					validate();
				}
				Component cpc = player.getControlPanelComponent();
				if (cpc != null) {
					Dimension d = PlayVideo.this.getSize();
					// The control panel is sized to the whole dialog before being added at the
					// bottom.
					cpc.setSize(d);
					add(cpc, BorderLayout.SOUTH);
					south = cpc;
				}
				else if (south != null) {
					remove(south);
					validate();
				}
				show();
			}
			public void endOfMedia(EndOfMediaEvent e)
			{
				Controller controller = e.getSourceController();
				controller.stop();
				controller.deallocate();
				modalMain(0);
			}
		};
		player.addControllerListener(listener);
		player.start();
	}

  public void setAttribute(String attribute, Object value)
  {
    throw new RuntimeException("No Attribute to set");
  }
}
