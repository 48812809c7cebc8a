package com.norsarel.asr;

import com.norsarel.jutils.Log;

/**
 * Look-up update watcher (compatibility mode 2): while the store server is on-line it reads the
 * number of the last maintenance record of the look-up files (PLU, customers ...) published by
 * the server, record 1 of the server's UPD file. A newer number is stored in Table.lUpdateLAN
 * (and its file data/S_UPD&lt;REG&gt;.DAT), so hot maintenance sends look-ups to the server until
 * the local files have it. GdPos.env LU_UPDATE_INTERVAL gives the seconds between checks (30).
 */
class LUUpdateThread extends Thread {

	LUUpdateThread() {
		super("GdPos:LUUpdate");
		// As a daemon thread it does not keep the JVM alive at shutdown.
		setDaemon(true);
	}

	public void run() {
		// This is a system property in seconds, 30 when absent or not an integer.
		int interval = Integer.getInteger("LU_UPDATE_INTERVAL", 30).intValue();
		while (!isInterrupted()) {
			try {
				// Multiplying by 1000L keeps a large interval from overflowing int.
				Thread.sleep(interval * 1000L);
			} catch (InterruptedException e) {
				// An interrupt during the sleep ends the thread; the loop condition covers one
				// arriving elsewhere.
				return;
			}
			check();
		}
	}

	/** Reads the server's maintenance number once; returns it, -1 when off-line. */
	static long check() {
		Table.LocalUpd upd = Table.lUpdateLAN;
		if (upd == null || NetIo.state != NetIo.STATE_ONLINE)
			return -1;
		DatIo server = new DatIo("UPD", 0, upd.recSize);
		// Fewer than 1 character read, an error included, counts as off-line.
		if (DatIo.net.readSeq(1, 0, server) < 1)
			return -1;
		long mnt;
		try {
			mnt = server.scanNum(8);
		} catch (NumberFormatException e) {
			server.error(e, false);
			return -1;
		}
		// Only a newer number is stored; an equal or smaller one changes nothing.
		if (mnt > upd.mnt) {
			Log.group(LUUpdateThread.class).info("Look-up maintenance " + upd.mnt + " -> " + mnt);
			// The record and its fields are updated together under the object's lock.
			synchronized (upd) {
				upd.mnt = mnt;
				// The record holds the number as 8 digits at the start.
				upd.init("").push(FmtIo.editNum(mnt, 8));
				upd.rewrite(1, 0);
				upd.recno = (int) mnt;
			}
		}
		return mnt;
	}
}
