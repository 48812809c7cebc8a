/*
 * Plays a video file through the Java Media Framework, with the player's visual component placed
 * straight into the parent panel's component. Either constructor builds a realized player and
 * centers its visual component there; if setup fails, the error is logged and player stays null.
 * play rewinds and starts and uses up one repetition. On each end-of-media event, controllerUpdate
 * either plays again or, once repetitions are used up, sends CID_VIDEO_END_OF_MEDIA_EVENT to every
 * listener added by subscribe. A mouse release runs the config's onClick action through XButton.
 */
package com.norsarel.asr.xui;

import com.norsarel.asr.ActionEvent;
import com.norsarel.asr.IEventListener;
import com.norsarel.asr.RunTime;
import com.norsarel.asr.xml.xgui.XpanelType;
import com.norsarel.jutils.Log;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.EndOfMediaEvent;
import javax.media.Manager;
import javax.media.Player;
import javax.media.Time;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class XVideoPlayer
        extends XComponent
        implements ControllerListener, MouseListener, IXVideoPlayer {

    /**
     * Null when creation failed, so play returns false and stop and dispose do nothing.
     */
    private Player player;
    /**
     * The visual component goes into the parent's component, not this object's JPanel, so dispose
     * has to remove it from there.
     */
    private Component vc;
    final private String video;
    final private XpanelType.XvideoType config;
    final private boolean debug;
    /**
     * -1 means replay forever; any positive value is how many plays are left, counted down in
     * play.
     */
    private int repetition;
    private List<IEventListener> handlers = new ArrayList<IEventListener>();

    public XVideoPlayer(XPanel parent, XpanelType.XvideoType config) {
        // Passes a null position, so placement comes from centering the visual component inside
        // the parent.
        super(new JPanel(), parent, XConfig.createDimension(config.getSize()), null, new XContainer());
        video = XTemplates.getInstance().getPath() + config.getFileName();
        this.config = config;
        // A repeating video never ends; otherwise it plays once and then fires the end event.
        repetition = config.isRepeat() ? -1 : 1;
        debug = XProperties.getInstance().isDebug(getClass());
        getComponent().addMouseListener(this);
        getComponent().setLayout(new BorderLayout());
        getComponent().setOpaque(false);

        if (config.getSize() != null) {
            getComponent().setSize(getSize());
        }

        try {
            File f = new File(video);
            URL url = f.getAbsoluteFile().toURI().toURL();

            // Asks JMF for a lightweight renderer, so the visual component can be mixed with Swing
            // components.
            Manager.setHint(Manager.LIGHTWEIGHT_RENDERER, Boolean.TRUE);

            player = Manager.createRealizedPlayer(url);
            player.addControllerListener(this);
            vc = player.getVisualComponent();
            vc.setSize(getSize());
            // Centers the video in the parent's component. With a parent width of 800 and a video
            // width of 640, x is (800 - 640) / 2 = 80.
            vc.setLocation((getVideoContainer().getSize().width - vc.getSize().width) / 2,
                    (getVideoContainer().getSize().height - vc.getSize().height) / 2);

            vc.addMouseListener(this);
            getVideoContainer().add(vc);

        } catch (Exception e) {
            Log.group(getClass()).error(e);
        }

    }

    /**
     * Plays a file a given number of times; with no config, mouse releases trigger no onClick
     * action.
     */
    public XVideoPlayer(XPanel parent, Dimension size, File file, int repetition) {
        super(new JPanel(), parent, size, null, new XContainer());
        video = file.getAbsolutePath().trim();
        config = null;
        this.repetition = repetition;
        debug = XProperties.getInstance().isDebug(getClass());
        getComponent().addMouseListener(this);
        getComponent().setLayout(new BorderLayout());
        getComponent().setOpaque(false);

        getComponent().setSize(size);

        try {
            File f = new File(video);
            URL url = f.getAbsoluteFile().toURI().toURL();

            Manager.setHint(Manager.LIGHTWEIGHT_RENDERER, Boolean.TRUE);

            player = Manager.createRealizedPlayer(url);
            player.addControllerListener(this);
            vc = player.getVisualComponent();
            vc.setSize(size);

            vc.setLocation((getVideoContainer().getSize().width - vc.getSize().width) / 2,
                    (getVideoContainer().getSize().height - vc.getSize().height) / 2);

            vc.addMouseListener(this);
            getVideoContainer().add(vc);

        } catch (Exception e) {
            // Here a setup failure is logged at info level, where the config-based constructor
            // logs an error.
            Log.group(getClass()).info(e);
        }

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
        // Runs on release rather than on click; it needs a parent and a config, and gets both only
        // from the config-based constructor.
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
            Log.group(getClass()).info("playOrStop: " + play);
        if (play)
            play();
        else
            stop();
    }

    /**
     * Repetition 3 traces as: play makes it 2, end of media plays again (1), again (0), then the
     * next end publishes. Zero plays once without decrementing, and -1 is never decremented.
     */
    private boolean play() {
        if (player != null) {
            // -1 means repeat forever
            if (repetition > 0)
                repetition--;
            // Rewinding first lets a replay after end of media start from the beginning again.
            player.setMediaTime(new Time(0)); // rewind to the start
            player.start();
            return true;
        } else
            return false;
    }

    private JComponent getVideoContainer() {
        return getParent().getComponent();
    }

    private void stop() {
        if (player != null) {
            player.stop();
        }
    }

    /**
     * Stops, closes and deallocates the player, then removes only its visual component and leaves
     * the parent's other children in place.
     */
    public void dispose() {
        if (player != null) {
            player.stop();
            player.close();
            player.deallocate();
            // Removes only the video from the parent's component.
            if (vc != null)
                getVideoContainer().remove(vc);
        }
    }

    /**
     * This controllerUpdate function must be defined in order to implement a
     * ControllerListener interface. This function will be called whenever
     * there is a media event
     */
    public synchronized void controllerUpdate(ControllerEvent event) {
        if (debug) {
            Log.group(getClass()).info("Controller update: " + event.getClass());
        }
        // If media-end event
        if (event instanceof EndOfMediaEvent) {
            if (debug) {
                Log.group(getClass()).info("End Video: repetition=" + repetition);
            }
            // Publishes once plays are used up (0 or below, other than -1); otherwise it plays
            // again, which also spends a repetition.
            if (repetition <= 0 && repetition != -1)
                publishEvent(ActionEvent.CID_VIDEO_END_OF_MEDIA_EVENT, "EndOfMediaEvent");
            else
                play();
        }
    }

    /**
     * Listeners are called on the thread that delivered the controller event, in the order they
     * subscribed.
     */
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
}
