/*
 * Plays a video file through XugglePlayVideo on a background thread, as the other implementation
 * of IXVideoPlayer. playOrStop(true) starts one thread that plays the file as many times as
 * repetition allows, stops early if the player is canceled, then publishes
 * CID_VIDEO_END_OF_MEDIA_EVENT and clears the thread field. stop and dispose cancel the player,
 * and a mouse release runs the config's onClick action through XButton.
 */
package com.norsarel.asr.xui;

import com.norsarel.asr.ActionEvent;
import com.norsarel.asr.IEventListener;
import com.norsarel.asr.RunTime;
import com.norsarel.asr.xml.xgui.XpanelType;
import com.norsarel.jutils.Log;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class XVideoPlayerXuggle extends XComponent
        implements
        MouseListener,
        IXVideoPlayer {

    /**
     * Created in both constructors and never null afterwards, so the null checks in play and stop
     * do not fail.
     */
    private XugglePlayVideo player;
    final private String video;
    final private XpanelType.XvideoType config;
    final private boolean debug;
    private int repetition;
    private List<IEventListener> handlers = new ArrayList<IEventListener>();
    /**
     * Non-null while a playback thread runs; while set, further play requests are ignored.
     */
    private Thread thread;

    public XVideoPlayerXuggle(XPanel parent, XpanelType.XvideoType config) {
        super(new JPanel(), parent, XConfig.createDimension(config.getSize()), null, new XContainer());
        video = XTemplates.getInstance().getPath() + config.getFileName();
        this.config = config;
        repetition = config.isRepeat() ? -1 : 1;
        debug = XProperties.getInstance().isDebug(getClass());
        getComponent().addMouseListener(this);
        getComponent().setLayout(new BorderLayout());
        getComponent().setOpaque(false);

        if (config.getSize() != null) {
            getComponent().setSize(getSize());
        }
        player = new XugglePlayVideo(getComponent());
    }

    public XVideoPlayerXuggle(XPanel parent, Dimension size, File file, int repetition) {
        // This form uses the parent's own component as its component, so the layout, size and
        // mouse listener set below apply to the parent's component.
        super(parent.getComponent(), parent, size, null, new XContainer());
        video = file.getAbsolutePath().trim();
        config = null;
        this.repetition = repetition;
        debug = XProperties.getInstance().isDebug(getClass());
        getComponent().addMouseListener(this);
        getComponent().setLayout(new BorderLayout());
        getComponent().setSize(size);
        player = new XugglePlayVideo(getComponent());
    }

    //------------------------------
    //  Mouse Listener
    //------------------------------
    /**
     * @param e MouseEvent
     * @pre public Callback method
     * @post Receive Swing/AWT MouseEvent
     */
    public void mouseClicked(MouseEvent e) {
    }

    /**
     * @param e MouseEvent
     * @pre public Callback method
     * @post Receive Swing/AWT MouseEvent
     */
    public void mouseEntered(MouseEvent e) {
    }

    /**
     * @param e MouseEvent
     * @pre public Callback method
     * @post Receive Swing/AWT MouseEvent
     */
    public void mouseExited(MouseEvent e) {
    }

    /**
     * @param e MouseEvent
     * @pre public Callback method
     * @post Receive Swing/AWT MouseEvent
     */
    public void mousePressed(MouseEvent e) {
    }

    /**
     * @param e MouseEvent
     * @pre public Callback method
     * @post Receive Swing/AWT MouseEvent
     */
    public void mouseReleased(MouseEvent e) {
        if (getParent() != null && config != null) {
            XButton.mouseClicked(getParent(), getParent().getFrame(), e, -1, config.getOnClick(), true);
        }
    }

    /**
     * play or stop video
     *
     * @param play
     */
    public void playOrStop(boolean play) {
        if (debug)
            Log.group(getClass()).info("playOrStop: " + play + ", busy=" + (thread != null));
        if (play) {
            // Only one playback thread at a time: a second play while busy does nothing.
            if (thread == null) {
                thread = new Thread(new Runnable() {
                    public void run() {
                        // Counts down a local copy, so the field keeps its value and a later play
                        // request repeats the same number of times.
                        int repetition = XVideoPlayerXuggle.this.repetition;
                        // With 1 the file plays once; with 0 the loop is skipped and the end event
                        // fires at once; with -1 it loops until the player reports it was
                        // canceled.
                        while (repetition > 0 || repetition == -1) {
                            if (repetition != -1)
                                repetition--;
                            play();
                            // A cancel from stop sets the count to 0 so the loop ends after the
                            // current play call.
                            if(player.isCanceled())
                                repetition = 0;
                        }
                        if (debug)
                            Log.group(getClass()).info("Exit Thread");
                        // Published whether playback ran out or was canceled.
                        publishEvent(ActionEvent.CID_VIDEO_END_OF_MEDIA_EVENT, "EndOfMediaEvent");
                        // Cleared last, so a new play request is accepted only after the end event
                        // has gone out.
                        thread = null;
                    }
                });
                thread.start();
            }
        } else
            stop();
    }

    private boolean play() {
        if (debug)
            Log.group(getClass()).info("Play Video: " + video);
        if (player != null) {
            player.play(video);
            return true;
        } else
            return false;
    }

    private void stop() {
        if (player != null) {
            if (debug)
                Log.group(getClass()).info("Stop Video: " + video);
            player.cancel();
        }
    }

    private void publishEvent(ActionEvent event, String value) {
        for (int i = 0; i < handlers.size(); i++)
            handlers.get(i).onEvent(RunTime.get(), this, event, value);
    }

    public void subscribe(IEventListener handler) {
        handlers.add(handler);
    }

    public XComponent getXComponent() {
        return this;
    }

    /**
     * Cancels playback only; there is no player or component to release here.
     */
    public void dispose() {
        stop();
    }

}
