/*
 * Built from a list of type entries, it reports whether it is enabled.
 */
package com.norsarel.asr;

import java.util.List;

public interface IDataEntryConditional {
	void create(List<String> typeEntries);

	boolean isEnabled();
}
