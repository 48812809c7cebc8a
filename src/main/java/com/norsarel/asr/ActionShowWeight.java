/*
 * Shows a scale weight on a panel label while the POS runs. INIT_POS_3 starts a background loop
 * and STOP_POS interrupts it; each pass reads the weight, formats it with the locale's decimal
 * separator, hands the panel update to XInvokeLater, then sleeps for the configured delay.
 */
package com.norsarel.asr;

import com.norsarel.asr.annotation.POSConfig;
import com.norsarel.asr.xui.XInvokeLater;
import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.text.DecimalFormat;

import org.apache.log4j.Level;

public class ActionShowWeight extends ActionStub implements IEventListener {

	/** Lable number to display weight. */
	@POSConfig
	private int configLabelIndex;

	/** Delay in milliseconds between two weight readings. */
	@POSConfig
	private long configThreadDelay = 1000;

	private Thread thread;

	@Override
	public EventResponse onEvent(final RunTime runtime, final Object emitter, final ActionEvent event, final Object details) {
		if (event == ActionEvent.INIT_POS_3) {
			startThread(runtime);
		} else if (event == ActionEvent.STOP_POS) {
			stopThread();
		}
		return EventResponse.ok();
	}

	private void startThread(final RunTime runtime) {
		Log.group(getClass()).debug("Starting show weight thread...");

		thread = new Thread(new Runnable() {

			public void run() {
				try {
					// The loop ends when an interrupt is seen here or, more often, when one
					// arrives during sleep and raises InterruptedException below.
					while (!Thread.interrupted()) {
						int weight = getWeight();
						display(weight);
						Thread.sleep(configThreadDelay);
					}
				} catch (InterruptedException e) {
					Log.stackTrace(Level.ERROR, getClass(), e);
				}
			}

			/**
			 * @return current weight read from the scale
			 */
			private int getWeight() {
				WghIo.sca1.write(1, false);
				return WghIo.sca1.wght[0];
			}

			private void display(final int wght) {
				new XInvokeLater(new Runnable() {

					public void run() {
						runtime.panel.dspNotes(configLabelIndex, format(wght));
					}
				}).invoke();
			}

			private String format(int wght) {
				DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();
				char decSymbol = df.getDecimalFormatSymbols().getDecimalSeparator();
				// Integer division gives the part before the separator and the remainder gives the
				// three digits after it, so 12345 gives 12 and 345.
				return Util.padLeft(Integer.toString(wght / 1000), 2, '0') + decSymbol + Util.padLeft(Integer.toString(wght % 1000), 3, '0');
			}
		}, "ShowWeight");

		thread.start();
	}

	private void stopThread() {
		Log.group(getClass()).debug("Stopping show weight thread...");
		// Null when STOP_POS comes before INIT_POS_3, so no thread is interrupted.
		if (thread != null) {
			thread.interrupt();
		}
	}

}
