package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.awt.event.KeyEvent;

/**
 * Operator input: the entry buffer pb with its limits (init), the last function key, the keylock
 * position, the dyna key (menu) rules and the parsing of the entered data (scan...).
 * <p>
 * Key codes: data characters keep their character code ('0'..'9', '.', letters); ENTER 13, CLEAR
 * 11, ESC 27, backspace 8; other keyboard keys 0x100 + virtual key code (+0x200 shift, +0x400
 * ctrl). Device input gives keys of two equal letters: scanner 0x4F00 + the letter after "RDR"
 * (0x4F4F for the "RDRO" labels the scanners post, 0x4F30 for "RDR0"), scanner key 0x4B4B, card reader 0x4D4D, cheque reader 0x4343,
 * bill acceptor 0x4242.
 */
public class ConIo {

	static final int KEY_CLEAR = 11;
	static final int KEY_ENTER = 13;
	static final int KEY_ESC = 27;
	static final int KEY_BACKSPACE = 8;
	static final int KEY_SCANNER = 0x4F00;
	static final int KEY_MSR = 0x4D4D;
	static final int KEY_MICR = 0x4343;
	static final int KEY_BILL = 0x4242;

	/** Dyna key states and keys per state. */
	static final int DYNA_STATES = 16;
	static final int DYNA_KEYS = 32;

	/** Key codes of the dyna keys per dyna state; all 0 = no dyna keys. */
	static int[][] dynas = new int[DYNA_STATES][DYNA_KEYS];
	/** Dyna key rules per state: "K" text, "M" menu, "T" tender, "C" cash, "D" direct + number. */
	static String[][] rules = newRules("N0");
	/** Action spec of the menu rules. */
	static String[][] extendedRules = newRules("");

	static boolean keyboardEnabled = true;
	static boolean changeAuthorizationStatus = false;
	static int optAuth;
	static boolean supervisorOnlyMSR;
	static boolean useSupervisorPassword = true;
	static boolean printSupervisorEmployeeNumber;
	static boolean showPbInLog;
	private static boolean configEnableAlphabeticKeyboard;

	/** Entry buffer. */
	String pb = "";
	/** Scan / push position in pb. */
	int index;
	/** Keylock position (0..3). */
	int posLock;
	boolean generateErrorMaximumDigits = true;
	boolean validateTrackII = true;

	private final int size;
	private int key;
	private int num;
	private int max;
	private int min;
	private int dec;
	private int msk;
	private int lck;
	private int dky;
	private int sel = -1;
	private int tic;
	private long lastInputTime = System.currentTimeMillis();
	private String prompt = "";
	private String mask;
	private String defaultValue;
	private String scannerData = "";
	private volatile String micr = "";
	private String billAmount = "0";

	/** @param size the largest entry the buffer takes */
	ConIo(int size) {
		this.size = size;
		this.max = size;
		// Starts at position 0, so lck holds bit 1.
		keyLock(0);
	}

	private static String[][] newRules(String value) {
		String[][] r = new String[DYNA_STATES][DYNA_KEYS];
		for (String[] row : r)
			java.util.Arrays.fill(row, value);
		return r;
	}

	static void setConfigEnableAlphabeticKeyboard(Boolean enable) {
		// Null counts as disabled.
		configEnableAlphabeticKeyboard = enable != null && enable.booleanValue();
	}

	/** True when dyna keys are configured. */
	static boolean hasDyna() {
		for (int[] state : dynas)
			for (int code : state)
				if (code != 0)
					return true;
		return false;
	}

	// ---------------------------------------------------------------- entry limits

	/**
	 * Starts a new entry: flag bits 0x40 hidden entry (password), 0x10 alphanumeric, 0x80 a default
	 * value may be accepted; max / min number of characters (max 0 = no data keys), dec decimals.
	 */
	void init(int flag, int max, int min, int dec) {
		this.msk = flag;
		// max is capped by the buffer size; min is not checked against it.
		this.max = Math.min(max, size);
		this.min = min;
		this.dec = dec;
		this.mask = null;
		this.defaultValue = null;
		// Empties the entry but keeps the last function key.
		reset("");
	}

	/** Entry shaped by mask: every '#', '9', 'A' or 'X' takes one character. */
	void initMask(String mask) {
		initMask(mask, true);
	}

