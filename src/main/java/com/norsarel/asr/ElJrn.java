package com.norsarel.asr;

import java.util.ArrayList;
import java.util.List;

/**
 * Electronic journal: every journal line printed is kept in the journal file (lJRN,
 * data/S_JRN&lt;REG&gt;.DAT, one 42-character line per record) and in the lines of the current
 * transaction, and is shown in the journal area of the POS window.
 */
class ElJrn {

	/** Lines of the transaction printing now, and of the one before it. */
	private static List<String> current = new ArrayList<String>();
	private static List<String> last = new ArrayList<String>();
	private static int currentTran = -1;

	private ElJrn() {
	}

	/**
	 * Books one printed line; station is the print mask of Engine.print (0x10 / 0x40 journal).
	 */
	static void write(int station, String data) {
		if (data == null)
			return;
		// Only one trailing newline is stripped; the record and the views get the line without it.
		String line = data.endsWith("\n") ? data.substring(0, data.length() - 1) : data;
		boolean first;
		synchronized (ElJrn.class) {
			// Without ctl every line counts as transaction 0, so the lists never switch.
			int tran = Struc.ctl != null ? Struc.ctl.tran : 0;
			first = tran != currentTran;
			if (first) {
				// An empty current list is not kept, so last still holds the last transaction that
				// printed lines.
				if (!current.isEmpty())
					last = current;
				// A new list, not clear(), because last may now be the old list.
				current = new ArrayList<String>();
				currentTran = tran;
			}
			current.add(line);
		}
		// File write and window update stay outside the lock; only the lists are guarded.
		if (Struc.lJRN != null) {
			Struc.lJRN.init(line).write();
		}
		if (Action.gui != null) {
			// the views of the current transaction (customer display, journal-transaction) start anew
			if (first)
				Action.gui.dataViewClear(IGdPos.T_DATA_VIEWER_JOURNAL, null);
			Action.gui.dataViewAddData(IGdPos.T_DATA_VIEWER_JOURNAL, new IGdPos.StringDataView(line), true);
		}
	}

	/**
	 * Lines of the current transaction; before its first line, those of the transaction before.
	 */
	static synchronized List<String> getJournalLastTransaction() {
		// A copy, so callers cannot change the shared lists after the lock is released.
		return new ArrayList<String>(current.isEmpty() ? last : current);
	}

	/**
	 * Switches the journal area between the journal of the day and the current transaction.
	 * Returns 0.
	 */
	static int toggle() {
		if (Struc.ctl != null)
			Struc.ctl.view ^= 1;
		if (Action.gui != null)
			Action.gui.panel.dataViewSelect(IGdPos.T_DATA_VIEWER_JOURNAL, null);
		return 0;
	}
}
