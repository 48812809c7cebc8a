/*
 * Thread that waits the given milliseconds, then marks the modal as timed out and posts
 * KEY_EVENT11 to the engine.
 */
package com.norsarel.asr;

class CloseModalTimeout extends Thread {
	
	long maximum = 0;
	Modal dlg = null;

	public CloseModalTimeout(long maximum, Modal dlg) {
		super();
		this.maximum = maximum;
		this.dlg = dlg;
	}

	@Override
	public void run() {
		if (maximum > 0 && dlg != null) {
			try {
				Thread.sleep(maximum);
				dlg.timeout = true;
				Engine.getInstance().postAction("KEY_EVENT11");
			} catch (final InterruptedException e) {
				//We do nothing
			}
		}
	}
}