	void initMask(String mask, boolean editable) {
		int places = 0;
		for (char c : mask.toCharArray())
			if ("#9AX".indexOf(c) >= 0)
				places++;
		// Mask "99/99/9999" gives 8 numeric places; a non-editable mask sets max 0, so no data key
		// is taken.
		init(mask.indexOf('A') >= 0 || mask.indexOf('X') >= 0 ? 0x10 : 0, editable ? places : 0, 0, 0);
		this.mask = mask;
	}

	/** Puts a default value in the entry; ENTER alone accepts it. */
	void showDefault(String value) {
		defaultValue = value;
		if (value != null) {
			// The default fills the entry; the first data key replaces it instead of appending.
			pb = value;
			num = value.length();
			index = 0;
		}
		echo();
	}

	String getDefaultValue() {
		return defaultValue;
	}

	/**
	 * Checks and scales the decimals of the entry: with a decimal point the entry may have at most
	 * dec decimals and becomes an integer of dec decimals ("12.5" with 2 gives "1250").
	 */
	ErrorCode adjust(int dec) {
		// Without a decimal point the entry is left as typed and not scaled by dec.
		int pnt = pb.indexOf('.');
		if (pnt < 0)
			return ErrorCode.ok();
		String decimals = pb.substring(pnt + 1);
		// More than dec decimals, or a second point, is an input error.
		if (decimals.length() > dec || decimals.indexOf('.') >= 0)
			return ErrorCode.inputError();
		StringBuilder sb = new StringBuilder(pb.substring(0, pnt)).append(decimals);
		for (int ind = decimals.length(); ind < dec; ind++)
			sb.append('0');
		String value = sb.toString();
		// Leading zeros are dropped, keeping one digit: ".05" with 2 gives "05", then "5"; "0.00"
		// gives "0".
		while (value.length() > 1 && value.charAt(0) == '0')
			value = value.substring(1);
		// Also moves the scan position to 0.
		reset(value);
		return ErrorCode.ok();
	}

	/** Number of decimals typed after the decimal point, 0 without one. */
	int getPnt() {
		int pnt = pb.indexOf('.');
		// "12.5" gives 1.
		return pnt < 0 ? 0 : pb.length() - pnt - 1;
	}

	// ---------------------------------------------------------------- keys

	/**
	 * Takes one key code: data characters go into the entry (result -1), backspace removes one
	 * (-1), any other code becomes the function key (getKey) and the result is status 0, the
	 * status the event engine and the modals take as "key to process".
	 */
	int accept(int code) {
		lastInputTime = System.currentTimeMillis();
		tic = 0;
		if (isData(code)) {
			// A full entry drops further data keys; function keys still pass.
			if (num >= max) {
				Log.group(getClass()).debug("entry full, key " + code + " ignored");
				return -1;
			}
			if (defaultValue != null && pb.equals(defaultValue)) {
				pb = "";
				num = 0;
				defaultValue = null;
			}
			pb += (char) code;
			// Typed data drops the scanned label, so parseGS1 then reads the entry.
			scannerData = "";
			num = pb.length();
			echo();
			return -1;
		}
		// Backspace on an empty entry is not consumed and becomes function key 8.
		if (code == KEY_BACKSPACE && num > 0) {
			pb = pb.substring(0, pb.length() - 1);
			num = pb.length();
			echo();
			return -1;
		}
		key = code;
		if (showPbInLog)
			Log.group(getClass()).info("key " + code + " entry " + ((msk & 0x40) > 0 ? "***" : pb));
		return 0;
	}

	private boolean isData(int code) {
		if (code >= '0' && code <= '9' || code == '.')
			return true;
		// Codes from 0x100 up are function keys even when the code point is a letter.
		if (Character.isLetter(code) && code < 0x100)
			return configEnableAlphabeticKeyboard || (msk & 0x10) > 0;
		// A space is data only in alphanumeric entries and never as the first character.
		return code == ' ' && (msk & 0x10) > 0 && num > 0;
	}

	/**
	 * Keyboard event of the main window into the entry; returns status 0 for a function key or -1.
	 * The window sees the key first (feedBack: the kiosk's entry label).
	 */
	int keyBoard(KeyEvent e) {
		if (Action.gui != null)
			Action.gui.panel.feedBack(e);
		int code = transformKeyEvent(e);
		return code < 0 ? -1 : accept(code);
	}

