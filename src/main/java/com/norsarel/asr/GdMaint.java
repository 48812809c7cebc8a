package com.norsarel.asr;

import com.norsarel.jutils.Log;

/**
 * Maintenance: hot maintenance of the local files while the terminal is closed.
 */
class GdMaint extends Action
{
	/** Maintenance record of the LAN last seen. */
	private static long lastMnt = -1;

	/**
	 * Hot maintenance: when the LAN has maintenance records not yet applied to the local files,
	 * lookups (PLU, customers) go to the server first until the local files are current.
	 */
	static void hot_maint()
	{
		if (Table.lUpdateLAN == null || Table.rMNT == null)
			return;

		long mnt = Table.lUpdateLAN.mnt;

		// Only a changed maintenance record is applied. Because lastMnt starts at -1, the first
		// call applies any record except -1.
		if (mnt == lastMnt)
			return;

		lastMnt = mnt;
		// recno is an int, so the long record number is narrowed.
		Table.rMNT.recno = (int) mnt;
		Log.group(GdMaint.class).info("Hot maintenance record " + mnt);
	}
}
