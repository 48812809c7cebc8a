/*
 * Formats an item's integer field as a time of day, using Mask.applyTimeMask with the mask the
 * caller passes in.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Mask;

class TimeKeyword extends Keyword {
	public TimeKeyword(String name, String type, String fieldMethodName, String source) {
		super(name, type, fieldMethodName, source);
	}

	@Override
	public String getValue(Itemdata item, String mask) {
		int time = super.getIntValue(item);
		return applyMask(time, mask);
	}

	protected String applyMask(int time, String mask) {
		return Mask.applyTimeMask(time, mask);
	}
}
