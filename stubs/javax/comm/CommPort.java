// Stand-in for the Java Communications API (javax.comm): an open port. Here a port is a device
// or plain file: what is written goes to the file named in the port's setting (see
// CommPortIdentifier); input comes from the file named in its ".in" setting, if any.
package javax.comm;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class CommPort
{
	protected String name;
	private final CommPortIdentifier id;
	private OutputStream out;
	private InputStream in;
	private int receiveTimeout = -1;
	/** set when a write to the device failed */
	boolean writeFailed;

	CommPort(CommPortIdentifier id)
	{
		this.id = id;
		this.name = id.getName();
	}

	public String getName()
	{
		return name;
	}

	/** Stream to the device file (appending); a failed write marks the port in error. */
	public synchronized OutputStream getOutputStream() throws IOException
	{
		if (out == null)
		{
			final OutputStream f = new FileOutputStream(id.getPath(), true);
			out = new OutputStream()
			{
				public void write(int b) throws IOException
				{
					write(new byte[] { (byte) b }, 0, 1);
				}

				public void write(byte[] b, int off, int len) throws IOException
				{
					try
					{
						f.write(b, off, len);
						writeFailed = false;
					}
					catch (IOException e)
					{
						writeFailed = true;
						throw e;
					}
				}

				public void flush() throws IOException
				{
					f.flush();
				}

				public void close() throws IOException
				{
					f.close();
				}
			};
		}
		return out;
	}

	/** Stream from the port's input file; empty when none is set. */
	public synchronized InputStream getInputStream() throws IOException
	{
		if (in == null)
		{
			String path = id.getInputPath();
			in = path != null ? new FileInputStream(path) : new ByteArrayInputStream(new byte[0]);
		}
		return in;
	}

	public void enableReceiveTimeout(int ms) throws UnsupportedCommOperationException
	{
		// The timeout is only stored here and reads never wait on it, unlike javax.comm, where it
		// bounds how long a blocking read waits.
		receiveTimeout = ms;
	}

	public void disableReceiveTimeout()
	{
		receiveTimeout = -1;
	}

	public boolean isReceiveTimeoutEnabled()
	{
		return receiveTimeout >= 0;
	}

	public int getReceiveTimeout()
	{
		return receiveTimeout;
	}

	/** Closes the streams and frees the port. */
	public synchronized void close()
	{
		try
		{
			if (out != null)
				out.close();
			if (in != null)
				in.close();
		}
		catch (IOException e)
		{
			writeFailed = true;
		}
		out = null;
		in = null;
		id.release();
	}
}
