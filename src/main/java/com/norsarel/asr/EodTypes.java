package com.norsarel.asr;

/** End-of-day (or end-of-checker) report: action code, type and selection. */
class EodTypes
{
	int ac;
	int type;
	/**
	 * Always overwritten by the constructor.
	 */
	char sel = ' ';

	EodTypes(int ac, int type, char sel)
	{
		this.ac = ac;
		this.type = type;
		this.sel = sel;
	}
}
