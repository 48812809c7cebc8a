/*
 * Handles the data entry attached to a sale item with a nonzero data entry code.
 * SALE_ITEM_BEFORE_CHECK processes entries flagged as primary key, and VALIDATE_SALE_ITEM
 * processes the rest for non-void sale items. The entry either runs its prompt or takes values
 * queued through addDataEntries. The queued values, mandatory and skip apply to one item only,
 * since processDataEntry clears them in a finally block.
 */
package com.norsarel.asr;

import java.util.ArrayList;
import java.util.List;

public class ActionItemDataEntry extends ActionStub implements IEventAction, IPOSConfigure, IEventListener {
	private final List<InputResult> dataentries = new ArrayList<InputResult>();
	/**
	 * When mandatory is false, an entry that fails to execute still lets the item through; when
	 * skip is true, the item passes with no entry at all.
	 */
	private boolean mandatory = true, skip;


	/**
	 * Resets mandatory to true, which is also its initial value.
	 */
	public void clear() {
		dataentries.clear();
		mandatory = true;
		skip = false;
	}

	@Override
	public EventResponse onEvent(RunTime runtime, Object source, ActionEvent event, Object value) {
		if (event == ActionEvent.SALE_ITEM_BEFORE_CHECK) {
			if (value instanceof ItemCla) {
				ItemCla itm = (ItemCla)value;

				if (itm.getDataEntryCode() != 0 && !runtime.transaction.isAnyVoidTransaction()) {
					return validateAndProcessDataEntry(runtime, itm, true);
				}
			}
		} else if (event == ActionEvent.VALIDATE_SALE_ITEM) {
			if (value instanceof ItemCla) {
				ItemCla itm = (ItemCla)value;

				if (itm.getDataEntryCode() != 0 && runtime.transaction.isAnySaleTransaction() &&
						!itm.isVoid() && !itm.isVoidErrorCorrect()) {
					return validateAndProcessDataEntry(runtime, itm, false);
				}
			}
		}
		
		return null;		
	}

	private EventResponse validateAndProcessDataEntry(RunTime runtime, ItemCla itm, boolean primaryKey) {
		final DataEntry dataEntry = runtime.dataEntryMgr.getDataEntry(itm.getDataEntryCode());

		if (dataEntry != null) {
			// Each entry is handled at only one of the two events, chosen by matching its
			// primary-key flag against the caller's.
			if (dataEntry.isEnableDataEntryPrimaryKey() == primaryKey) {
				return processDataEntry(itm, dataEntry);
			}
			return EventResponse.ok();
		}
		
		// An item pointing to a data entry that does not exist is refused with a configuration
		// error.
		return EventResponse.failed(ErrorCode.unavailable(), "ERROR DE CONFIGURACION");
	}

	private EventResponse processDataEntry(ItemCla itm, DataEntry dataEntry) {
		try {
			if (!skip) {
				// Queued values take the place of the prompt.
				if (dataentries.size() > 0) {
					itm.addDataEntryValues(dataentries);
				} else if (!dataEntry.execute(itm) && mandatory) {
					return EventResponse.failed(ErrorCode.invalidData(), "");
				}
			}
		} finally {
			// Runs in finally, so the queued state is reset after every processed item, whether it
			// succeeded, failed or threw.
			clear();
		}

		return EventResponse.ok();
	}

	public void addDataEntries(List<InputResult> dataentries) {

		// Values accumulate until the next item is processed.
		this.dataentries.addAll(dataentries);
	}

	public void setMandatory(boolean mandatory) {

		this.mandatory = mandatory;
	}

	public void setSkip(boolean skip) {

		this.skip = skip;
	}
}
