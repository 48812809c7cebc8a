// Stand-in for a JavaPOS Keylock device service: each line written to the input file
// <deviceDir>/<logicalName>.in is a key turned to a position (1 locked, 2 normal, 3 supervisor);
// KeyPosition takes it and a status update event reports it. The start position is the entry's
// prop KeyPosition.
package com.norsarel.jposstub;

import jpos.JposException;
import jpos.config.JposEntry;

public class KeylockService extends StubService
{
	public KeylockService(String logicalName, JposEntry entry)
	{
		super(logicalName, entry);
	}

	protected void input(String line) throws JposException
	{
		Integer pos = number(line, "key position");
		if (pos == null)
			return;
		put("KeyPosition", pos);
		fireStatus(pos.intValue());
	}
}
