/*
 * Video player contract: exposes its component, plays or stops, disposes, accepts listeners.
 */
package com.norsarel.asr.xui;

import com.norsarel.asr.IEventListener;

public interface IXVideoPlayer {

	XComponent getXComponent();

	void playOrStop(boolean play);

	void dispose();

	void subscribe(IEventListener listener);

}
