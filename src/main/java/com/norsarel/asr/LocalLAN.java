package com.norsarel.asr;

/**
 * LAN status file: one record per terminal of the store, data/S_LAN&lt;REG&gt;.DAT locally, where
 * record 1 is the status of this terminal. Record layout (40 characters + CR LF):
 * 
 * <pre>
 *  0 key   3  terminal number (hex key)
 *  3 ':'
 *  4 type  1  R register, C cash office, M master
 *  5 ':'
 *  6 sts   2  last checker action code; 90 and above: terminal closed (98 end of day)
 *  8 ':'
 *  9 ckr   4  checker signed on (0 none)
 * 13 ':'
 * 14 date  6  YYMMDD of the last change
 * 20 ':'
 * 21 time  4  HHMM of the last change
 * 25 ':'
 * 26 tbl[0] 6 transactions of the checker
 * 32 ':'
 * 33 tbl[1] 6 items of the checker
 * </pre>
 */
class LocalLAN extends DatIo {

	/**
	 * 40 characters of data plus CR LF.
	 */
	static final int SIZE = 42;

	int key;
	char type;
	int sts;
	int ckr;
	int date;
	int time;
	int[] tbl = new int[2];

	LocalLAN() {
		super("LAN", 0, SIZE);
		open("data", "S_LAN" + REG + ".DAT", 1);
	}

	/**
	 * Reads record rec: with sel &lt; 0 from the local file, otherwise the record of the store
	 * server (rec 0 with sel = terminal number gives that terminal's record). Returns the data
	 * length, 0 past the last record, and -1 when the server cannot be reached.
	 */
	int read(int rec, int sel) {
		int len = sel < 0 ? super.read(rec) : net.readSeq(rec, sel, this);
		if (len > 0) {
			try {
				// Scanning starts at the first character, whether the record came from the local
				// file or the server.
				index = 0;
				key = scanKey(3);
				scan(':');
				type = scan();
				scan(':');
				sts = scanNum(2);
				scan(':');
				ckr = scanNum(4);
				scan(':');
				date = scanNum(6);
				scan(':');
				time = scanNum(4);
				for (int ind = 0; ind < tbl.length; ind++) {
					scan(':');
					tbl[ind] = scanNum(6);
				}
			} catch (RuntimeException e) {
				error(e, false);
				return 0;
			}
		} else {
			// Cleared for a missing or unreadable record; key and tbl keep their previous values.
			sts = ckr = date = time = 0;
			type = ' ';
		}
		return len;
	}

	/** Builds the record from the fields. */
	void edit() {
		// Each skip() steps over one position and leaves the ':' this fill puts there.
		init(':');
		push(editKey(key, 3)).skip().push(type).skip();
		push(editNum(sts, 2)).skip().push(editNum(ckr, 4)).skip();
		push(editNum(date, 6)).skip().push(editNum(time, 4));
		for (int ind = 0; ind < tbl.length; ind++)
			skip().push(editNum(tbl[ind], 6));
		// The fields give 39 characters (3+1+1+1+2+1+4+1+6+1+4 plus 2×7), and this blank makes 40.
		push(' ');
	}

	/** Writes the fields into local record rec. */
	void rewrite(int rec) {
		edit();
		rewrite(rec, 0);
	}
}
