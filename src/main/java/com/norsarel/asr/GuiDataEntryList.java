package com.norsarel.asr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class GuiDataEntryList extends GuiEvent {

	private final Map<Integer, InputDataEntry> inputDataEntry;
	private final boolean show;
	private final String title;

	/**
	 * Gui Event for a list of data entries to be shown as a group.
	 * 
	 * @param groupInputDataEntry
	 *            Data Entries to be processed.
	 * @param show
	 *            True if the list should be shown in the gui. False to get rid
	 *            of the dialog (if still visible).
	 * @param title
	 *            Title of the dialog to be show.
	 */
	public GuiDataEntryList(final Map<Integer, InputDataEntry> groupInputDataEntry,
			final boolean show, final String title) {
		super(GUI_DATA_ENTRY_LIST);
		this.inputDataEntry = groupInputDataEntry;
		this.show = show;
		this.title = title;
	}

	public boolean isShow() {
		return show;
	}

	public String getTitle() {
		return title;
	}

	public InputDataEntry[] createVisualList() {
		List<InputDataEntry> tmp = new ArrayList<InputDataEntry>();
		// Entries are ordered by ascending key, and DataEntryEmpty placeholders are left out of
		// the result.
		Object sort[] = inputDataEntry.keySet().toArray();
		Arrays.sort(sort);
		for (int i = 0; i < sort.length; i++) {
			InputDataEntry input = inputDataEntry.get(sort[i]);
			if (!(input instanceof DataEntryEmpty)) {
				tmp.add(input);
			}
		}
		InputDataEntry[] list = new InputDataEntry[tmp.size()];
		list = tmp.toArray(list);
		return list;
	}
}
