/*
 * Keeps one Serializable state object per subscriber class and writes them all to trx.rec with
 * Java serialization. On the INIT_POS_1 event it reads the file back, keeps only the entries whose
 * subscribers are registered, and deletes the file. When an event that some subscriber chose
 * arrives, it works out a stage number from saved transaction flags and passes each matching
 * subscriber its data. From then on, transaction lifecycle events update those flags and save the
 * whole map. The object subscribes itself with its flags, so the flags are persisted alongside the
 * other data.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements the saving and recovering of transactions.
 * 
 */
public class TransactionPersistent implements IEventListener, ITrxRecoveryEvent {
	/**
	 * Enabled only when the DEBUG_TRX_PERSISTENT system property equals "yes", ignoring case; the
	 * default is "no".
	 */
	private boolean debug = System.getProperty("DEBUG_TRX_PERSISTENT",
			"no").equalsIgnoreCase("yes");
	private static final String fileName = "trx.rec";
	/**
	 * Keyed by the subscriber's class name, so each class has one entry. LinkedHashMap keeps the
	 * subscription order.
	 */
	private final Map<String, Serializable> data = new LinkedHashMap<String, Serializable>();
	private final List<ITrxRecoveryEvent> listeners = new ArrayList<ITrxRecoveryEvent>();

	// Persistent Save File
	private static class PS implements Serializable {
		private static final long serialVersionUID = 1L;
		private boolean open; // Status Trx Open.
		private boolean end; // Status Trx is Ended.
		private boolean almostCommited; // Status Trx Almost Commit.
		private boolean commited; // Status Trx Commit.
	}

	/**
	 * The constructor stores this same object in data, so flag changes are written by save without
	 * being put into the map again.
	 */
	private PS status = new PS();
	private boolean loaded = false; // Allows to verify if file was loaded so
	// modules can subscribe
	private boolean recovered = false; // Set if recovery events were already
	// invoked
	private Set<ActionEvent> eventList = new HashSet<ActionEvent>(); // Event at which components may need to recover

	/**
	 * Must run before INIT_POS_1, because subscribing after load throws.
	 */
	public TransactionPersistent() {
		Action.addEventListener(this);

		// Allows to persist as part of the trx status internal definition
		subscribeTransactionPersistent(this, status);
	}

	/**
	 * The order of steps matters. The file is loaded first, then recovery runs for events that
	 * subscribers asked for, and only after recovery are the flags changed. This keeps the
	 * previous run's flags intact until subscribers have received them.
	 */
	public EventResponse onEvent(RunTime runtime, Object source,
			ActionEvent event, Object value) {
		// Load file
		if (event.equals(ActionEvent.INIT_POS_1)) {
			load();
		}
		// Recover Event - Always if there is at least a subscription
		if (eventList.contains(event))
			recoveryEvent(event);
		// Set Persistent status.
		if (recovered) {
			// Each lifecycle event sets one flag and saves at once. FINALIZED_TRANSACTION clears
			// all four flags.
			if (event.equals(ActionEvent.BEGIN_TRANSACTION)) { // Set Trx Open.
				status.open = true;
				save();
			} else if (event.equals(ActionEvent.END_TRANSACTION)) { // Set Trx Ended.
				status.end = true;
				save();
			}
			else if (event.equals(ActionEvent.ALMOST_COMMITED_TRANSACTION)) { // Set Trx Almost Commit.
				status.almostCommited = true;
				save();
			}
			else if(event.equals(ActionEvent.COMMITED_TRANSACTION))  { // Set Trx Commit.
				status.commited = true;
				save();
			}
			else if(event.equals(ActionEvent.FINALIZED_TRANSACTION))  { // Reset Trx Status States.
				status.almostCommited = false;
				status.commited = false;
				status.end = false;
				status.open = false;
				save();
			}
		}
		return null;
	}

