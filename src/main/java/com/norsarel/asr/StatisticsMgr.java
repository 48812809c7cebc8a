/*
 * A single shared object tracks per-connection Statistics and per-queue StatusQueue status, one
 * for each connection and persistent queue named in the AuthorizationService configuration. Public
 * methods are synchronized, find their target by name and delegate to it. Any exception, including
 * one from an unknown name, is logged and turned into a no-op or a 0, false or null result.
 * Connection counters are saved to a file after each recorded send, loaded back on INIT_POS and
 * reset on END_OF_DAY. The static enabled flag turns off updates and event handling, while the
 * read methods keep answering.
 */
package com.norsarel.asr;

import com.norsarel.asr.xml.as_config.Connection;
import com.norsarel.asr.xml.as_config.Queue;
import com.norsarel.jutils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Level;

// Singleton
public class StatisticsMgr implements IEventListener {
	/**
	 * A relative path, so the file lives in the process's working directory.
	 */
	private static final String STAT_BY_CONNECTION_FILENAME = "as-statc.dat";
	/**
	 * Checked on every update call and on each event, so switching it takes effect immediately.
	 */
	public static boolean enabled = true; 

	/**
	 * Kept in the order of the configured connections. This array is what gets saved, so
	 * name2statConnection must point at the same objects.
	 */
	private final Statistics[] statByConnection;

	private final StatusQueue[] status;
	private final Map<String, Statistics> name2statConnection;
	private final Map<String, StatusQueue> name2statusQueue;

	private static volatile StatisticsMgr INSTANCE;

	
	
	/**
	 * Needs AuthorizationService.get() to return a configured service, because the array sizes and
	 * names come from its config.
	 */
	private StatisticsMgr() {
		AuthorizationService   as     = AuthorizationService.get();
		com.norsarel.asr.xml.as_config.AuthorizationService config = as.getConfig();
		statByConnection = new Statistics[config.getConnections().getConnection().size()];
		int j = 0;
		for (Iterator i = config.getConnections().getConnection().iterator(); i.hasNext();) {
			Connection q = (Connection)i.next();
			statByConnection[j] = new Statistics(q.getName());
			j++;
		}
		status = new StatusQueue[config.getPersistentQueues().getQueue().size()];
		j      = 0;
		for (Iterator i = config.getPersistentQueues().getQueue().iterator(); i.hasNext();) {
			Queue q = (Queue)i.next();
			status[j] = new StatusQueue(q.getName());
			j++;
		}

		name2statConnection = new HashMap<String, Statistics>();
		name2statusQueue    = new HashMap<String, StatusQueue>();

		for (int i = 0; i < status.length; i++) {
			name2statusQueue.put(status[i].getName(), status[i]);
		}

		for (int i = 0; i < statByConnection.length; i++) {
			name2statConnection.put(statByConnection[i].getName(), statByConnection[i]);
		}

		Action.addEventListener(this);

	}

	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static StatisticsMgr get() {
		if (INSTANCE == null) {
			INSTANCE = new StatisticsMgr();
		}
		return INSTANCE;
	}
	

	private synchronized StatusQueue getStatusQueue(String name) {
		return name2statusQueue.get(name);
	}
	
	private synchronized Statistics getStatConnection(String name) {
		return name2statConnection.get(name);
	}



	public synchronized void set(String name, int trxIndex, int messageIndex, int messageStatus, int messageType) {
		if (!enabled) {
			return;
		}
		try {
			getStatusQueue(name).set(trxIndex, messageIndex, messageStatus, messageType);
		}
		catch(Exception e) {
			Log.stackTrace(Level.ERROR, getClass(), e);
		}
	}

	/**
	 * Connection counters change, and the file is rewritten, only when sent is true; the queue
	 * status is set either way.
	 */
	public synchronized void update(String queue, String conn, boolean sent, boolean failed, long totalTime, int type, 
			                        int trxIndex, int messageIndex, boolean pending, boolean approved, boolean hasApproval, int messageStatus, int messageType) {
		try {
			if (!enabled) {
				return;
			}
			if (sent) {
				getStatConnection(conn).update(failed, totalTime, type);
				save(statByConnection, STAT_BY_CONNECTION_FILENAME);
			}
			getStatusQueue(queue).set(trxIndex, messageIndex, pending, approved, hasApproval, messageStatus, messageType);
		}
		catch(Exception e) {
			Log.stackTrace(Level.ERROR, getClass(), e);
		}
	}

	/**
	 * Each call rewrites the whole statistics file.
	 */
	public synchronized void update(String conn, boolean failed, long totalTime, int type) {
		try {
			if (!enabled) {
				return;
			}
			getStatConnection(conn).update(failed, totalTime, type);
			save(statByConnection, STAT_BY_CONNECTION_FILENAME);
		}
		catch(Exception e) {
			Log.stackTrace(Level.ERROR, getClass(), e);
		}
	}

	public synchronized void add(String name, int messageStatus, int messageType) {
		try {
			if (!enabled) {
				return;
			}
			getStatusQueue(name).add(messageStatus, messageType);
		}
		catch(Exception e) {
			Log.stackTrace(Level.ERROR, getClass(), e);
		}
	}

	public synchronized void add(String name) {
		try {
			if (!enabled) {
				return;
			}
			getStatusQueue(name).add();
		}
		catch(Exception e) {
			Log.stackTrace(Level.ERROR, getClass(), e);
		}
	}

	public synchronized void clearMessages(String name) {
		try {
			if (!enabled) {
				return;
			}
			getStatusQueue(name).clearMessages();
			getStatusQueue(name).removeLast();
		}
		catch(Exception e) {
			Log.stackTrace(Level.ERROR, getClass(), e);
		}
	}

