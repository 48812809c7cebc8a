/*
 * Gives access to two lists: an untyped one and a list of ItemOrderRef entries.
 */
package com.norsarel.asr.ppl;

import com.norsarel.asr.ItemOrderRef;

import java.util.List;

public interface IPplHandler {

	public List getValeCambioUsedList ();
	public List<ItemOrderRef> getItemOrderList ();
}
