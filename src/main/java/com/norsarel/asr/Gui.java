/*
 * Builds a main panel (IGdPos) from the current theme's options and forwards display, picture and
 * data-view calls to it, mirroring most of them to an optional second panel (IGdPosCid) when one
 * was given. Prompt methods create dialogs through the ModalFactory, show them and return the
 * dialog's code; the idle-timeout variants also run a background thread that polls the time of the
 * last input and injects one key when the limit is reached. The colour statics and the split limit
 * can be replaced by system properties each time a Gui is constructed. onEvent publishes
 * transaction state events and then hands the event to the panel if the panel is itself a
 * listener.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.EnumSet;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Gui implements IEventListener {
	/**
	 * Replaced by the system property of the same name, parsed with Util.parseInt, whenever a Gui
	 * is constructed.
	 */
	public static int SHOW_MESSAGE_LIMIT_SPLIT = 65;

	private final GraphicsConfiguration gs;
	private final IGdPosCid panelCID;
	public ModalFactory modalFactory;
	public IGdPos panel;
	/**
	 * Shared by both idle-timeout variants: each call sets it to null, may start a new thread, and
	 * interrupts that thread in its finally block.
	 */
	private Thread timeoutThread;
	/**
	 * Non-null only while a callback-driven clear link is running; it is the guard that refuses a
	 * second such call.
	 */
	private IClearLinkCallback clearLinkCallback = null;
	/**
	 * Each constructor replaces a colour whose system property is set; because createColor returns
	 * null for fewer than three parts, a malformed property leaves that colour null.
	 */
	static Color RED = Color.red, YELLOW = Color.yellow, GREEN = Color.green, ORANGE = Color.orange;

	public static String PANEL_DYNA_DESK = "dyna-items.x";

	/**
	 * Parses "r,g,b", e.g. "255, 128, 0" splits into three trimmed parts and gives
	 * Color(255,128,0). Extra parts are ignored, null or fewer than three parts give null, and a
	 * non-numeric part makes Integer.parseInt throw.
	 */
	public static Color createColor(final String color) {
		if (color != null) {
			String[] s = color.split("\\,");
			if (s.length >= 3) {
				return new Color(Integer.parseInt(s[0].trim()), Integer.parseInt(s[1].trim()),
						Integer.parseInt(s[2].trim())
				);
			}
		}
		return null;
	}

	/**
	 * The panel is created first, so ThemeMgr and Engine must already hold a current theme and a
	 * version; the GraphicsConfiguration is kept so switchTheme can build a new window on it.
	 */
	public Gui(final GraphicsConfiguration panel, final IGdPosCid panelCID) {
		this.panel = create(panel);
		this.panelCID = panelCID;
		modalFactory = new ModalFactory();
		this.gs = panel;
		if (System.getProperty("COLOR_RED", null) != null) {
			RED = createColor(System.getProperty("COLOR_RED"));
		}
		if (System.getProperty("COLOR_YELLOW", null) != null) {
			YELLOW = createColor(System.getProperty("COLOR_YELLOW"));
		}
		if (System.getProperty("COLOR_GREEN", null) != null) {
			GREEN = createColor(System.getProperty("COLOR_GREEN"));
		}
		if (System.getProperty("COLOR_ORANGE", null) != null) {
			ORANGE = createColor(System.getProperty("COLOR_ORANGE"));
		}
		if (System.getProperty("SHOW_MESSAGE_LIMIT_SPLIT", null) != null) {
			SHOW_MESSAGE_LIMIT_SPLIT = Util
					.parseInt(System.getProperty("SHOW_MESSAGE_LIMIT_SPLIT"));
		}

		Log.group(getClass()).info("Creating Gui Object: " + this.panel.getClass());
	}

	/**
	 * The old window is disposed before the new one is created from the same
	 * GraphicsConfiguration; the second panel is left as it is.
	 */
	public void switchTheme() {
		panel.dispose();
		panel = create(gs);
		// The new window gets the new theme's dialogs and the engine's listeners.
		modalFactory = new ModalFactory();
		Modal.init(this, Modal.isUseModalDialog());
		Engine.getInstance().init(panel.getFrame(), this);
		// Closing the new window ends the program, as closing the first one does (Main).
		panel.getFrame().addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent event) {
				Engine.getInstance().eventStop(1);
			}
		});
		panel.show();
	}

	@SuppressWarnings("unchecked")
	private IGdPos create(final GraphicsConfiguration panel) {

		// IGdPos
		Map<String, String> map = Util.createOptions(ThemeMgr.getInstance()
				.getCurrentTheme().getClassName());
		// The option map's key "0" names the class to instantiate, and the whole map is then
		// passed to its init.
		IGdPos obj = (IGdPos) Util.createInstance(map.get("0"));
		obj.init("JPos++  " + Engine.getInstance().getVersion(), panel, map);
		return obj;
	}

	public void cidBeginAgenda() {
		if (panelCID != null) {
			panelCID.beginAgenda();
		}
	}

	public void cidBeginImageAgenda() {
		if (panelCID != null) {
			panelCID.beginImageAgenda();
		}
	}

	public void cidBeginVideoAgenda() {
		if (panelCID != null) {
			panelCID.beginVideoAgenda();
		}
	}

	public Point getPosition() {
		return panel.getFrame().getLocationOnScreen();
	}

	/**
	 * Polls once a second and ends after its first timeout or on interruption, either by the flag
	 * or during sleep. On timeout the type bits choose one key: bit 1 sends 11, else bit 4 sends
	 * 27, else bit 2 sends 13; with none of them set no key is sent. For example type 6 has bits 4
	 * and 2, so 27 is sent. The timeout is in milliseconds, measured against the last input time.
	 */
	private static Thread createTimeoutThread(final int type, final int timeout) {
		return new Thread(new Runnable() {
			public void run() {
				Thread.currentThread().setName("ClrIdle");
				Log.group(getClass()).info("Timeout Started: " + timeout);
				RunTime runtime = RunTime.get();
				while (!Thread.currentThread().isInterrupted()) {
					long current = GregorianCalendar.getInstance().getTimeInMillis();
					if (!Thread.currentThread().isInterrupted()
							&& (current - runtime.input.getLastInputTime() >= timeout)) {
						Log.group(getClass())
								.info("Reached Key Timeout: Time=" + current +
										" LastInput=" + runtime.input.getLastInputTime());
						if ((type & 1) != 0) {
							runtime.sendKey(11);
						} else if ((type & 4) != 0) {
							runtime.sendKey(27);
						} else if ((type & 2) != 0) {
							runtime.sendKey(13);
						}
						break;
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						break;
					}
				}
			}
		});
	}

	/**
	 * Shows a clear link while the given callback runs in its own thread. The
	 * callback is interrupted once the dialog is closed.
	 * 
	 * @param msg
	 * @param type
	 * @param callback
	 */
	public int clearLink(String msg, int type, IClearLinkCallback callback) {
		// Only one callback may be active at a time: a second call is refused and leaves the active
		// one running. The finally block interrupts this call's callback and clears it however the
		// dialog ends.
		if (clearLinkCallback != null) {
			throw new RuntimeException("Operation Not permited");
		}
		try {
			// The input is reset before the callback thread starts, and the call blocks until the
			// dialog closes.
			Action.input.init(128, 0, 0, 0);
			clearLinkCallback = callback;
			Thread tt = new Thread(callback, "ClrCallback");
			tt.start();
			return clearLink(msg, type);
		} finally {
			if (clearLinkCallback != null) {
				clearLinkCallback.interrupt();
				clearLinkCallback = null;
			}
		}
	}

	/**
	 * A timeout of zero or less starts no thread; otherwise the thread is interrupted once the
	 * dialog returns or throws, so a late timer cannot send a key to a later prompt.
	 */
	public int clearLink(String msg, int type, final int idleTimeout) {
		timeoutThread = null;
		try {
			if (idleTimeout > 0) {
				Action.input.init(128, 0, 0, 0);
				timeoutThread = createTimeoutThread(type, idleTimeout);
				timeoutThread.start();
			}
			return clearLink(msg, type);
		} finally {
			if (timeoutThread != null) {
				timeoutThread.interrupt();
			}
		}
	}

	public int clearLink(String msg) {
		return clearLink(msg, EnumSet.of(TermKey.ESC));
	}

	/**
	 * The type passed on is the XOR of the keys' values; an empty set gives 0.
	 */
	public int clearLink(String msg, Set<TermKey> termKeys) {
		int type = 0;
		for (Iterator<TermKey> iterator = termKeys.iterator(); iterator.hasNext();) {
			TermKey termKey = iterator.next();
			type ^= termKey.getValue();
		}
		return clearLink(msg, type);
	}

	public int clearLink(String msg, int type) {
		return clearLink(msg, type, false);
	}

	public int clearLink(String msg, int type, boolean cleanDisplay) {
		return clearLink(msg, type, cleanDisplay, GuiModalId.CLEAR_LINK);
	}

	/**
	 * The type packs several fields. For 0x93, line = 9, so line & 3 = 1 is toggled with the
	 * message before the dialog and line & 1 = 1 after it; type & 7 = 3 goes to the dialog, and
	 * bit 0x80 gives the dialog a new ConIo(20) input.
	 */
	public int clearLink(String msg, int type, boolean cleanDisplay, GuiModalId guiModalId) {
		int line = (type >> 4);
		String caller = ActionStackTrace.getMethodCaller(2);
		Log.group(getClass()).debug("CLEAR LINK[" + caller + "]: '" + msg + "', Type=" + type);
		// check clear link from thread and redirect to display line
		// do alert
		DevIo.alert(0);
		// Called from the wrong thread (not the event dispatch thread, or not an EventWorker when
		// events are queued), the message goes to display 1 and the status line instead, and 0 is
		// returned without a dialog.
		if (!Engine.getInstance().isQueuedEvents()) {
			if (!java.awt.EventQueue.isDispatchThread()) {
				DevIo.oplDisplay(1, msg);
				panel.dspStatus(0, msg, true, true);
				return 0;
			}

		} else {
			if (!(Thread.currentThread() instanceof EventWorker)) {
				DevIo.oplDisplay(1, msg);
				panel.dspStatus(0, msg, true, true);
				return 0;
			}
		}

		if (Engine.getInstance().getIdleState() > 0) {
			// ignored while the engine is in an idle state
			return 0;
		}
		String display1 = null;
		String display2 = null;
		if (cleanDisplay) {
			display1 = panel.getDisplayText(1);
			display2 = panel.getDisplayText(2);
			panel.dspDisplay(1, "");
			panel.dspDisplay(2, "");
		}
		// Signal 15 is raised for the lifetime of the dialog and lowered once it closes, as in
		// showMessage.
		DevIo.oplSignal(15, 1);
		Action.oplToggle(line & 3, msg);
		// Create Dialog on GUI
		Modal dlg = modalFactory.createModal("com.norsarel.asr.ClrDlg", new Object[] { msg,
				new Integer(type & 0x07) }, guiModalId);
		// Allow Functions
		if ((type & 0x80) > 0) {
			dlg.input = new ConIo(20);
		}
		// This resets whichever input the dialog ends up with, including the ConIo created for bit
		// 0x80.
		dlg.input.init(128, 0, 0, 0);
		dlg.show("CLR");
		Action.oplToggle(line & 1, null);
		DevIo.oplSignal(15, 0);
		if (cleanDisplay) {
			panel.dspDisplay(1, display1);
			panel.dspDisplay(2, display2);
		}
		return dlg.code;
	}

	public boolean clearImageLink(String path, String file, String msg, long minimum) {
		// True only when the dialog returns code 2; any key is not allowed and the maximum timeout
		// is 0.
		return clearImageLink(path, file, msg, minimum, false, 0) == 2;
	}

	public int clearImageLink(String path, String file, String msg, long minimum,
			boolean allowAnyKey, long maximum) {

		String caller = ActionStackTrace.getMethodCaller(2);
		Log.group(getClass()).debug(
				"CLEAR IMAGE LINK[" + caller + "]: '" + msg + "', Path=" + path + ", FileName="
						+ file);
		// A name without an extension gets ".JPG" if that file exists in path, else ".GIF" if that
		// exists; otherwise it is left unchanged.
		if (file.indexOf('.') == -1) {
			if (new File(path, file + ".JPG").exists()) {
				file += ".JPG";
			} else if (new File(path, file + ".GIF").exists()) {
				file += ".GIF";
			}
		}

		// Only the first two '#'-separated parts are shown, on displays 0 and 1, and cleared after
		// the dialog; "A#B#C" shows A and B and drops C.
		final String tmp[] = msg.split("#");
		for (int i = 0; i < tmp.length && i < 2; i++) {
			DevIo.oplDisplay(i, tmp[i]);
		}

		// The dialog comes from the RunTime's Gui and its factory, not necessarily this
		// instance's.
		Modal dlg = RunTime.get().panel.modalFactory.createGenericModal("imgdlg",
				GuiModalId.CLEAR_IMAGE_LINK);
		RunTime.get().panel.showPanel(true, "modal.imgdlg", false, new IGdPos.ShowImage(new File(path,
				file).getPath()));
		dlg.setAttribute("minimum-timeout", new Long(minimum));
		dlg.setAttribute("maximum-timeout", new Long(maximum));
		if (allowAnyKey) {
			dlg.setAttribute("allow-any-key", "true");
		}

		dlg.input.init(128, 0, 0, 0);
		dlg.show("IMG");
		for (int i = 0; i < tmp.length && i < 2; i++) {
			DevIo.oplDisplay(i, "");
		}
		return dlg.code;
	}

	/**
	 * Formats rows into fixed-width columns. Sizes and alignments must be the same length, as must
	 * names when a header is given, or the constructor throws. The lines field is the number of
	 * text lines on one page.
	 */
	public static class ShowMessageColumnFormatter {
		public static int ALIGNMENT_LEFT = 0;
		public static int ALIGNMENT_CENTER = 1;
		public static int ALIGNMENT_RIGHT = 2;
		public static int DEFAULT_NATIVE_LINES = 4;
		public final String names[];
		public final int size[];
		public final int alignment[];
		public final String next;
		public final int lines;

		public ShowMessageColumnFormatter(
				String names[],
				int[] size,
				int[] alignment,
				String next,
				int lines) {
			this.names = names;
			this.size = size;
			this.alignment = alignment;
			this.next = next;
			this.lines = lines;
			if (names != null) {
				if (names.length != size.length) {
					throw new RuntimeException("Error in Formatter, need to be equal size");
				}
			}
			if (size.length != alignment.length) {
				throw new RuntimeException("Error in Formatter, need to be equal size");
			}
		}

		/**
		 * Centre puts (size - length) / 2 spaces first, e.g. size 10 and "abc" give three, then
		 * pads as left alignment does. Any alignment other than left or centre is treated as
		 * right.
		 */
		public String toColumn(int index, String text) {
			if (alignment[index] == ALIGNMENT_CENTER) {
				String left = "";
				if (((size[index] - text.length()) / 2) > 0) {
					left = Util.padLeft("", (size[index] - text.length()) / 2, ' ');
				}
				return Util.pad(left + text, size[index], ' ', false);
			}
			if (alignment[index] == ALIGNMENT_LEFT) {
				return Util.pad(text, size[index], ' ', false);
			}
			return Util.pad(text, size[index], ' ', true);
		}

		/**
		 * Width of a full row; the "next" marker is right-aligned to it.
		 */
		public int getTotalSize() {
			int total = 0;
			for (int i = 0; i < size.length; i++) {
				total += size[i];
			}
			return total;
		}

	}

	/**
	 * clearLink runs the callback on its own thread and calls interrupt once the dialog has
	 * closed.
	 */
	public interface IClearLinkCallback extends Runnable {
		void interrupt();
	}

	/**
	 * Items are joined with '#' as separate lines and shown as type 1 without submit.
	 */
	public void showMessage(List list) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			buf.append(list.get(i));
			buf.append("#");
		}
		if (buf.length() > 0) {
			buf.deleteCharAt(buf.length() - 1);
		}
		showMessage(buf.toString(), 1, false);
	}

	/**
	 * Rows per page are the page lines minus one for the header and one for the "next" marker,
	 * each only when present. With 4 lines, header and marker give 2 rows per page; with neither,
	 * 4 rows. Each page is a separate dialog, shown one after another.
	 */
	public void showMessage(ShowMessageColumnFormatter formatter, List list) {

		// rows per page: header and "next" lines take space only when present
		int index = formatter.lines - 2;
		if (formatter.next == null) {
			index = index + 1;
		}

		if (formatter.names == null) {
			index = index + 1;
		}
		for (int i = 0; i < list.size(); i = i + index) {
			showMessage(formatter, i, i + index, list, 1);
		}

	}

	/**
	 * A String[] row fills every column from its elements, while any other object is converted
	 * with toString into column 0 only. Short pages are padded with "# " lines up to the page's
	 * line count.
	 */
	private int showMessage(ShowMessageColumnFormatter formatter, int start, int end, List list,
			int type) {
		StringBuffer buf = new StringBuffer();
		int total = 0;
		if (formatter.names != null) {
			for (int i = 0; i < formatter.names.length; i++) {
				buf.append(formatter.toColumn(i, formatter.names[i]));
			}
			buf.append("#");
			total++;
		}
		for (int i = start; i < list.size() && i < end; i++) {
			if (list.get(i) instanceof String[]) {
				String[] tmp = (String[]) list.get(i);
				// columnas dinamicas no calsificadas
				for (int c = 0; c < formatter.size.length; c++) {
					buf.append(formatter.toColumn(c, tmp[c]));
				}
			} else {
				buf.append(formatter.toColumn(0, list.get(i).toString()));
			}
			buf.append("#");
			total++;
		}
		if (buf.length() > 0) {
			buf.deleteCharAt(buf.length() - 1);
		}
		// Marks that further rows follow and counts as one of the page's lines.
		if (formatter.next != null && end < list.size() - 1) {
			buf.append("#" + Util.padLeft(formatter.next, formatter.getTotalSize(), ' '));
			total++;
		}
		for (int i = 0; i < formatter.lines - total; i++) {
			buf.append("# ");
		}
		return showMessage(buf.toString(), type, false);
	}

	/**
	 * Scans backwards from index limit - 1 down to 0 for a space and returns the index just after
	 * it. For "hello world foo" with limit 8 it finds the space at 5 and returns 6; with no space
	 * it returns -1.
	 */
	private int searchDelimiter(String msg, int limit) {
		for (int j = msg.length() - limit; j < msg.length(); j++) {
			if (msg.charAt(msg.length() - j - 1) == ' ') {
				if (((msg.length() - j - 1) + 1) < msg.length()) {
					return (msg.length() - j - 1) + 1;
				}
			}
		}
		return -1;
	}

	/**
	 * Splits recursively at the last space within the limit, keeping the space on the first line:
	 * "hello world foo" with limit 8 becomes "hello #world #foo". Without a space it cuts hard and
	 * adds '-': "abcdefghij" with limit 4 becomes "abcd-#efgh-#ij".
	 */
	private String splitInLines(String msg, int limit) {
		if (limit >= msg.length()) {
			return msg;
		}
		int index = searchDelimiter(msg, limit);
		if (index >= 0) {
			// Se encontro desde el fin hasta los limites un espacio para el
			// cortee# seguir cortando el resto
			msg = msg.substring(0, index) + "#" + splitInLines(msg.substring(index), limit);
		} else {
			// no space found: hard cut at the limit
			index = limit;
			msg = msg.substring(0, index) + "-#" + splitInLines(msg.substring(index), limit);
		}
		return msg;
	}

	public int showMessage(String msg, int type, boolean sumit, int limit) {
		msg = splitInLines(msg, limit);
		return showMessage(msg, type, sumit);
	}

	/**
	 * Behaves like the idle-timeout clearLink: the timer thread is interrupted once the dialog
	 * returns or throws.
	 */
	public int showMessage(String msg, int type, final int idleTimeout, boolean sumit) {
		timeoutThread = null;
		try {
			if (idleTimeout > 0) {
				Action.input.init(128, 0, 0, 0);
				timeoutThread = createTimeoutThread(type, idleTimeout);
				timeoutThread.start();
			}
			return showMessage(msg, type, sumit);
		} finally {
			if (timeoutThread != null) {
				timeoutThread.interrupt();
			}
		}
	}

	public int showMessage(String msg, int type, boolean sumit) {
		return showMessage(msg, type, sumit, GuiModalId.SHOW_MESSAGE);
	}

	/**
	 * A null modal id falls back to SHOW_MESSAGE; the message, type and submit flag are handed to
	 * the dialog.
	 */
	public int showMessage(String msg, int type, boolean sumit, GuiModalId guiModalId) {
		String caller = ActionStackTrace.getMethodCaller(2);
		Log.group(getClass()).debug("SHOW MESSAGE[" + caller + "]: " + msg);
		DevIo.alert(0);
		DevIo.oplSignal(15, 1);
		if (guiModalId == null) {
			guiModalId = GuiModalId.SHOW_MESSAGE;
		}
		ModalShow dlg = modalFactory.createModalShow("com.norsarel.asr.ShowDlg",
				new Object[] { msg, new Integer(type), sumit }, guiModalId);
		dlg.show("CLR");
		DevIo.oplSignal(15, 0);
		return dlg.code;
	}

	/**
	 * ".html" anywhere in the lower-cased text selects the HTML player, and anything else the
	 * video player. A RuntimeException while creating or showing either one is swallowed.
	 */
	public void showVideo(String msg) {
		try {
			if (msg.toLowerCase().indexOf(".html") != -1) {
				ModalShow dlg = modalFactory.createModalShow("com.norsarel.asr.PlayHTML",
						new Object[] { msg, true }, GuiModalId.PLAY_HTML);
				dlg.show("");
			} else {
				ModalShow dlg = modalFactory.createModalShow("com.norsarel.asr.PlayVideo",
						new Object[] { msg }, GuiModalId.PLAY_VIDEO);
				dlg.show("");
			}
		} catch (RuntimeException e) {
			return;
		}
	}

	public void dspDisplaySetAllert(int display, int allert) {
		panel.dspDisplaySetAllert(display, allert);
	}

	/**
	 * The second panel only receives displays numbered below 9 or above 100: display 5 reaches
	 * both panels, while display 50 reaches the main panel only.
	 */
	public void dspDisplay(IGdPos.Display display, String data) {
		if (panelCID != null
				&& (display.display < 9 || display.display > 100)) {
			panelCID.dspDisplay(display, data);
		}
		panel.dspDisplay(display.display, data);
	}

	public void dspNotes(int display, String data) {
		panel.dspNotes(display, data);
		if (panelCID != null) {
			panelCID.dspNotes(display, data);
		}
	}

	public void dspShort(int display, String data) {
		panel.dspShort(display, data);
		if (panelCID != null) {
			panelCID.dspShort(display, data);
		}
	}

	public void showPanel(boolean show, String objName, boolean reset, IGdPos.IShowOption option) {
		panel.showPanel(show, objName, reset, option);
	}

	public void dataViewSetOption(int option, Object value) {
		panel.dataViewSetOption(option, value);
	}

	public void dataViewSelectItem(int index) {
		panel.dataViewSelectItem(index);
	}

	public Item dataViewGetSelectedItem() {
		return panel.dataViewGetSelectedItem();
	}

	public void dataViewAddData(int mode, IGdPos.IDataView data, boolean percentage) {
		panel.dataViewAddData(mode, data, percentage);
		if (panelCID != null) {
			panelCID.dataViewAddData(mode, data, percentage);
		}
	}

	public void dataViewClear(int mode, IGdPos.IDataView data) {
		panel.dataViewClear(mode, data);
		if (panelCID != null) {
			panelCID.dataViewClear(mode, data);
		}
	}

	public void dataViewSelect(int mode, IGdPos.IDataView data) {
		panel.dataViewSelect(mode, data);
		if (panelCID != null) {
			panelCID.dataViewSelect(mode, data);
		}
	}

	public void dspMainPicture(String data) {
		panel.dspMainPicture(data);
		if (panelCID != null) {
			panelCID.dspMainPicture(data);
		}
	}

	public void dspPicture(String data) {
		panel.dspPicture(data);
		if (panelCID != null) {
			panelCID.dspPicture(data);
		}
	}

	public void dspSymbol(String data) {
		panel.dspSymbol(data);
		if (panelCID != null) {
			panelCID.dspSymbol(data);
		}
	}

	public void dispose() {
		panel.dispose();
		if (panelCID != null) {
			panelCID.dispose();
		}
	}

	/**
	 * Each of the three transaction events publishes its own state object before the panel is
	 * consulted. SALE_ITEM_BEFORE_PRINT expects param to be an Item, and the cast throws for
	 * anything else; it reads the transaction from RunTime.get() rather than from context. The
	 * result is null when the panel is not a listener.
	 */
	public EventResponse onEvent(RunTime context, Object src, ActionEvent event, Object param) {
		if (event.equals(ActionEvent.BEGIN_TRANSACTION)) {
			GuiEventManager.get().publishGuiEvent(
					new GuiStateTrxStart(context.transaction));
		}
		if (event.equals(ActionEvent.BEGIN_TOTAL)) {
			GuiEventManager.get().publishGuiEvent(
					new GuiStateTrxTotal(context.transaction));
		}
		if (event.equals(ActionEvent.SALE_ITEM_BEFORE_PRINT)) {
			Item itm = (Item) param;
			GuiEventManager.get().publishGuiEvent(
					new GuiStateTrxItem(RunTime.get().transaction, itm));
		}

		if (this.panel instanceof IEventListener) {
			return ((IEventListener) this.panel).onEvent(context, src, event, param);
		}
		return null;
	}

}