	public synchronized void clear(String name) {
		try {
			if (!enabled) {
				return;
			}
			getStatusQueue(name).clear();
		}
		catch(Exception e) {
			Log.stackTrace(Level.ERROR, getClass(), e);
		}
	}

	public synchronized int getSize(String name) {
		try {
			return getStatusQueue(name).getSize();
		}
		catch(Exception e) {
			Log.stackTrace(Level.ERROR, getClass(), e);
			return 0;
		}
	}

	public synchronized int getSize(String name, int trxIndex) {
		try {
			return getStatusQueue(name).getSize(trxIndex);
		}
		catch(Exception e) {
			Log.stackTrace(Level.ERROR, getClass(), e);
			return 0;
		}
	}


	/**
	 * Returns true as soon as one queue reports pending; also returns false when a check throws.
	 */
	public synchronized boolean hasAnyPendingQueue() {
		try {
			for (int i = 0; i < status.length; i++) {
				if (status[i].hasAnyPending()) {
					return true;
				}
			}
			return false;
		}
		catch(Exception e) {
			Log.stackTrace(Level.ERROR, getClass(), e);
			return false;
		}
	}


	public synchronized boolean hasAnyPending(String name, int trxIndex) {
		try {
			return getStatusQueue(name).hasAnyPending(trxIndex);
		}
		catch(Exception e) {
			Log.stackTrace(Level.ERROR, getClass(), e);
			return false;
		}
	}

	public synchronized boolean hasAnyPending(String name) {
		try {
			return getStatusQueue(name).hasAnyPending();
		}
		catch(Exception e) {
			Log.stackTrace(Level.ERROR, getClass(), e);
			return false;
		}
	}

	public synchronized StatusQueue.Transaction.Message getStatus(String name, int trxIndex, int messageIndex) {
		try {
			return getStatusQueue(name).getStatus(trxIndex, messageIndex);
		}
		catch(Exception e) {
			Log.stackTrace(Level.ERROR, getClass(), e);
			return null;
		}
	}


	/**
	 * Returns the object held here, not a copy, so it reflects later updates until END_OF_DAY
	 * replaces it.
	 */
	public synchronized Statistics getStatisticsByConnection(String name) {
		try {
			return getStatConnection(name);
		}
		catch(Exception e) {
			Log.stackTrace(Level.ERROR, getClass(), e);
			return null;
		}
	}

	public EventResponse onEvent(RunTime runtime, Object source, ActionEvent name, Object value) {
		if (!enabled) {
			return null;
		}
		if (name.equals(ActionEvent.INIT_POS)) {
			// Load statistics from file
			if (new File(STAT_BY_CONNECTION_FILENAME).exists()) {
				load(statByConnection, name2statConnection, STAT_BY_CONNECTION_FILENAME);
			}
			// Saving right after loading writes the file with the current configuration's names
			// and order, and creates it on first start.
			save(statByConnection, STAT_BY_CONNECTION_FILENAME);
		}

		if (name.equals(ActionEvent.END_OF_DAY)) {
			// Counters start again from zero, and the zeroed set is written out.
			reset(statByConnection, name2statConnection);
			save(statByConnection, STAT_BY_CONNECTION_FILENAME);
		}
		return null;
	}

	/**
	 * Replaces each Statistics with a fresh one of the same name and rebuilds the map. Without the
	 * rebuild, lookups would still find the old objects, whose updates would never reach the saved
	 * array.
	 */
	private void reset(Statistics[] stat, Map<String, Statistics> nameMap) {
		nameMap.clear();
		for (int i = 0; i < stat.length; i++) {
			stat[i] = new Statistics(stat[i].getName());
			nameMap.put(stat[i].getName(), stat[i]);
		}
	}

	/**
	 * Overwrites the file with the count followed by each Statistics object; errors are only
	 * logged.
	 */
	private static void save(Statistics[] stat, String fileName) {
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(new FileOutputStream(new File(fileName)));
			oos.writeInt(stat.length);
			for (int i = 0; i < stat.length; i++) {
				oos.writeObject(stat[i]);
			}
		} 
		catch (Exception e) {
			Log.stackTrace(Level.ERROR, StatisticsMgr.class, e);
		}
		finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					Log.stackTrace(Level.ERROR, StatisticsMgr.class, e);
				}
			}
		}
	}

	/**
	 * Reads the count written by save, then each object, keeping only those whose name matches a
	 * configured connection. Stored names that are no longer configured are dropped, and newly
	 * configured connections keep fresh counters. If reading fails midway, the entries already
	 * read stay in place.
	 */
	private static void load(Statistics[] stat, Map<String, Statistics> nameMap, String fileName) {
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(new FileInputStream(fileName));
			int len = ois.readInt();
			for (int i = 0; i < len; i++) {
				Statistics s = (Statistics)ois.readObject();
				int index = search(stat, s.getName());
				if (index >= 0) {
					stat[index] = s;
					nameMap.put(s.getName(), s);
				}
			}
		}
		catch (Exception e) {
			Log.stackTrace(Level.ERROR, StatisticsMgr.class, e);
		}
		finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
					Log.stackTrace(Level.ERROR, StatisticsMgr.class, e);
				}
			}
		}
	}


	/**
	 * Linear search by name; returns -1 when the name is absent.
	 */
	private static int search(Statistics[] stat, String name) {
		for (int i = 0; i < stat.length; i++) {
			if (stat[i].getName().equals(name)) {
				return i;
			}
		}
		return -1;
	}
}
