// Replacement for the maker's library com.norsarel.jutils: starting external commands.
package com.norsarel.jutils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class Shell
{
	private Shell()
	{
	}

	/**
	 * Starts the command without waiting for it; its standard output and error are copied to out
	 * and err (null drops them) by background threads. env and dir may be null (inherit).
	 */
	public static void execBackground(String[] cmd, String[] env, File dir, OutputStream out, OutputStream err) throws IOException
	{
		Process p = Runtime.getRuntime().exec(cmd, env, dir);
		p.getOutputStream().close();
		pipe(p.getInputStream(), out, cmd[0] + " stdout");
		pipe(p.getErrorStream(), err, cmd[0] + " stderr");
	}

	private static void pipe(final InputStream in, final OutputStream out, String name)
	{
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				byte[] buf = new byte[4096];
				try
				{
					for (int n; (n = in.read(buf)) > 0;)
					{
						if (out != null)
						{
							out.write(buf, 0, n);
							out.flush();
						}
					}
				}
				catch (IOException e)
				{
					Log.stackTrace(org.apache.log4j.Level.WARN, Shell.class, e);
				}
				finally
				{
					try
					{
						in.close();
					}
					catch (IOException e)
					{
					}
				}
			}
		}, name);
		t.setDaemon(true);
		t.start();
	}
}
