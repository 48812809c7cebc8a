package com.norsarel.asr.xui;

import com.norsarel.asr.xml.xgui.XpanelType;
import com.norsarel.jutils.Log;

import java.io.File;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.swing.JPanel;

import org.apache.log4j.Level;

/**
 * Sound of an XGUI panel (&lt;xsound name fileName repeat&gt;): played while the panel is
 * visible, once or in a loop. Plays the formats of javax.sound.sampled (WAV, AIFF, AU).
 */
public class XSound extends XComponent
{
  private final String fileName;
  private final boolean repeat;
  private Clip clip;

  public XSound(final XPanel parent, final XpanelType.XsoundType config)
  {
    // A hidden JPanel stands for the sound in the panel tree.
    super(new JPanel(), parent, null, null, null);
    getComponent().setName(config.getName());
    getComponent().setVisible(false);
    // The template path and file name are joined with no separator added.
    fileName = XTemplates.getInstance().getPath() + config.getFileName();
    repeat = config.isRepeat();
  }

  /**
   * Starts the sound from the beginning (looping when repeat is set), or stops it.
   */
  public synchronized void playOrStop(final boolean play)
  {
    // Stopping first means a repeated play restarts, and no earlier clip is left open.
    stop();
    if (!play)
      return;
    // An unplayable file leaves the panel silent.
    clip = open(fileName);
    if (clip == null)
      return;
    if (repeat)
      clip.loop(Clip.LOOP_CONTINUOUSLY);
    else
      clip.start();
  }

  private void stop()
  {
    if (clip != null) {
      clip.stop();
      clip.close();
      clip = null;
    }
  }

  /**
   * Plays the file once, to its end, without holding the caller (button click sounds).
   */
  public static void playToEnd(final String fileName)
  {
    final Clip clip = open(fileName);
    if (clip == null)
      return;
    // Closing on STOP frees the line once the sound ends, since no reference to the clip is kept.
    clip.addLineListener(new LineListener() {
      public void update(final LineEvent event)
      {
        if (event.getType() == LineEvent.Type.STOP)
          clip.close();
      }
    });
    clip.start();
  }

  /** The file loaded in a clip; null (logged) when it cannot be played. */
  private static Clip open(final String fileName)
  {
    try {
      final AudioInputStream in = AudioSystem.getAudioInputStream(new File(fileName));
      try {
        final Clip clip = AudioSystem.getClip();
        // open loads the whole data, so the stream can be closed in finally.
        clip.open(in);
        return clip;
      } finally {
        in.close();
      }
    } catch (final Exception e) {
      // Any failure is logged at WARN and gives null, so callers just skip the sound.
      Log.stackTrace(Level.WARN, XSound.class, "Cannot play " + fileName, e);
      return null;
    }
  }
}
