package com.norsarel.asr;

/**
 * Fixed-width text line: a buffer pb of dataLen() characters with a write position index. Lines are
 * filled with init, then fields are placed with push (at index), onto (starting at a column) and
 * upto (ending at a column). Print lines go out through book/type; the record files (DatIo) build
 * on the same buffer.
 */
class LinIo extends FmtIo {

	/** Name of the line or file (e.g. "INF", "IDC"). */
	String id;
	/** Key size of the record (0 when the record has no key). */
	int fixSize;
	/** Record size; for a line the number of columns. */
	int recSize;
	/** Line / record buffer. */
	String pb;
	/** Current position in pb. */
	int index;

	LinIo(String id, int fixSize, int recSize) {
		this.id = id;
		this.fixSize = fixSize;
		this.recSize = recSize;
		// A new line starts all blanks with the position at 0.
		init(' ');
	}

	/** Number of data characters in the line. */
	int dataLen() {
		return recSize;
	}

	/** Sets the line to the text, padded with blanks (or cut) to the line width. */
	LinIo init(String text) {
		// Example with width 5: "AB" becomes "AB   " and "ABCDEFG" becomes "ABCDE".
		pb = fit(text == null ? "" : text, dataLen());
		index = 0;
		return this;
	}

	/** Fills the whole line with the character. */
	LinIo init(char c) {
		char[] buf = new char[dataLen()];
		java.util.Arrays.fill(buf, c);
		pb = new String(buf);
		index = 0;
		return this;
	}

	LinIo init(Object text) {
		return init(text == null ? "" : text.toString());
	}

	/** Places the text at the current position and moves past it. */
	LinIo push(String text) {
		if (text == null)
			text = "";
		put(index, text);
		// The position moves by the full length even when part of the text fell past the line end.
		index += text.length();
		return this;
	}

	LinIo push(char c) {
		return push(String.valueOf(c));
	}

	LinIo push(Object text) {
		return push(text == null ? "" : text.toString());
	}

	/** Places the text starting at column pos; the position moves past it. */
	LinIo onto(int pos, String text) {
		// No bounds check: a position outside the line just clips what push writes.
		index = pos;
		return push(text);
	}

	LinIo onto(int pos, char c) {
		return onto(pos, String.valueOf(c));
	}

	LinIo onto(int pos, Object text) {
		return onto(pos, text == null ? "" : text.toString());
	}

	/** Places the text so that it ends just before column pos; the position is set to pos. */
	LinIo upto(int pos, String text) {
		if (text == null)
			text = "";
		// Example: upto(10, "12") writes columns 8 and 9.
		put(pos - text.length(), text);
		index = pos;
		return this;
	}

	LinIo upto(int pos, char c) {
		return upto(pos, String.valueOf(c));
	}

	LinIo upto(int pos, Object text) {
		return upto(pos, text == null ? "" : text.toString());
	}

	/** Moves the position one character forward (over a separator). */
	LinIo skip() {
		return skip(1);
	}

	/** Moves the position by n characters (negative goes back). */
	LinIo skip(int n) {
		index += n;
		return this;
	}

	/**
	 * Prints the line on the stations of the mask (1 journal, 2 receipt, 4 slip) and books it in
	 * the electronic journal when the journal station is among them.
	 */
	void book(int station) {
		// Bit 1 (journal) also sets bit 0x10 so the line is booked in the electronic journal;
		// other stations print only.
		if ((station & 1) > 0)
			station |= 0x10;
		Engine.getInstance().print(station, toString());
	}

	/** Prints the line on the stations of the mask only, without electronic journal. */
	void type(int station) {
		Engine.getInstance().print(station, toString());
	}

	/** Shows the line on the display (operator, customer and status lines of the GUI). */
	void show(IGdPos.Display display) {
		if (Action.gui != null)
			Action.gui.dspDisplay(display, toString());
	}

	public String toString() {
		return pb;
	}

	/** Characters from begin up to (not including) end. */
	String toString(int begin, int end) {
		// An end past the line is clamped; begin must be within the line.
		return pb.substring(begin, Math.min(end, pb.length()));
	}

	/** Writes text into pb at pos; characters outside the line are dropped. */
	void put(int pos, String text) {
		int len = pb.length();
		// Example with width 10: put(8, "ABCD") writes "AB" into columns 8-9; put(-2, "ABCD")
		// writes "CD" into 0-1.
		int from = Math.max(pos, 0);
		int to = Math.min(pos + text.length(), len);
		if (from >= to)
			return;
		pb = pb.substring(0, from) + text.substring(from - pos, to - pos) + pb.substring(to);
	}

	/** Pads with blanks or cuts the text to len characters. */
	static String fit(String text, int len) {
		if (text.length() >= len)
			return text.substring(0, len);
		StringBuilder sb = new StringBuilder(len).append(text);
		while (sb.length() < len)
			sb.append(' ');
		return sb.toString();
	}
}
