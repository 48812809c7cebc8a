package com.norsarel.asr;

/** Tender code with sub-code (0 = any sub-tender). */
class TenderCode
{
	private final int code;
	private final int subCode;

	/**
	 * A fixed value pair; neither field changes once built.
	 */
	TenderCode(int code, int subCode)
	{
		this.code = code;
		this.subCode = subCode;
	}

	int getCode()
	{
		return code;
	}

	int getSubCode()
	{
		return subCode;
	}
}
