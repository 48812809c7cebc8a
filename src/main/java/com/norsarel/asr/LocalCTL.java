package com.norsarel.asr;

import java.util.Calendar;

/**
 * Checker (cashier/supervisor) control file, data/S_CTL&lt;REG&gt;.DAT locally with the store
 * server holding the master copy. One record per checker, record layout (420 characters + CR LF):
 * 
 * <pre>
 *   0 key           4  checker number (1-799 cashier, 800-999 supervisor, 9000+ special)
 *   4 ':'
 *   5 sts           2  0 closed, 1 open, 2 paused, 19 settled ... (last action code)
 *   7 ':'
 *   8 reg           3  terminal where the checker is open (hex key)
 *  11 ':'
 *  12 lck           1  lock (2 = locked after an authorization)
 *  13 lvl           1  authorization level
 *  14 sec           1  1 after a sign-on with a valid secret number
 *  15 ':'
 *  16 pin           4  terminal or group the checker is bound to (hex key, 0 any)
 *  20 ':'
 *  21 profile       3  password profile key
 *  24 ':'
 *  25 age           2  age of the checker
 *  27 ':'
 *  28 text         20  name
 *  48 ':'
 *  49 employee     10  employee (personnel) number
 *  59 ':'
 *  60 dateOpn       6  YYMMDD, timeOpn 4 HHMM of the last sign-on
 *  70 ':'
 *  71 dateCls       6  YYMMDD, timeCls 4 HHMM of the last sign-off
 *  81 ':'
 *  82 datePwd       6  YYMMDD, timePwd 4 HHMM of the last password change
 *  92 ':'
 *  93 wrongEntries  2  wrong password entries
 *  95 ':'
 *  96 password     24  encrypted password ("0" * 24 = none)
 * 120 passwords  12 x (':' + 24) previous passwords, newest first
 * </pre>
 */
class LocalCTL extends DatIo {

	/**
	 * 420 data characters plus CR LF; the record is built as 120 + 12 x 25 = 420.
	 */
	static final int SIZE = 422;
	static final int PASSWORD_SIZE = 24;
	static final int HISTORY = 12;
	/**
	 * Twenty-four zeros mean no password.
	 */
	static final String BLANK_PASSWORD = "000000000000000000000000";

	int key;
	int sts;
	int reg;
	int lck;
	int lvl;
	int sec;
	int pin;
	int profile;
	int age;
	String text = "";
	int dateOpn, timeOpn;
	int dateCls, timeCls;
	int datePwd, timePwd;
	int wrongEntries;
	String password = BLANK_PASSWORD;
	String[] passwords = new String[HISTORY];
	/** Record number of the record read last. */
	int recordNumber;

	private int employee;
	/** Secret number entered by the checker; kept in memory only, never written. */
	private long secret;

	LocalCTL() {
		super("CTL", 4, SIZE);
		// REG names the file per terminal.
		open("data", "S_CTL" + REG + ".DAT", 1);
	}

	/**
	 * Reads record rec: with sel &lt; 0 from the local file, otherwise from the store server. When
	 * the server cannot be reached the local record is read instead and -1 is returned, so the
	 * fields still hold the local data. Returns the data length, 0 past the last record.
	 */
	int read(int rec, int sel) {
		int len;
		if (sel < 0) {
			// Local read; the fields are parsed below.
			len = super.read(rec);
		} else {
			len = net.readSeq(rec, sel, this);
			// Server unreachable: the fields get the local record instead, but -1 tells the caller
			// the data is not the server's.
			if (len < 0) {
				if (super.read(rec) > 0)
					parse(rec);
				return -1;
			}
		}
		// A record that does not parse reads as 0, which ends the find and update scans.
		if (len > 0 && !parse(rec))
			return 0;
		return len;
	}

	private boolean parse(int rec) {
		try {
			// Parsing always starts at column 0, whatever the position was left at.
			index = 0;
			key = scanNum(4);
			scan(':');
			sts = scanNum(2);
			scan(':');
			reg = scanKey(3);
			scan(':');
			lck = scanNum(1);
			lvl = scanNum(1);
			sec = scanNum(1);
			scan(':');
			pin = scanKey(4);
			scan(':');
			profile = scanNum(3);
			scan(':');
			age = scanNum(2);
			scan(':');
			text = scan(20).trim();
			scan(':');
			employee = scanNum(10);
			scan(':');
			dateOpn = scanNum(6);
			timeOpn = scanNum(4);
			scan(':');
			dateCls = scanNum(6);
			timeCls = scanNum(4);
			scan(':');
			datePwd = scanNum(6);
			timePwd = scanNum(4);
			scan(':');
			wrongEntries = scanNum(2);
			scan(':');
			// A blank password field is read as the blank (all-zero) password.
			password = scan(PASSWORD_SIZE).trim();
			if (password.length() == 0)
				password = BLANK_PASSWORD;
			for (int ind = 0; ind < HISTORY; ind++) {
				scan(':');
				passwords[ind] = scan(PASSWORD_SIZE).trim();
			}
			recordNumber = rec;
			return true;
		} catch (RuntimeException e) {
			// Fields parsed before the failure keep their new values.
			error(e, false);
			return false;
		}
	}

