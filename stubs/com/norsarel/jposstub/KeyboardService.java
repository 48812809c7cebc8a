// Stand-in for a JavaPOS POSKeyboard device service: each line (a key code number) written to the
// input file <deviceDir>/<logicalName>.in is delivered as a key-down data event (POSKeyData).
package com.norsarel.jposstub;

import jpos.JposException;
import jpos.POSKeyboardConst;
import jpos.config.JposEntry;

public class KeyboardService extends StubService implements POSKeyboardConst
{
	public KeyboardService(String logicalName, JposEntry entry)
	{
		super(logicalName, entry);
	}

	protected void input(String line) throws JposException
	{
		final Integer code = number(line, "key code");
		if (code == null)
			return;
		queueData(0, new Runnable()
		{
			public void run()
			{
				put("POSKeyData", code);
				// Always a key-down event here; UnifiedPOS also reports key-up events when
				// EventTypes asks for them.
				put("POSKeyEventType", Integer.valueOf(KBD_KET_KEYDOWN));
			}
		});
	}
}
