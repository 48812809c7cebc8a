package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Map;

/**
 * Native (AWT) window of the default theme: GdPosBasic with its frame, display lines, journal
 * cards, status line and a column of dynakeys at the right.
 * <pre>
 *  +---------------------------------------+-----+
 *  | display 0 (header / total)            | dk1 |
 *  | display 1 (prompt, blinks)            | dk2 |
 *  | display 2 (entry)           | sticker | ... |
 *  +--------------------------+------------+     |
 *  | journal cards (pnlRoll)  | picture    |     |
 *  |                          | pnlCard    |     |
 *  |                          | notes      |     |
 *  +--------------------------+------------+     |
 *  | short info 0, 1                       |     |
 *  | status 0 | 1 | 2 | 3 | 4 | 5 | 6      | dk8 |
 *  +---------------------------------------+-----+
 * </pre>
 */
public class GdPosDefault extends GdPosBasic {
	/** Dynakeys in the column (at most ConIo.DYNA_KEYS). */
	static final int DYNA_KEYS = 8;
	/** Characters of one dynakey line (a menu rule puts 10 characters on the first line). */
	static final int DYNA_COLS = 10;

	private static final String FONT = "Monospaced";

	/**
	 * Font sizes per row (0 display lines, 1 font40, 2 font60 and journals, 3 side and status
	 * lines, 4 dynakeys) and per screen width (below 800, below 1024, wider); the window shares
	 * its width with the dynakey column. The second table is for '/' separator systems.
	 */
	private static final int[][] FONT_SIZE = { { 37, 50, 69 }, { 22, 30, 36 }, { 14, 19, 25 }, { 12, 15, 21 }, { 12, 15, 20 } };
	private static final int[][] XFNT_SIZE = { { 36, 48, 66 }, { 20, 28, 34 }, { 13, 18, 24 }, { 11, 13, 21 }, { 12, 15, 20 } };

	private static final Color DSP_BACK = new Color(0, 0, 96);

	private Font font40;
	private Font font60;

	private final Dynakey[] dynakeys = new Dynakey[DYNA_KEYS];
	private final Panel dynaPanel = new Panel(new GridLayout(DYNA_KEYS, 1, 0, 2));

	/** Rows of the transaction view (TView.TABLE), shown in the TRANS_VIEW_PANEL card. */
	private final GdElJrnList transView = new GdElJrnScrollable(42, 12);

