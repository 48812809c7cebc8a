package com.norsarel.asr;

public class GuiEvent {

	public static final String GUI_EVENT_UNSPECIFIED = "Gui.Unspecified";

	public static final String GUI_EVENT_CHECKER_PAUSE = "Gui.CheckerPause";

	/**
	 * Erases all the System Flags for a new processing.
	 */
	public static final String GUI_EVENT_RESET_FLAGS = "Gui.ResetFlags";

	/**
	 * Initializes the ConIo parameters for providing correct input.
	 */
	public static final String GUI_EVENT_INIT_INPUT = "Gui.InitInput";

	/**
	 * Refresh the system clock.
	 */
	public static final String GUI_STATE_CLOCK = "Gui.StateClock";
	/**
	 * Refresh the Item sold state (displayed on TrxState or SplitInfo).
	 */
	public static final String GUI_STATE_TRX_ITEM = "Gui.StateTrxItem";
	/**
	 * Refresh the transaction start state (displayed on TrxState or SplitInfo).
	 */
	public static final String GUI_STATE_TRX_START = "Gui.StateTrxStart";
	/**
	 * Refresh the transaction total state (displayed on TrxState or SplitInfo).
	 */
	public static final String GUI_STATE_TRX_TOTAL = "Gui.StateTrxTotal";
	/**
	 * Sends a new group of data entries to be presented on a list/agenda basis.
	 */
	public static final String GUI_DATA_ENTRY_LIST = "Gui.DataEntryList";
	/**
	 * Shows a classic modal dialog with data to operate on.
	 */
	public static final String GUI_MODAL = "Gui.Modal";
	/**
	 * Shows a classic modal show (shows data completely)
	 */
	public static final String GUI_MODAL_SHOW = "Gui.ModalShow";
	/**
	 * Shows a classic modal selection (with 2 actions ON CONFIRM | ON CANCEL)
	 */
	public static final String GUI_MODAL_SELECTION = "Gui.ModalSelection";
	/**
	 * Waits for a dataEntry operation.
	 */
	public static final String GUI_DATA_ENTRY = "Gui.DataEntry";
	/**
	 * Skips the cash view.
	 */
	public static final String GUI_SKIP_CASH_VIEW = "Gui.SkipCashView";

	private final String guiEventId;

	/**
	 * Default constructor for custom classes; the event id is unspecified.
	 */
	public GuiEvent() {
		super();
		// Events built this way report themselves through toString() with their class appended.
		this.guiEventId = GUI_EVENT_UNSPECIFIED;
	}

	/**
	 * Constructor to use when it's required to give a set of arguments to the GuiEvent class for full initialization.
	 * @param guiEventId The event identification.
	 */
	public GuiEvent(final String guiEventId) {
		super();
		this.guiEventId = guiEventId;
	}

	/**
	 * Returns the GuiEvent Id.
	 * @return A constant string defining the gui event occurred.
	 */
	public String getGuiEventId() {
		return this.guiEventId;
	}

	/**
	 * Returns the current initialized runtime handler.
	 * @return The RunTime handler.
	 */
	public RunTime getRuntime() {
		return RunTime.get();
	}

	/**
	 * Returns the string representation of this Gui Event.
	 * @return A string containing the event identifier. If it is a generic (unspecified event), the class
	 * type follows in parentheses.
	 */
	public String toString() {
		// This is a reference comparison. It matches only when the constant itself was stored, not
		// an equal string built elsewhere.
		if (GuiEvent.GUI_EVENT_UNSPECIFIED == guiEventId) {
			return guiEventId + "(" + getClass() + ")";
		}
		return this.guiEventId;
	}

}