	/** Key code of a keyboard event, -1 for modifier keys alone. */
	int transformKeyEvent(KeyEvent e) {
		char c = e.getKeyChar();
		int vk = e.getKeyCode();
		if (vk == KeyEvent.VK_SHIFT || vk == KeyEvent.VK_CONTROL || vk == KeyEvent.VK_ALT
				|| vk == KeyEvent.VK_ALT_GRAPH || vk == KeyEvent.VK_META)
			return -1;
		// Enter is checked before the character so '\r' and '\n' never become data.
		if (vk == KeyEvent.VK_ENTER || c == '\n' || c == '\r')
			return KEY_ENTER;
		if (vk == KeyEvent.VK_DELETE || vk == KeyEvent.VK_CLEAR || c == 127)
			return KEY_CLEAR;
		if (vk == KeyEvent.VK_ESCAPE)
			return KEY_ESC;
		if (vk == KeyEvent.VK_BACK_SPACE)
			return KEY_BACKSPACE;
		// A printable character without ctrl becomes its own code; letters are upper-cased, so 'a'
		// and 'A' give the same key.
		if (c != KeyEvent.CHAR_UNDEFINED && c != 0 && (e.getModifiers() & KeyEvent.CTRL_MASK) == 0)
			return Character.isLetter(c) ? Character.toUpperCase(c) : c;
		// Only the low 8 bits of the virtual key are kept: F1 (0x70) gives 0x170, with shift
		// 0x370.
		int code = 0x100 | (vk & 0xFF);
		if ((e.getModifiers() & KeyEvent.SHIFT_MASK) > 0)
			code |= 0x200;
		if ((e.getModifiers() & KeyEvent.CTRL_MASK) > 0)
			code |= 0x400;
		return code;
	}

	/** Code to post as KEY_EVENT for the key (the inverse of transformKeyEvent). */
	int getVirtualCode(int key) {
		switch (key) {
		case KEY_ENTER:
			return 0x100 | KeyEvent.VK_ENTER;
		case KEY_CLEAR:
			return 0x100 | KeyEvent.VK_DELETE;
		case KEY_ESC:
			return 0x100 | KeyEvent.VK_ESCAPE;
		case KEY_BACKSPACE:
			return 0x100 | KeyEvent.VK_BACK_SPACE;
		default:
			return key;
		}
	}

	/** Scanner label "RDR" + symbology letter + data: the label key (getKey) with status 0. */
	int label(String cmd) {
		// Without a symbology letter 'A' is assumed; "RDRO" gives key 0x4F4F.
		char type = cmd.length() > 3 ? cmd.charAt(3) : 'A';
		scannerData = cmd.length() > 4 ? cmd.substring(4) : "";
		// The entry becomes the label data, scan position 0.
		reset(scannerData);
		lastInputTime = System.currentTimeMillis();
		tic = 0;
		key = KEY_SCANNER | (type & 0xFF);
		return 0;
	}

	String getScannerData() {
		return scannerData;
	}

	/**
	 * Card reader: "MSR1" + track 1 and "MSR3" + track 3 are kept (-1), "MSR2" + track 2 ends the
	 * card and gives the card key (getKey) with status 0; -1 when track 2 is needed and empty.
	 */
	int track(String cmd) {
		// A command without a track number counts as track 2.
		char nbr = cmd.length() > 3 ? cmd.charAt(3) : '2';
		String data = cmd.length() > 4 ? cmd.substring(4) : "";
		if (nbr == '1') {
			Struc.ecn.trackI = data;
			return -1;
		}
		// Only tracks 1 and 2 are handled; any other number gives -1.
		if (nbr != '2')
			return -1;
		// With validateTrackII off, an empty track 2 still gives the card key.
		if (validateTrackII && data.trim().length() == 0) {
			Log.group(getClass()).warn("card read without track 2");
			return -1;
		}
		Struc.ecn.trackII = data;
		reset(data);
		lastInputTime = System.currentTimeMillis();
		tic = 0;
		key = KEY_MSR;
		return 0;
	}

	/** Cheque reader "MICR" + data: the MICR key (getKey) with status 0; -1 without data. */
	int micr(String cmd) {
		// cmd must hold at least the 4 letters "MICR", or substring throws.
		String data = cmd.substring(4).trim();
		if (data.length() == 0)
			return -1;
		micr = data;
		key = KEY_MICR;
		return 0;
	}

	String getMicr() {
		return micr;
	}

	void setMicr(String micr) {
		this.micr = micr == null ? "" : micr;
	}

	/** Bill acceptor "BILL" + amount: the bill key (getKey) with status 0; -1 when the amount is not a number. */
	int bill(String cmd) {
		String data = cmd.substring(4).trim();
		try {
			// Parsed only as a check; the amount stays text; values beyond int are refused.
			Integer.parseInt(data);
		} catch (NumberFormatException e) {
			Log.group(getClass()).warn("bill amount " + data);
			return -1;
		}
		billAmount = data;
		key = KEY_BILL;
		return 0;
	}