	public void init(String title, GraphicsConfiguration gc, Map options) {
		Rectangle screen = (gc != null ? gc : GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getDefaultScreenDevice().getDefaultConfiguration()).getBounds();
		// Unix-like systems (path separator '/') get the slightly smaller second table; everything
		// else uses FONT_SIZE.
		int[][] size = File.separatorChar == '/' ? XFNT_SIZE : FONT_SIZE;
		// Column of the font table by screen width: 640 gives 0, 800 to 1023 give 1, 1024 and
		// wider give 2, so a 1024 wide screen gets a display font of 69 (66 on '/' systems).
		int type = screen.width < 800 ? 0 : screen.width < 1024 ? 1 : 2;

		Log.group(getClass()).info("Creating GdPosDefault: " + screen.width + "x" + screen.height);
		font40 = new Font(FONT, Font.BOLD, size[1][type]);
		font60 = new Font(FONT, Font.BOLD, size[2][type]);
		Font fontDsp = new Font(FONT, Font.BOLD, size[0][type]);
		Font fontJrn = new Font(FONT, Font.PLAIN, size[2][type]);
		Font fontLine = new Font(FONT, Font.PLAIN, size[3][type]);
		Font fontDyna = new Font(FONT, Font.BOLD, size[4][type]);

		setLayout(new BorderLayout(2, 2));
		setBackground(Color.lightGray);

		// display lines 0..2, the sticker beside the entry line
		Panel dsp = new Panel(new GridLayout(3, 1));
		dsp.setFont(fontDsp);
		dsp.setBackground(DSP_BACK);
		dsp.setForeground(Color.white);
		dspArea[0] = new GdLabel(null, 0);
		dspArea[1] = new GdLabelBlink(null, 0);
		dspArea[2] = new GdLabel(null, 0);
		// the sticker holds 3 characters (dspSymbol) in font40
		Panel symbol = new Panel(new BorderLayout());
		symbol.setFont(font40);
		symbol.setForeground(Color.yellow);
		// The sticker is sized for three characters in font40, not in the display font of its
		// panel.
		symbol.setPreferredSize(new Dimension(labelWidth(font40, 3), 0));
		symbol.add(sticker, BorderLayout.CENTER);
		Panel entry = new Panel(new BorderLayout());
		entry.add(dspArea[2], BorderLayout.CENTER);
		entry.add(symbol, BorderLayout.EAST);
		dsp.add(dspArea[0]);
		dsp.add(dspArea[1]);
		dsp.add(entry);
		add(Border.around(dsp, -2), BorderLayout.NORTH);

		// journal cards: each card is a Border whose first child is its view (dataViewRoll)
		pnlRoll.setFont(fontJrn);
		pnlRoll.setBackground(Color.white);
		pnlRoll.setForeground(Color.black);
		pnlRoll.add(Border.around(journal, -2), MAIN_JOURNAL_PANEL);
		pnlRoll.add(Border.around(journalTransaction, -2), TRANSACTION_JOURNAL_PANEL);
		pnlRoll.add(Border.around(tenders, -2), TENDER_JOURNAL_PANEL);
		pnlRoll.add(Border.around(miscJournal, -2), MISC_JOURNAL_PANEL);
		pnlRoll.add(Border.around(transView, -2), TRANS_VIEW_PANEL);
		// One info line per cusArea entry; the array length sets the row count, and the loop fills
		// every slot.
		Panel info = new Panel(new GridLayout(cusArea.length, 1));
		for (int i = 0; i < cusArea.length; i++) {
			cusArea[i] = new GdLabel(null, 0);
			info.add(cusArea[i]);
		}
		pnlRoll.add(Border.around(info, -2), INFO_PANEL);

		// side column: picture, then the id lines (or the points), then the notes
		Panel side = new Panel(new BorderLayout(0, 2));
		side.setFont(fontLine);
		side.setPreferredSize(new Dimension(labelWidth(fontLine, 20), 0));
		picture.setBackground(Color.white);
		side.add(Border.around(picture, -2), BorderLayout.CENTER);
		Panel ids = new Panel(new GridLayout(2, 1));
		dspArea[3] = new GdLabel(null, 0);
		dspArea[4] = new GdLabel(null, 0);
		ids.add(dspArea[3]);
		ids.add(dspArea[4]);
		// The points use the large display font and one column per pntArea entry, while the id
		// lines use the side font.
		Panel points = new Panel(new GridLayout(1, pntArea.length));
		points.setFont(fontDsp);
		for (int i = 0; i < pntArea.length; i++) {
			pntArea[i] = new GdLabel(null, 1);
			points.add(pntArea[i]);
		}
		pnlCard.setBackground(DSP_BACK);
		pnlCard.setForeground(Color.white);
		// Card "0" shows the two id lines and card "1" the points, in the CardLayout of pnlCard.
		pnlCard.add(ids, "0");
		pnlCard.add(points, "1");
		Panel notes = new Panel(new GridLayout(msgArea.length, 1));
		for (int i = 0; i < msgArea.length; i++) {
			msgArea[i] = new GdLabel(null, 0);
			notes.add(msgArea[i]);
		}
		Panel sideSouth = new Panel(new BorderLayout(0, 2));
		sideSouth.add(Border.around(pnlCard, -2), BorderLayout.NORTH);
		sideSouth.add(Border.around(notes, -2), BorderLayout.SOUTH);
		side.add(sideSouth, BorderLayout.SOUTH);

		Panel middle = new Panel(new BorderLayout(2, 0));
		middle.add(pnlRoll, BorderLayout.CENTER);
		middle.add(side, BorderLayout.EAST);
		add(middle, BorderLayout.CENTER);

		// short info lines and the status line
		Panel bottom = new Panel(new BorderLayout(0, 2));
		bottom.setFont(fontLine);
		Panel shorts = new Panel(new GridLayout(sinArea.length, 1));
		for (int i = 0; i < sinArea.length; i++) {
			sinArea[i] = new GdLabelScroll(null, 0);
			shorts.add(sinArea[i]);
		}
		bottom.add(Border.around(shorts, -2), BorderLayout.NORTH);
		Panel status = new Panel(new BorderLayout(2, 0));
		// stsArea[0] takes the stretching centre, so only the remaining fields share the grid at
		// the east; with 7 entries that is 6 columns.
		Panel fields = new Panel(new GridLayout(1, stsArea.length - 1, 2, 0));
		stsArea[0] = new GdLabel(null, 0);
		status.add(Border.around(stsArea[0], -1), BorderLayout.CENTER);
		for (int i = 1; i < stsArea.length; i++) {
			stsArea[i] = new GdLabel(null, 1);
			fields.add(Border.around(stsArea[i], -1));
		}
		status.add(fields, BorderLayout.EAST);
		bottom.add(status, BorderLayout.SOUTH);
		add(bottom, BorderLayout.SOUTH);

		// dynakeys
		dynaPanel.setFont(fontDyna);
		for (int i = 0; i < dynakeys.length; i++) {
			dynakeys[i] = new Dynakey(i);
			dynaPanel.add(dynakeys[i]);
		}
		// The column is as wide as DYNA_COLS characters plus label margins plus 4 pixels; with a
		// '0' of 12 pixels that is 12 * 10 + 8 + 4 = 132.
		dynaPanel.setPreferredSize(new Dimension(labelWidth(fontDyna, DYNA_COLS) + 4, 0));

		// The frame opens on the configuration gc and covers the whole screen bounds; this panel
		// and the dynakey column share its width.
		frame = new Frame(title, gc);
		frame.setLayout(new BorderLayout(2, 0));
		frame.setBackground(Color.lightGray);
		frame.add(this, BorderLayout.CENTER);
		frame.add(dynaPanel, BorderLayout.EAST);
		frame.setBounds(screen);
		frame.validate();

		((GdLabelBlink) dspArea[1]).start();
		for (int i = 0; i < sinArea.length; i++)
			sinArea[i].start();

		// Initial texts until the peripherals report; the status fields show their placeholders,
		// not yet active.
		dspDisplay(0, "Enabling Peripherals ...");
		dspStatus(1, "--//--", false, false);
		dspStatus(2, "[---]", false, false);
		dspStatus(3, "autho", false, false);
		dspStatus(4, "[slip]", false, false);
		dspStatus(5, "PLU", false, false);
		dspStatus(6, "[---]", false, false);
	}