	/** Builds the record from the fields and writes it to local record rec. */
	void rewrite(int rec) {
		// Filling with ':' leaves the separators in place, so each skip() steps over one.
		init(':');
		push(editNum(key, 4)).skip();
		push(editNum(sts, 2)).skip();
		push(editKey(reg, 3)).skip();
		push(editNum(lck, 1)).push(editNum(lvl, 1)).push(editNum(sec, 1)).skip();
		push(editKey(pin, 4)).skip();
		push(editNum(profile, 3)).skip();
		push(editNum(age, 2)).skip();
		push(rightFill(text, 20, ' ')).skip();
		push(editNum(employee, 10)).skip();
		push(editNum(dateOpn, 6)).push(editNum(timeOpn, 4)).skip();
		push(editNum(dateCls, 6)).push(editNum(timeCls, 4)).skip();
		push(editNum(datePwd, 6)).push(editNum(timePwd, 4)).skip();
		push(editNum(wrongEntries, 2)).skip();
		// Text and passwords are padded to fixed width so every field stays at its column.
		push(rightFill(password, PASSWORD_SIZE, ' '));
		for (int ind = 0; ind < HISTORY; ind++)
			skip().push(rightFill(passwords[ind], PASSWORD_SIZE, ' '));
		rewrite(rec, 0);
		recordNumber = rec;
	}

	/** Local record number of checker key, 0 when the checker is not in the file. */
	int find(int key) {
		int rec = 0;
		// Scans from record 1 and overwrites the fields of this object; after a miss they hold the
		// last record read.
		while (read(++rec, -1) > 0)
			if (this.key == key)
				return rec;
		return 0;
	}

	/**
	 * Local record number of checker nbr. A checker not yet in the local file is taken from the
	 * store server (when reachable) and appended to the local file. 0 when not found.
	 */
	int findLocalAndNewChecker(int nbr) {
		int rec = find(nbr);
		// The server is asked only when the checker is not local and the state is 0.
		if (rec > 0 || NetIo.get().state != 0)
			return rec;
		// Each server read loads the fields, so rewrite writes the server's record as the new
		// local one.
		for (int srv = 1; read(srv, 0) > 0; srv++)
			if (key == nbr) {
				// getSize() + 1 appends after the last local record.
				rec = getSize() + 1;
				rewrite(rec);
				return rec;
			}
		return 0;
	}

	/**
	 * Copies the checker records of the store server into the local file (checkers not yet in it
	 * are appended); with the server off-line nothing changes.
	 */
	void update() {
		java.util.List<String> records = new java.util.ArrayList<String>();
		// A server failure returns -1 and ends the loop, so off-line nothing is collected.
		for (int srv = 1; read(srv, 0) > 0; srv++)
			records.add(pb);
		for (String data : records) {
			// Each record is parsed twice: find() overwrites pb and the fields, so they are
			// restored before the rewrite.
			pb = data;
			parse(0);
			int nbr = key;
			int rec = find(nbr);
			pb = data;
			parse(0);
			// Existing checkers are overwritten in place; new ones are appended.
			rewrite(rec > 0 ? rec : getSize() + 1);
		}
	}

	/** Employee (personnel) number of the checker. */
	int getEmployeeNumber() {
		return employee;
	}

	long getSecretNumber() {
		return secret;
	}

	void setSecretNumber(long secret) {
		this.secret = secret;
	}

	boolean isSupervisor() {
		// Keys 800-999 and 9000 and up are supervisors.
		return key >= 800 && key < 1000 || key >= 9000;
	}

	boolean isEmptyPassword() {
		// Any password beginning with the 24 zeros counts as empty.
		return password == null || password.length() == 0 || password.startsWith(BLANK_PASSWORD);
	}

	/**
	 * The password has expired when the profile gives it a duration (days) and that many days
	 * have passed since datePwd.
	 */
	boolean isExpiredPassword() {
		LocalPasswordProfile prof = Table.lPROPAS;
		// With no profile, no duration or no recorded change, the password never expires.
		if (prof == null || prof.find(profile) == 0 || prof.duration <= 0 || datePwd == 0)
			return false;
		// The due day itself already counts as expired (<= 0).
		return FmtIo.cmpDates(FmtIo.incDates(datePwd, prof.duration), today()) <= 0;
	}

	private static int today() {
		Calendar c = Calendar.getInstance();
		// YYMMDD as an int with a two-digit year, the same form as datePwd.
		return (c.get(Calendar.YEAR) % 100) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
	}
}
