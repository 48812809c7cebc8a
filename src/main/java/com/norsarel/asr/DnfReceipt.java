package com.norsarel.asr;

import java.util.List;

/** Non-fiscal document (DNF) receipt: its type and printer data lines. */
class DnfReceipt
{
	private final int type;
	private final List<AIMessage.Field> lines;

	DnfReceipt(int type, List<AIMessage.Field> lines)
	{
		this.type = type;
		// The list is kept as passed; later changes by the caller show through getLines.
		this.lines = lines;
	}

	int getType()
	{
		return type;
	}

	List<AIMessage.Field> getLines()
	{
		return lines;
	}
}