	/** Width of a label of cols characters in the font (the GdLabel margins included). */
	private int labelWidth(Font font, int cols) {
		// '0' stands for every character since the font is monospaced; the 8 pixels are the label
		// margins.
		return getFontMetrics(font).charWidth('0') * cols + 8;
	}

	public Dimension getActualSize() {
		return frame.getSize();
	}

	public Font getFont40() {
		return font40;
	}

	public Font getFont60() {
		return font60;
	}

	/**
	 * The native window has no named panels (they come with the XML themes), so there is nothing
	 * to show or hide.
	 */
	public void showPanel(boolean visible, String f, boolean modal, IShowOption option) {
	}

	// --- transaction view: table data of TView.TABLE, other tables belong to the XML themes

	private static boolean isTransView(IDataView data) {
		// Null data and tables other than TView.TABLE give false.
		return data instanceof TableDataView && TView.TABLE.equals(((TableDataView) data).getTableName());
	}

	/**
	 * Columns of a transaction view row (mark, text, quantity, price, amount, remark) in the 42
	 * columns of the journal; the remark has no room and is left out.
	 */
	static String formatRow(Object[] row) {
		// Only the first five cells are used, so a sixth element (the remark) is dropped; a null
		// row, a short row or null cells give blanks.
		String[] cell = new String[5];

		for (int i = 0; i < cell.length; i++)
			cell[i] = row != null && i < row.length && row[i] != null ? row[i].toString().trim() : "";
		// The widths 2 + 16 + 4 + 10 + 10 make exactly the 42 columns of transView; longer cells
		// are cut, for example a 20 character text keeps its first 16.
		return String.format("%-2.2s%-16.16s%4.4s%10.10s%10.10s", cell[0], cell[1], cell[2], cell[3], cell[4]);
	}

