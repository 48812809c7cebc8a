// Replacement for the maker's library com.norsarel.jutils: file name helpers.
package com.norsarel.jutils;

import java.io.File;
import java.io.IOException;

public final class FileHelper
{
	private FileHelper()
	{
	}

	/** Extension of the file name without the dot; "" when the name has none. */
	public static String getExtension(File f)
	{
		String name = f.getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	/** Canonical path of the current working directory. */
	public static String getWorkingDirectory() throws IOException
	{
		return new File(".").getCanonicalPath();
	}
}
