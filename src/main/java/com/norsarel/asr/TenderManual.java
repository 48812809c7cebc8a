/*
 * Data entry condition that is on only when the current item is flagged as a manual tender; create
 * ignores its options.
 */
package com.norsarel.asr;

import java.util.List;

public class TenderManual implements IDataEntryConditional{

	
	@Override
	public void create(List<String> options) {
		
	}
	
	@Override
	public boolean isEnabled() {
		return Struc.itm.isTenderManual();
	}
}