	String getBillAmount() {
		return billAmount;
	}

	// ---------------------------------------------------------------- keylock

	/** Turns the keylock to position pos (0 register .. 3); bit 1 &lt;&lt; pos is set in the lock. */
	void keyLock(int pos) {
		// Out-of-range positions are clamped to 0..3.
		posLock = Math.max(0, Math.min(3, pos));
		// The high nibble of lck is kept and the low nibble becomes the position bit: lck 0x31 and
		// pos 2 give 0x34.
		lck = (lck & 0xF0) | (1 << posLock);
	}

	/** True when the keylock stands at the position of the bit (1, 2, 4, 8). */
	boolean isLockPos(int bit) {
		// bit may combine positions: 3 matches positions 0 and 1.
		return ((1 << posLock) & bit) != 0;
	}

	int getLck() {
		return lck;
	}

	void setLck(int lck) {
		this.lck = lck;
	}

	// ---------------------------------------------------------------- dyna keys

	int getDky() {
		return dky;
	}

	int setDky(int dky) {
		return this.dky = dky;
	}

	String dkyRule(int number) {
		// A negative state reads state 0; number must be 0..31.
		String rule = rules[Math.max(dky, 0)][number];
		// A null or one-character rule reads as "N0".
		return rule == null || rule.length() < 2 ? "N0" : rule;
	}

	String dkyExtendedRule(int number) {
		return extendedRules[Math.max(dky, 0)][number];
	}

	int getSel() {
		return sel;
	}

	void setSel(int sel) {
		this.sel = sel;
	}

	// ---------------------------------------------------------------- buffer

	/** Empties the entry. */
	void clear() {
		reset("");
		echo();
	}

	/** Sets the entry to the text (the function key stays). */
	void reset(String text) {
		pb = text == null ? "" : text;
		num = pb.length();
		index = 0;
	}

	void reset(char c) {
		reset(String.valueOf(c));
	}

	void reset(Object text) {
		reset(text == null ? "" : text.toString());
	}

	/** Puts c at the scan position (over the character there) and moves on. */
	void push(char c) {
		if (index < pb.length())
			pb = pb.substring(0, index) + c + pb.substring(index + 1);
		else
			pb = pb + c;
		index++;
		num = pb.length();
	}

	boolean isEmpty() {
		return num == 0;
	}

	/** Shows the prompt and the entry (hidden entries as '*') on the operator display. */
	void echo() {
		if (Action.gui == null)
			return;
		String text = pb;
		if ((msk & 0x40) > 0)
			text = text.replaceAll(".", "*");
		else if (mask != null)
			text = applyMask(text);
		String p = prompt == null ? "" : prompt;
		int width = 20;
		// The prompt is cut so prompt and entry fit 20 columns: an 8-character entry leaves 11 for
		// the prompt.
		if (p.length() + text.length() >= width)
			p = p.substring(0, Math.max(0, width - text.length() - 1));
		Action.gui.dspDisplay(IGdPos.DSP_DISPLAY_2, p + FmtIo.editTxt(text, width - p.length()));
	}

	private String applyMask(String text) {
		StringBuilder sb = new StringBuilder();
		int ind = 0;
		for (char c : mask.toCharArray()) {
			// The entry is shown only up to its last typed character; mask text beyond is not
			// shown.
			if (ind >= text.length())
				break;
			sb.append("#9AX".indexOf(c) >= 0 ? text.charAt(ind++) : c);
		}
		return sb.toString();
	}

	public String toString(int begin, int end) {
		return pb.substring(begin, Math.min(end, pb.length()));
	}

	// ---------------------------------------------------------------- scanning the entry

	/** Next character of the entry (blank past its end). */
	char scan() {
		// A blank past the end lets callers read fixed fields from short entries.
		return index < pb.length() ? pb.charAt(index++) : ' ';
	}

	/**
	 * Next len characters (up to the end of the entry); a negative len (an entry shorter than the
	 * caller's fields) is a wrong entry, reported like a non-numeric one.
	 */
	String scan(int len) {
		if (len < 0)
			throw new NumberFormatException("entry too short: \"" + pb + "\"");
		// Scanning past the end yields "" instead of throwing.
		int from = Math.min(index, pb.length());
		int to = Math.min(from + len, pb.length());
		index = to;
		return pb.substring(from, to);
	}

