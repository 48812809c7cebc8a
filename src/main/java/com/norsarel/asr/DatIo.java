package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.apache.log4j.Level;

/**
 * Record file of fixed-size text records. Every record holds recSize - 2 data characters followed
 * by CR LF; record numbers start at 1. The record read last (or being built) is the buffer pb,
 * parsed with the scan methods and built with init/push/onto/pushDec, then written with write
 * (append) or rewrite (in place).
 */
class DatIo extends LinIo {

	/** Network access to the store server for records that are not read locally. */
	static A2aServer net = NetIo.get();

	/** The open file, null when no file could be opened. */
	RandomAccessFile file;
	/** Path of the file opened last. */
	File pathfile;
	/** Number of the record read or written last. */
	int recno;

	DatIo(String id, int fixSize, int recSize) {
		super(id, fixSize, recSize);
	}

	/** Number of data characters in a record (the record size less CR LF). */
	int dataLen() {
		// recSize 82 gives 80 data characters.
		return recSize - 2;
	}

	/**
	 * Opens the file name in directory dir (null for the current directory). With subst 0 the
	 * file is only read and must exist; with 1 it is opened for update and created when missing;
	 * with 2 it is created empty.
	 */
	void open(String dir, String name, int subst) {
		// Creating an empty file (subst 2) gives no warning.
		open(dir, name, subst, subst < 2);
	}

	void open(String dir, String name, int subst, boolean warn) {
		// Any open file is closed first; file stays null if this open fails.
		close();
		File f = localFile(dir, name);
		pathfile = f;
		try {
			if (subst == 0) {
				if (!f.exists()) {
					if (warn)
						Log.group(getClass()).warn("file not found: " + f.getPath());
					// A missing read-only file leaves file null, so read returns 0 and getSize 0.
					return;
				}
				file = new RandomAccessFile(f, "r");
			} else {
				if (f.getParentFile() != null)
					f.getParentFile().mkdirs();
				if (warn && !f.exists())
					Log.group(getClass()).warn("file not found, created: " + f.getPath());
				file = new RandomAccessFile(f, "rw");
				// subst 2 truncates an existing file.
				if (subst > 1)
					file.setLength(0);
			}
		} catch (IOException e) {
			// Open errors are only logged; callers find file null.
			error(new IOException(f.getPath() + ": " + e.getMessage()), false);
		}
	}

	void close() {
		if (file == null)
			return;
		try {
			file.close();
		} catch (IOException e) {
			error(e, false);
		}
		file = null;
	}

	/** Number of records in the file. */
	int getSize() {
		try {
			// A partial trailing record is not counted.
			return file == null ? 0 : (int) (file.length() / recSize);
		} catch (IOException e) {
			error(e, false);
			return 0;
		}
	}

	/**
	 * Reads record rec into pb and returns its data length; 0 when the record is not in the file,
	 * -1 on a read error.
	 */
	int read(int rec) {
		// pb is left untouched for a record outside the file.
		if (file == null || rec < 1 || rec > getSize())
			return 0;
		byte[] buf = new byte[dataLen()];
		try {
			// Seek and read under one lock so threads sharing the file do not move each other's
			// position.
			synchronized (file) {
				file.seek((long) (rec - 1) * recSize);
				file.readFully(buf);
			}
		} catch (IOException e) {
			error(e, false);
			return -1;
		}
		recno = rec;
		// ISO-8859-1 maps each byte to one character, so columns match byte offsets.
		pb = new String(buf, java.nio.charset.StandardCharsets.ISO_8859_1);
		index = 0;
		return pb.length();
	}

	/** Appends pb as a new record at the end of the file. */
	void write() {
		if (file == null) {
			error(new IOException("file not open"), false);
			return;
		}
		// The size is read and the record written under one lock, so two appends never take the
		// same number.
		synchronized (file) {
			rewrite(getSize() + 1, 0);
		}
	}

	/**
	 * Writes pb from column off on into record rec (rec may be the one after the last record).
	 */
	void rewrite(int rec, int off) {
		if (file == null || rec < 1) {
			error(new IOException("cannot write record " + rec), false);
			return;
		}
		// The columns before off keep their bytes on disk; CR LF is always written after the data.
		String data = fit(pb, dataLen()).substring(off) + "\r\n";
		try {
			synchronized (file) {
				file.seek((long) (rec - 1) * recSize + off);
				file.write(data.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
			}
			// recno changes only when the write succeeded.
			recno = rec;
		} catch (IOException e) {
			error(e, false);
		}
	}

	/** Forces the records written to the disk. */
	void sync() {
		try {
			if (file != null)
				file.getFD().sync();
		} catch (IOException e) {
			error(e, false);
		}
	}

	/** Logs a file error; with abort the stack trace is logged too. */
	void error(Exception e, boolean abort) {
		String text = (pathfile != null ? pathfile.getPath() : id) + " rec " + recno + ": " + e.getMessage();
		if (abort)
			Log.stackTrace(Level.ERROR, getClass(), text, e);
		else
			Log.group(getClass()).error(text);
	}

	// ---------------------------------------------------------------- building a record

	DatIo init(String text) {
		super.init(text);
		return this;
	}

	DatIo init(char c) {
		super.init(c);
		return this;
	}

	DatIo push(String text) {
		super.push(text);
		return this;
	}

	DatIo push(char c) {
		super.push(c);
		return this;
	}

	DatIo push(int value) {
		super.push(String.valueOf(value));
		return this;
	}

	DatIo onto(int pos, String text) {
		super.onto(pos, text);
		return this;
	}

	DatIo onto(int pos, char c) {
		super.onto(pos, c);
		return this;
	}

	DatIo upto(int pos, String text) {
		super.upto(pos, text);
		return this;
	}

	DatIo skip() {
		super.skip();
		return this;
	}

	DatIo skip(int n) {
		super.skip(n);
		return this;
	}

	/** Puts c at column pos; the position does not change. */
	void poke(int pos, char c) {
		put(pos, String.valueOf(c));
	}

	/**
	 * Pushes a signed number in len characters: the sign ('+' or '-') followed by len - 1 digits,
	 * e.g. pushDec(-150, 6) gives "-00150".
	 */
	DatIo pushDec(long value, int len) {
		return push((value < 0 ? "-" : "+") + editNum(Math.abs(value), len - 1));
	}

	// ---------------------------------------------------------------- parsing a record

	/** Next character. */
	char scan() {
		// No bounds check: reading past the record throws StringIndexOutOfBoundsException.
		return pb.charAt(index++);
	}

	/** Next len characters. */
	String scan(int len) {
		String s = pb.substring(index, index + len);
		index += len;
		return s;
	}

	/** Steps over the separator c. */
	DatIo scan(char c) {
		// c is not checked; one character is skipped.
		index++;
		return this;
	}

	/** Next len characters as a decimal number (blanks count as 0). */
	int scanNum(int len) {
		String s = scan(len).trim();
		return s.length() == 0 ? 0 : Integer.parseInt(s);
	}

	/** Next len characters as a hexadecimal number. */
	int scanHex(int len) {
		String s = scan(len).trim();
		return s.length() == 0 ? 0 : Integer.parseInt(s, 16);
	}

	/** Next len characters as a key number, written by editKey in hexadecimal. */
	int scanKey(int len) {
		return scanHex(len);
	}
}
