// Replacement for the maker's library com.norsarel.jutils: logging front end on log4j 1.2.
package com.norsarel.jutils;

import java.io.File;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public final class Log
{
	/** log4j configuration, read from the program's working directory (next to GdPos.env). */
	public static final String CONFIG_FILE = "log4j.properties";

	private Log()
	{
	}

	/**
	 * Configures log4j from log4j.properties in the working directory; the system property
	 * log4j.configuration may name another file. Without a file, log4j logs to the console.
	 */
	public static synchronized void init()
	{
		File f = new File(System.getProperty("log4j.configuration", CONFIG_FILE));
		if (f.isFile())
			PropertyConfigurator.configure(f.getPath());
		else if (!Logger.getRootLogger().getAllAppenders().hasMoreElements())
			BasicConfigurator.configure();
	}

	/** The log4j logger of the class. */
	public static Logger group(Class<?> c)
	{
		return Logger.getLogger(c);
	}

	/** The log4j logger of the name (a name set up in the configuration has its own appenders). */
	public static Logger getLogger(String name)
	{
		return Logger.getLogger(name);
	}

	/** Logs the exception and its stack trace at the level in the class logger. */
	public static void stackTrace(Level level, Class<?> c, Throwable e)
	{
		stackTrace(level, c, String.valueOf(e), e);
	}

	/** Logs the message with the exception and its stack trace at the level in the class logger. */
	public static void stackTrace(Level level, Class<?> c, String msg, Throwable e)
	{
		Logger.getLogger(c).log(level, msg, e);
	}
}
