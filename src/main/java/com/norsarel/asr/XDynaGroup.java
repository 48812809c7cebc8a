/*
 * Drives a group of dynakey buttons found inside a panel, swapping PNG images by screen state.
 * setState clears the images of the previous state and then loads the images of the new one.
 * Images go onto separate labels when the panel has any. Otherwise they go onto the buttons
 * themselves, which then report presses and releases back here so pressed and released images can
 * be shown. A missing image file falls back to no image on a label, or to the button's default
 * image.
 */
package com.norsarel.asr;

import com.norsarel.asr.xui.XComponent;
import com.norsarel.asr.xui.XDoubleButton;
import com.norsarel.asr.xui.XLabel;
import com.norsarel.asr.xui.XPanel;
import com.norsarel.asr.xui.XProperties;
import com.norsarel.asr.xui.XTemplates;
import com.norsarel.jutils.Util;

import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;

import javax.swing.SwingUtilities;

public class XDynaGroup implements MouseListener, Runnable {
    /**
     * Key wrappers in panel search order; the key at index i uses the image file suffix i+1.
     */
    private final XDynakey dynakeys[];
    private final XLabel labels[];
    /**
     * The state last shown. It starts at 0, so the first setState clears state 0's images before
     * loading the new ones.
     */
    private int oldState = 0;

    public XDynaGroup(XPanel dynaPanel) {
        XComponent xdynakeys[] = dynaPanel.deepSearch(XDoubleButton.class, null);
        XComponent xlabels[] = dynaPanel.deepSearch(XLabel.class, null);
        labels = new XLabel[xlabels.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = (XLabel) xlabels[i];
        }
        dynakeys = new XDynakey[xdynakeys.length];

        for (int i = 0; i < dynakeys.length; i++) {
            dynakeys[i] = new XDynakey(i, (XDoubleButton) xdynakeys[i]);
            // Buttons call back into this group only when there are no labels, because only then
            // do the press and release handlers change button images.
            if (labels.length == 0) {
                (dynakeys[i]).getButton().setCallback(this);
            }
        }
    }

    public IDynakey key(int index) {
        return dynakeys[index];
    }

    public int getCount() {
        return dynakeys.length;
    }

    public int getWidth() {
        return 0;
    }

    public void select(int ind) {
        //nothing to do
    }

    public void setState(Frame frame, int state) {

        set(oldState, false);
        set(state, true);
        // Remembered so the next call can clear it and the mouse handlers can build file names for
        // the current state.
        oldState = state;

    }

    private void set(int state, boolean enabled) {
        // The prefix always uses the U set, since the condition is the constant false. For state 3
        // it ends in POS_DKU03, so label 0 looks for POS_DKU03.1.png.
        String prefix = XTemplates.getInstance().getPath() + "images/dynakeys/POS_DK" + (false ? "D" : "U") + Util.padLeft("" + state, 2, '0');
        for (int i = 0; i < labels.length; i++) {
            if (enabled) {
                //check the file
                File f = new File(prefix + "." + (i + 1) + ".png");
                if (f.exists()) {
                    labels[i].setImage(prefix + "." + (i + 1) + ".png");
                } else {
                    labels[i].setImage(null);
                }
            } else {
                labels[i].setImage(null);
            }
        }
        if (labels.length == 0) {
            //no labels: the images go on the dynakey buttons themselves
            for (int i = 0; i < dynakeys.length; i++) {
                if (enabled) {
                    //check the file
                    File f = new File(prefix + "." + (i + 1) + ".png");
                    if (f.exists()) {
                        dynakeys[i].getButton().setImage(prefix + "." + (i + 1) + ".png", false);
                    } else {
                        // A missing file restores the button's default image, resolved against the
                        // template path.
                        dynakeys[i].getButton().setImage(XTemplates.getInstance().getPath() + dynakeys[i].getButton().getDefaultImage(), true);
                    }
                } else {
                    dynakeys[i].getButton().setImage(XTemplates.getInstance().getPath() + dynakeys[i].getButton().getDefaultImage(), true);
                }
            }
        }
    }

    public void mouseClicked(MouseEvent e) {

    }

    public void mouseEntered(MouseEvent e) {

    }

    public void mouseExited(MouseEvent e) {

    }

    public void mousePressed(MouseEvent e) {
        if (labels.length == 0) {
            //no labels: show the pressed image on the button
            String prefix = XTemplates.getInstance().getPath() + "images/dynakeys/POS_DK" + "D" + (Util.padLeft("" + oldState, 2, '0'));
            // Maps the pressed button back to its position, which picks the .(i+1).png suffix
            // under the D set for the current state.
            int i = searchIndex((XDoubleButton) e.getSource());
            File f = new File(prefix + "." + (i + 1) + ".png");
            if (f.exists()) {
                dynakeys[i].getButton().setImage(prefix + "." + (i + 1) + ".png", false);
            } else {
                // With no pressed image for this state, the button's own on-click default is used
                // instead.
                dynakeys[i].getButton().setImage(XTemplates.getInstance().getPath() + dynakeys[i].getButton().getDefaultImageOnClick(), true);
            }
        } else {
            // With labels present, the press only schedules run on the Swing event thread to
            // repaint them, and only when the repaint-dynakey property is true.
            if (XProperties.getInstance().getAsBoolean("repaint-dynakey")) {
                SwingUtilities.invokeLater(this);
            }
        }
    }

    private int searchIndex(XDoubleButton source) {
        for (int i = 0; i < dynakeys.length; i++) {
            if (dynakeys[i].getButton() == source) {
                return i;
            }
        }
        // Returned when the button is not part of this group.
        return -1;
    }

    public void mouseReleased(MouseEvent e) {
        // Built from the U set and the remembered state, so releasing restores the same image that
        // set(state, true) loaded.
        String prefix = XTemplates.getInstance().getPath() + "images/dynakeys/POS_DK" + "U" + (Util.padLeft("" + oldState, 2, '0'));
        if (labels.length == 0) {
            //no labels: restore the released image on the button
            int i = searchIndex((XDoubleButton) e.getSource());
            //check the file
            File f = new File(prefix + "." + (i + 1) + ".png");
            if (f.exists()) {
                dynakeys[i].getButton().setImage(prefix + "." + (i + 1) + ".png", false);
            } else {
                dynakeys[i].getButton().setImage(XTemplates.getInstance().getPath() + dynakeys[i].getButton().getDefaultImage(), true);
            }

        } else {
            if (XProperties.getInstance().getAsBoolean("repaint-dynakey")) {
                SwingUtilities.invokeLater(this);
            }
        }
    }

    /**
     * Queued by the mouse handlers through invokeLater, so the label repaints run on the Swing
     * event thread.
     */
    public void run() {
        for (int i = 0; i < labels.length; i++) {
            labels[i].repaint();
        }
    }

}