	public void dataViewAddData(int dataView, IDataView data, boolean down) {
		if ((dataView & T_DATA_VIEWER_TABLE) != 0) {
			// Table data is always consumed here; other tables are dropped, and a row of null adds
			// nothing.
			if (isTransView(data) && ((TableDataView) data).getRow() != null)
				transView.add(formatRow(((TableDataView) data).getRow()), down);
			return;
		}
		super.dataViewAddData(dataView, data, down);
	}

	public void dataViewClear(int dataView, IDataView data) {
		if ((dataView & T_DATA_VIEWER_TABLE) != 0) {
			if (isTransView(data))
				transView.clear();
			return;
		}
		super.dataViewClear(dataView, data);
	}

	/**
	 * Selecting the transaction view table shows the transaction view card, as the journal
	 * selection does when the transaction view is available.
	 */
	public void dataViewSelect(int dataView, IDataView data) {
		if ((dataView & T_DATA_VIEWER_TABLE) != 0) {
			// Goes through the journal selection of the base class, which shows the transaction
			// view card; without the transaction view the call does nothing.
			if (isTransView(data) && Struc.isTransViewAvailable())
				super.dataViewSelect(T_DATA_VIEWER_JOURNAL, null);
			return;
		}
		super.dataViewSelect(dataView, data);
	}

	/**
	 * Rows of the native views are not selectable (dataViewGetSelectedItem gives none).
	 */
	public void dataViewSelectItem(int i) {
	}

	// --- dynakeys

	public IDynakey dynaGet(int index) {
		// index must be 0 to DYNA_KEYS - 1; any other value throws ArrayIndexOutOfBoundsException.
		return dynakeys[index];
	}

	public int dynaGetCount() {
		return dynakeys.length;
	}

	/** Width in pixels of the dynakey column. */
	public int dynaGetWidth() {
		// Stays 0 until the frame has been laid out.
		return dynaPanel.getWidth();
	}

	public void dynaSelect(int num) {
		// nothing to do: the keys have no selected look
	}

	/**
	 * The native keys have no pictures per state; their texts come from Action.showDynakey
	 * after the state is set.
	 */
	public void dynaSetState(Frame frame, int st) {
	}

	/**
	 * One dynakey: two text lines on a raised key. Pressing an enabled key gives the function
	 * key F1 + number to the window, as a keyboard would.
	 */
	private class Dynakey extends Border implements IDynakey {
		private final int number;
		private final GdLabel text1 = new GdLabel(null, 1);
		private final GdLabel text2 = new GdLabel(null, 1);

		Dynakey(int number) {
			super(2);
			this.number = number;
			Panel lines = new Panel(new GridLayout(2, 1));
			lines.add(text1);
			lines.add(text2);
			add(lines, "0");
			MouseAdapter press = new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					// A disabled key swallows presses, so a function is not reachable by mouse
					// while its key is off.
					if (!isEnabled())
						return;
					// Key 0 gives F1 and key 7 gives F8 (the VK_F constants are consecutive); only
					// KEY_PRESSED is posted, without modifiers, through the system event queue as
					// a keyboard would.
					frame.getToolkit().getSystemEventQueue().postEvent(new KeyEvent(frame, KeyEvent.KEY_PRESSED,
							e.getWhen(), 0, KeyEvent.VK_F1 + Dynakey.this.number, KeyEvent.CHAR_UNDEFINED));
				}
			};
			// The listeners sit on the two labels, which fill the key; a press on the border
			// around them does nothing.
			text1.addMouseListener(press);
			text2.addMouseListener(press);
		}

		public int getNumber() {
			return number;
		}

		/**
		 * Empties both lines and aligns them by choice (0 left, 1 centred, 2 right).
		 */
		public void reset(int choice) {
			// Both lines are emptied before the alignment repaints them.
			setText("");
			setText2("");
			setAlign(choice);
		}

		public String getText() {
			return text1.getText();
		}

		public void setText(String text) {
			text1.setText(text);
		}

		public void setText2(String text) {
			text2.setText(text);
		}

		public void setAlign(int align) {
			// Writing align does not redraw, hence the repaints.
			text1.align = align;
			text2.align = align;
			text1.repaint();
			text2.repaint();
		}

		public void setEnabled(boolean enabled) {
			// The labels are switched too so that they draw as disabled.
			super.setEnabled(enabled);
			text1.setEnabled(enabled);
			text2.setEnabled(enabled);
		}
	}
}
