package com.norsarel.asr;

/**
 * File access server settings, from GdPos.env: FILEACCESS_SERVER, FILEACCESS_PORT,
 * MIRROR_FILEACCESS_SERVER, MIRROR_FILEACCESS_PORT and DEFAULT_SLEEP_TIME (ms).
 */
class Config
{
	/**
	 * Read once at class load; later property changes are not seen.
	 */
	static final String FILEACCESS_SERVER = System.getProperty("FILEACCESS_SERVER", "");
	static final String FILEACCESS_PORT = System.getProperty("FILEACCESS_PORT", "0");
	static final String MIRROR_FILEACCESS_SERVER = System.getProperty("MIRROR_FILEACCESS_SERVER", "");
	static final String MIRROR_FILEACCESS_PORT = System.getProperty("MIRROR_FILEACCESS_PORT", "0");
	/**
	 * A missing or non-numeric value gives 5000 ms.
	 */
	static final long DEFAULT_SLEEP_TIME = Long.getLong("DEFAULT_SLEEP_TIME", 5000L).longValue();
}
