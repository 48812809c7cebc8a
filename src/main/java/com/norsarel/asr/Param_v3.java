package com.norsarel.asr;

import java.io.File;

/** Loads the terminal parameters from P_REGPAR.DAT (format described in Param). */
class Param_v3
{
	static void init()
	{
		// Read from the working directory, not from inq.
		Param.load(new File("P_REGPAR.DAT"));
	}
}