	public void save() {
		if (debug) {
			Log.group(getClass()).info(
					"Saving Trx: Loaded=" + loaded + ", Recovered="
					+ recovered);
			log();
			if (new File(fileName).exists()) {
				Log.group(getClass()).info(
						fileName + ".size=" + new File(fileName).length());
				Log.group(getClass()).info(
						fileName + ".lastModified=" + new File(fileName)
						.lastModified());
			}
		}
		// Nothing is written until both load and recovery have happened. The old file is deleted
		// and the whole map is rewritten, and failures are only logged.
		if (loaded && recovered) {
			FileOutputStream fos = null;
			ObjectOutputStream oos = null;
			try {
				if (new File(fileName).exists()) {
					if (!new File(fileName).delete()) {
						Log.group(getClass()).info(
								"Error cannot delete");
					}
				}
				fos = new FileOutputStream(fileName);
				oos = new ObjectOutputStream(fos);
				oos.writeObject(data);
				oos.flush();
				fos.flush();
			} catch (Exception e) {
				Log.group(getClass()).info(e);
			} finally {
				// When done try to close always
				try {
					if (oos != null)
						oos.close();
					if (fos != null)
						fos.close();
				} catch (Exception e) {
					Log.group(getClass()).info(e);
				}
			}
		}
		if (debug) {
			Log.group(getClass()).info("Done saved");
			if (new File(fileName).exists()) {
				Log.group(getClass()).info(
						fileName + ".size=" + new File(fileName).length());
				Log.group(getClass()).info(
						fileName + ".lastModified=" + new File(fileName)
						.lastModified());
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void load() {
		// Set before any reading, so even a missing or unreadable file closes subscription.
		loaded = true; // Regardless, we got this far
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		File tmp = new File(fileName);
		if (tmp.exists()) {
			if (debug) {
				Log.group(getClass()).info(
						fileName + ".size=" + new File(fileName).length());
				Log.group(getClass()).info(
						fileName + ".lastModified=" + new File(fileName)
						.lastModified());
			}
			try {

				fis = new FileInputStream(fileName);
				ois = new ObjectInputStream(fis);

				// This local map hides the field. Saved entries are copied into the field only
				// when a subscriber with that class name is registered.
				Map<String, Serializable> data = (LinkedHashMap<String, Serializable>) ois.readObject();
				this.data.clear();
				for (Map.Entry<String, Serializable> e : data.entrySet()) {
					if (findListener(e.getKey().toString()) != null)
						this.data.put(e.getKey(), e.getValue());
					else
						Log.group(getClass()).info(
								"Discard Data, listener not found");
				}
			} catch (Exception e) {
				Log.group(getClass()).info(e);
			} finally {
				// When done try to close always
				try {
					if (fis != null)
						fis.close();
					if (ois != null)
						ois.close();
				} catch (Exception e) {
					Log.group(getClass()).info(e);
				}
				// When done always try to delete
				if (new File(fileName).exists()) {
					if (!new File(fileName).delete())
						Log.group(getClass()).info(
								"Error cannot delete");
				}
			}
		} else
			Log.group(getClass()).info("Trx data does not exists");
		// Fill status
		PS status = (PS) data.get(getClass().getName());
		if (status != null)
			this.status = status;

		Log.group(getClass()).info("Loaded");
		log();
	}

	/**
	 * Looks for the first registered subscriber whose class name matches, or returns null.
	 */
	private ITrxRecoveryEvent findListener(String name) {
		for (int i = 0; i < listeners.size(); i++) {
			if (listeners.get(i).getClass().getName().equals(name)) {
				return listeners.get(i);
			}
		}
		return null;
	}

	/**
	 * Later flags override earlier ones: open gives 1, end 2, almost committed 3 and committed 4,
	 * and no flag gives 0. For example, if open and end are both true, the stage is 2.
	 */
	private void recoveryEvent(ActionEvent inEvent) {
		recovered = true; // Status changes are persisted from here on
		int event = 0;

		if(status.open)
			event=  1;
		if(status.end)
			event =2;
		if(status.almostCommited)
			event =3;
		if(status.commited)
			event =4;

		if (event >= 0) {
			Log.group(getClass()).info(
					"Transaction Recovery Event=" + event + " inEvent: " + inEvent);
			for (int i = 0; i < listeners.size(); i++) {
				ITrxRecoveryEvent source = listeners.get(i);
				Serializable dat = data.get(source.getClass().getName());
				Log.group(getClass()).info(
						"Source=" + source.getClass() + " Data=" + dat);
				// A subscriber is called only when the incoming event is its chosen event and
				// saved data exists for it.
				if (inEvent != source.recoveryInEvent()) { // Do not recover ahead of intended events
					Log.group(getClass()).info(
							"We do not recover in event " + inEvent
							+ " only on " + source.recoveryInEvent());
				} else if (dat != null) // Sources without data are not notified
					source.trxRecoveryEvent(dat, event);
			}
		} else
			Log.group(getClass()).info("No Transaction Recovery needed");
	}

	// Allows to subscribe online to recovery
	public void subscribeTransactionPersistent(ITrxRecoveryEvent source,
			Serializable object) {
		// Subscription is only allowed before load, and a class may subscribe only once. The
		// object itself is stored, so its state at save time is what gets written.
		if (loaded)
			throw new RuntimeException("Cannot subscribe at this point");
		if (data.containsKey(source.getClass().getName()))
			throw new RuntimeException("Class already subscribed");
		Log.group(getClass()).info(
				"SubscribeTransactionPersistent: " + "Source=" + source.getClass().getName() + ", " + "Data="
				+ object + ", # " + (object != null ? "" + object.hashCode() : "null"));
		data.put(source.getClass().getName(), object);
		listeners.add(source);
		// Record Event Persistent Listener to do event checks
		eventList.add(source.recoveryInEvent());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.norsarel.asr.ITrxRecoveryEvent#trxRecoveryEvent(java.lang.Object, int)
	 */
	public void trxRecoveryEvent(Object object, int event) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.norsarel.asr.ITrxRecoveryEvent#recoveryInEvent()
	 */
	public ActionEvent recoveryInEvent() {
		// Because the constructor subscribes this object, CHECKER_LOGIN is always in eventList and
		// always triggers recoveryEvent.
		return ActionEvent.CHECKER_LOGIN;
	}

	/**
	 * Hash codes are logged so that the identity of status and data objects can be compared across
	 * loads and saves.
	 */
	public void log() {
		if (status != null) {
			Log.group(getClass()).info(
					"Status " + "ID=" + status.hashCode());
			Log.group(getClass()).info(
					"Open=" + status.open);
			Log.group(getClass()).info(
					"End=" + status.end);
			Log.group(getClass()).info(
					"Almost Commited=" + status.almostCommited);
			Log.group(getClass()).info(
					"Commited=" + status.commited);
		}
		if (listeners != null && data != null)
			for (int i = 0; i < listeners.size(); i++) {
				ITrxRecoveryEvent source = listeners.get(i);
				if (source != null) {
					Serializable dat = data.get(source.getClass().getName());
					Log.group(getClass()).info(
							"Source=" + source.getClass() + " Data=" + dat
							+ ", # "
							+ (dat != null ? "" + dat.hashCode() : "null"));
				}
			}
	}

}
