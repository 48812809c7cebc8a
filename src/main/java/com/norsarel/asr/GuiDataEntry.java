package com.norsarel.asr;

import java.util.Collections;
import java.util.List;

public class GuiDataEntry extends GuiEvent {

	private final InputDataEntry inputDataEntry;
	private final GuiModalId guiModalId;
	private final List<Object> guiArguments;

	/**
	 * Gui DataEntry Event.
	 * 
	 * @param inputDataEntry
	 *            DataEntry to show on the Gui.
	 * @param guiModalId
	 *            Gui Modal id to associate the DataEntry with a specific modal
	 *            dialog.
	 * @param guiArguments
	 *            List containing the arguments related to the current modal
	 *            dialog.
	 */
	public GuiDataEntry(final InputDataEntry inputDataEntry, final GuiModalId guiModalId,
			final List<Object> guiArguments) {
		super(GUI_DATA_ENTRY);
		this.inputDataEntry = inputDataEntry;
		this.guiModalId = guiModalId;
		this.guiArguments = guiArguments;
	}

	public InputDataEntry getInputDataEntry() {
		return inputDataEntry;
	}

	public GuiModalId getGuiModalId() {
		return guiModalId;
	}

	public List<Object> getGuiArguments() {
		// Read-only view of the same list, so later changes to the underlying list still show
		// through it.
		return Collections.unmodifiableList(guiArguments);
	}

	/**
	 * Returns the string representation of this Gui Event.
	 * 
	 * @return The class name followed by the modal id.
	 */
	public String toString() {
		return getClass().getName() + "." + guiModalId;
	}
}