	/** Next len characters without moving the scan position. */
	String scanPeek(int len) {
		int from = Math.min(index, pb.length());
		return pb.substring(from, Math.min(from + len, pb.length()));
	}

	int scanNum(int len) {
		String s = scan(len).trim();
		// A blank field reads as 0; anything but digits throws NumberFormatException.
		return s.length() == 0 ? 0 : Integer.parseInt(s);
	}

	long scanLong(int len) {
		String s = scan(len).trim();
		return s.length() == 0 ? 0 : Long.parseLong(s);
	}

	/** Next len characters as a key number (hexadecimal, like editKey). */
	int scanKey(int len) {
		String s = scan(len).trim();
		return s.length() == 0 ? 0 : Integer.parseInt(s, 16);
	}

	/** Date entered as DDMMYY or DDMMYYYY, returned as YYMMDD. */
	int scanDate(int len) {
		String s = scan(len).trim();
		// Any length but 6 or 8 gives 0.
		if (s.length() != 6 && s.length() != 8)
			return 0;
		int day = Integer.parseInt(s.substring(0, 2));
		int month = Integer.parseInt(s.substring(2, 4));
		// Only two year digits are kept: "25122024" gives 241225.
		int year = Integer.parseInt(s.substring(4)) % 100;
		return (year * 100 + month) * 100 + day;
	}

	/**
	 * Next GS1 element of the scanned label from position ind: ai[0] the application identifier,
	 * ai[1] its value as digits, ai[2] the raw text. Returns the position after the element, 0 at
	 * the end or on an unknown identifier.
	 */
	int parseGS1(String[] ai, int ind) {
		String data = scannerData.length() > 0 ? scannerData : pb;
		// A leading "]" starts a three-character symbology identifier such as "]C1".
		if (ind == 0 && data.startsWith("]"))
			ind = 3; // symbology identifier
		// 0x1D (GS) separates variable-length elements.
		while (ind < data.length() && data.charAt(ind) == 0x1D)
			ind++;
		if (ind + 2 > data.length())
			return 0;
		String id = data.substring(ind, ind + 2);
		int fixed;
		int idLen = 2;
		// Known identifiers have fixed lengths; -1 is variable, up to the next GS or the end.
		switch (id) {
		case "00":
			fixed = 18;
			break;
		case "01":
		case "02":
			fixed = 14;
			break;
		case "11":
		case "12":
		case "13":
		case "15":
		case "16":
		case "17":
			fixed = 6;
			break;
		case "20":
			fixed = 2;
			break;
		case "10":
		case "21":
		case "22":
			fixed = -1;
			break;
		default:
			// Identifiers starting with 3 have 4 digits and 6 value digits ("3103000500" gives
			// "3103" and "000500"); 37 has 2 digits and a variable value.
			if (id.charAt(0) == '3' && ind + 4 <= data.length()) {
				idLen = 4;
				fixed = id.startsWith("37") ? -1 : 6;
				if (id.startsWith("37"))
					idLen = 2;
			} else
				return 0;
		}
		int start = ind + idLen;
		int end = fixed < 0 ? data.indexOf(0x1D, start) : start + fixed;
		// A short label ends the value at its end.
		if (end < 0 || end > data.length())
			end = data.length();
		ai[0] = data.substring(ind, start);
		ai[2] = data.substring(start, end);
		// ai[1] keeps digits only; a value without digits gives "0".
		ai[1] = ai[2].replaceAll("[^0-9]", "");
		if (ai[1].length() == 0)
			ai[1] = "0";
		// Pass the result as ind for the next element; 0 stops.
		return end;
	}

	// ---------------------------------------------------------------- accessors

	public int getKey() {
		return key;
	}

	public int setKey(int key) {
		return this.key = key;
	}

	public int getNum() {
		return num;
	}

	int setNum(int num) {
		return this.num = num;
	}

	public int getMax() {
		return max;
	}

	void setMax(int max) {
		this.max = max;
	}

	int getDec() {
		return dec;
	}

	int setDec(int dec) {
		return this.dec = dec;
	}

	void setMsk(int msk) {
		this.msk = msk;
	}

	public String getPrompt() {
		return prompt;
	}

	public String setPrompt(String prompt) {
		return this.prompt = prompt == null ? "" : prompt;
	}

	int getTic() {
		return tic;
	}

	int setTic(int tic) {
		return this.tic = tic;
	}

	public long getLastInputTime() {
		return lastInputTime;
	}
}
