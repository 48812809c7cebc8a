/*
 * Keeps a shift-queue service informed of this lane's membership and state through gateway XML
 * sent with AuthorizationService. Checker and transaction events map to Status values, and update
 * sends a change only while the lane is active. Membership and last status live in a serializable
 * PS object stored with the transaction, so recoveryEvent can restore them and redraw the label.
 * action0 toggles membership by hand, and an optional timer thread sends a configured status after
 * a delay.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.io.Serializable;

import org.apache.log4j.Level;
import org.xml.sax.Attributes;

public class ActionShiftQueue extends ActionStub implements IEventListener, IRecoveryEvent {
    public enum Status {
		OPEN,
		CLOSE,
		PAUSE,
		TRX_END,
		TRX_ACTIVE,
		BEGIN_PAYMENT
	}
	
	private static class PS implements Serializable {
		boolean active = true;
		Status status;
		
		void save() {
			RunTime.get().transaction.savePersistent();
		}
		
		@Override
		public String toString() {
			return "active=" + active +", status=" + status; 
		}
	}
	
	private String configLabelIsActive = "SHIFT QUEUE";
	private int configLabel = 101;
	private String configAsComponent = "ShiftQueue";
	private String configCouldNotJoinLeaveMessage = "ERROR CONNECTING";
	private int configAutoBeginPaymentSeconds = 0;
	private String eventSendInAutoBeginPayment="BEGIN_PAYMENT";
	/**
	 * Set once the timer thread has sent its status, so BEGIN_TOTAL does not send again; it is
	 * reset at each transaction start.
	 */
	private boolean eventSentByThread=false;

	private PS status;
	private Thread threadAutoBeginPayment = null;

	
	public ActionShiftQueue() {
		status = new PS();
		// Registers the state object so it is saved with the transaction and handed back to
		// recoveryEvent.
		Transaction.subscribePersistent(this, status);
	}
	
	@Override
	public void recoveryEvent(Object object) {
		if (object instanceof PS) {
			status = (PS) object;	
			if (status != null) {
				Log.group(this.getClass()).info("Recovering shift queue:" + status.toString());
				updateLabels();
			}
		} else {
			Log.group(this.getClass()).error("Cannot recover from transaction event");
		}
	}
	
	public ErrorCode action0(Event event, RunTime runtime, int spec) {
		// Sends join when the lane is inactive and leave when it is active. The flag flips and is
		// saved only on a code 0 reply, and after a join the last known status is sent again.
		boolean rta = sendJoinLeave(!status.active);
		if (rta) {
			status.active = !status.active;
			status.save();
			updateLabels();
			if(status.active)
				sendUpdate(status.status);
		}else {
			runtime.panel.clearLink(configCouldNotJoinLeaveMessage, 1);
		}
		return ErrorCode.ok();
	}
	
	private void updateLabels() {
		if (status.active) {
			RunTime.get().panel.dspNotes(configLabel, configLabelIsActive);
		} else {
			RunTime.get().panel.dspNotes(configLabel, "");
		}
	}
	
	private boolean sendJoinLeave(boolean active) {
		try {
			GwMessages gw = new GwMessages();
			com.norsarel.asr.xml.gateway.Transaction trx = gw.createTransaction(RunTime.get(), (active) ? "join" : "leave", "shift-queue");
			trx.setShiftQueue(gw.factory.createTransactionTypeShiftQueueType());
			if (active) {
				trx.getShiftQueue().setJoin(gw.factory.createTransactionTypeShiftQueueTypeJoinType());
				trx.getShiftQueue().getJoin().setValue(true);
			} else {
				trx.getShiftQueue().setLeave(gw.factory.createTransactionTypeShiftQueueTypeLeaveType());
				trx.getShiftQueue().getLeave().setValue(true);
			}								
			return send(trx);
		} catch (Exception e) {
			Log.group(this.getClass()).error(e);
			return false;
		}
	}
	
	/**
	 * Synchronized because both the event handlers and the timer thread call it. While inactive, a
	 * new status is stored without sending. A failed send stores null, so the next call with any
	 * value differs and is sent again rather than skipped.
	 */
	private synchronized void update(Status newStatus) {
		if (newStatus != status.status) {
			boolean sended;
			if (status.active)
				sended = sendUpdate(newStatus);
			else {
				sended = true;
			}
			if (sended) {
				status.status = newStatus;
				status.save();
			} else {
				Log.group(this.getClass()).info("Could not send, the status is not changed, setting current to null");
				status.status = null;
				status.save();
			}
		} else {
			Log.group(this.getClass()).info("Not sending status, status not changed");
		}
		updateLabels();
	}
	
	private boolean sendUpdate(Status status) {
		try {
			// A null status, as left by a failed send, is never sent and counts as a failure.
			if (status == null)
				return false;
			GwMessages gw = new GwMessages();
			com.norsarel.asr.xml.gateway.Transaction trx = gw.createTransaction(RunTime.get(), "update", "shift-queue");
			trx.setShiftQueue(gw.factory.createTransactionTypeShiftQueueType());
			trx.getShiftQueue().setUpdate(gw.factory.createTransactionTypeShiftQueueTypeUpdateType());
			trx.getShiftQueue().getUpdate().setStatus(status.name());			
			return send(trx);
		} catch (Exception e) {
			Log.stackTrace(Level.ERROR, this.getClass(), e);
			return false;
		}		
	}
	
	private boolean send(com.norsarel.asr.xml.gateway.Transaction trx) {
		GwMessages gw = new GwMessages();
		String xml = gw.toString(trx);
		// Success needs a reply that parses, carries a shift-queue response and has code 0; a null
		// reply or any missing part is a failure.
		String response = AuthorizationService.get().query(RunTime.get(), configAsComponent, xml, false);
		if (response != null) {
			com.norsarel.asr.xml.gateway.Transaction resp = (com.norsarel.asr.xml.gateway.Transaction) gw.create(response);
			if (resp != null && resp.getShiftQueue() != null && resp.getShiftQueue().getResponse() != null) {
				return resp.getShiftQueue().getResponse().getResponseCode() == 0;
			}
		}
		return false;
	}
	
	@Override
	public EventResponse onEvent(RunTime runtime, Object source, ActionEvent event, Object value) {
		if (status != null) {
			if (event == ActionEvent.CHECKER_LOGIN) {
				if (value instanceof Integer) {
					int chk = (Integer) value;
					// Only checker numbers below 800 affect the queue. The join or leave sent here
					// follows the stored flag, and the status becomes OPEN only if that send
					// succeeds.
					if (chk < 800) {
						boolean rta = sendJoinLeave(status.active);
						if (rta) {
							this.update(Status.OPEN);
						} else {
							runtime.panel.clearLink(configCouldNotJoinLeaveMessage, 1);
							updateLabels();
						}
					}
				}
			} else if (event == ActionEvent.CHECKER_LOGOUT) {
				int chk = (Integer) value;
				if (chk < 800) {
					this.update(Status.CLOSE);
				}
			} else if (event == ActionEvent.BEGIN_TRANSACTION) {
				// Action code 8 with no active transaction gives PAUSE. The timer restarts at
				// every transaction start.
				if (isActiveTransaction()) {
					this.update(Status.TRX_ACTIVE);
				} else if (runtime.transaction.getActionCode() == 8) {
					this.update(Status.PAUSE);
				}
				this.eventSentByThread= false;
				startThread();
			} else if (event == ActionEvent.BEGIN_TOTAL) {
				if (isActiveTransaction() && !this.eventSentByThread)
					this.update(Status.BEGIN_PAYMENT);
				stopThread();
			} else if (event == ActionEvent.RESUME_AFTER_TOTAL) {
				if (isActiveTransaction())
					this.update(Status.TRX_ACTIVE);
			} else if (event == ActionEvent.FINALIZED_TRANSACTION) {
				// TRX_END needs a checker numbered 1 to 799 and an action code other than 2.
				if (runtime.terminal.getCkr_nbr() > 0 && runtime.terminal.getCkr_nbr() < 800 && 
					runtime.transaction.getActionCode() != 2) {
					this.update(Status.TRX_END);
				}
				stopThread();
			}
		}
		return EventResponse.ok();
	}
	
	private boolean isActiveTransaction() {
		RunTime runtime = RunTime.get();
		return	  runtime.transaction.getActionCode() == 10 ||
				  runtime.transaction.getActionCode() == 11 ||
				  runtime.transaction.isAnySaleTransaction() ||
				  runtime.transaction.isMiscTransaccion() ||
				  runtime.transaction.isAnyVoidTransaction();
	}

	/**
	 * Names match exactly, including case.
	 */
	public void configure(String name, Attributes attrs, String elementValue) {
		if (name.equals("LabelIsActive")) {
			configLabelIsActive = elementValue;	
		}else if (name.equals("Label")) {
			configLabel = Util.parseInt(elementValue.trim());
		}else if (name.equals("CouldNotJoinLeaveMessage")) {
			configCouldNotJoinLeaveMessage = elementValue;
		}else if (name.equals("AsComponent")) {
			configAsComponent = elementValue;
		}else if (name.equals("AutoBeginPaymentSeconds")) {
			configAutoBeginPaymentSeconds = Util.parseInt(elementValue.trim());
		}else if (name.equals("EventSendInAutoBeginPayment")) {
			eventSendInAutoBeginPayment = elementValue.trim();
		}
	}

	/**
	 * The interrupt wakes the sleeping timer thread, whose catch clears the field. Clearing it
	 * here too makes its loop check fail.
	 */
	private void stopThread() {		
		try {			
			if (threadAutoBeginPayment!=null && threadAutoBeginPayment.isAlive())
				threadAutoBeginPayment.interrupt();
		} catch (Exception e) {
			Log.group(this.getClass()).error(e);
		} finally {
			threadAutoBeginPayment = null;
		}
	}
	
	private void startThread() {
		// A value of zero or less disables the timer. With 30, the thread sleeps 30000 ms, then
		// upper-cases the configured name and passes it to Status.valueOf, so "begin_payment"
		// gives BEGIN_PAYMENT. A name that is not a Status constant makes valueOf throw, and the
		// thread ends without sending.
		if (configAutoBeginPaymentSeconds > 0) {
			threadAutoBeginPayment = new Thread(new Runnable() {				
				@Override
				public void run() {		
					Thread.currentThread().setName("AutoBeginPayment");
					while (threadAutoBeginPayment != null && !threadAutoBeginPayment.isInterrupted()) {
						try {
							Thread.sleep(configAutoBeginPaymentSeconds * 1000);
							update(Status.valueOf(eventSendInAutoBeginPayment.toUpperCase()));
							eventSentByThread=true;
							// After one send the thread clears the shared field, which ends its
							// own loop, so it fires at most once per start.
							threadAutoBeginPayment.interrupt();
							threadAutoBeginPayment=null;
						} catch (InterruptedException e) {
							threadAutoBeginPayment=null;
						}
					}
				}
			});
			threadAutoBeginPayment.start();
		}
	}
}
