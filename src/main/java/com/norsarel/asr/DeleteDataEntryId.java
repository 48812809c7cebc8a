package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * this will delete any data id provided 
 */
public class DeleteDataEntryId extends InputDataEntry implements IOptions {
	/**
	 * The ids read by the last create call on this instance.
	 */
	private List<String> ids = new ArrayList<String>();

	/**
	 * Constructor.
	 * 
	 * @param ID entry id.
	 * @param inputOrder input order.
	 */
	public DeleteDataEntryId(String ID, Integer inputOrder) {
		super(ID, inputOrder);
	}

	/**
	 * Read configuration.
	 * 
	 * @param options = list of dataIds to delete
	 */
	public void create(Map options) {
		ids.clear();
		int i = 1;
		// Keys are read as "1", "2", "3"... and reading stops at the first missing number, so a
		// gap hides all later ids.
		while (options.get(Integer.toString(i)) != null) {
			ids.add(options.get(Integer.toString(i)).toString());
			i++;
		}
	}

	/**
	 * process deleting any data for the ids provided
	 * 
	 * @see com.norsarel.asr.InputDataEntry#executeInput(List, Item)
	 */
	public boolean executeInput(List actionResultList, Item item) {
		// Never changes, so this action always reports success even when a removal throws.
		boolean ok = true;
		// An exception from one id stops the loop and the remaining ids are not removed.
		try {
			for (int i = 0; i < ids.size(); i++) {
				String id = ids.get(i);
				DataEntry.remove(id, actionResultList);
			}

		} catch (Exception e) {
			Log.group(getClass()).error(e);
		}

		return ok;
	}

	/**
	 * no transaction results are set for this action.
	 */
	public void addResults(List actionResultList) {
	}

}
