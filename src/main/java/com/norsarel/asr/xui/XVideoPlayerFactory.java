/*
 * Picks the video player implementation from the "use-xuggle" property, defaulting to the
 * JMF-based XVideoPlayer, and passes both constructor forms through unchanged.
 */
package com.norsarel.asr.xui;

import com.norsarel.asr.xml.xgui.XpanelType;

import java.awt.Dimension;
import java.io.File;

public class XVideoPlayerFactory {

    /**
     * Read once when the class loads; because it is public and not final, it can be changed before
     * later create calls.
     */
    public static boolean useXuggle = XProperties.getInstance().getAsBoolean("use-xuggle", false);

    public static  IXVideoPlayer create(XPanel parent, XpanelType.XvideoType config) {
        if(useXuggle)
            return new XVideoPlayerXuggle(parent, config);
        else
            return new XVideoPlayer(parent, config);
    }

    public static  IXVideoPlayer create(XPanel parent, Dimension size, File file, int repetition) {
        if(useXuggle)
            return new XVideoPlayerXuggle(parent, size, file, repetition);
        else
            return new XVideoPlayer(parent, size, file, repetition);
    }
}
