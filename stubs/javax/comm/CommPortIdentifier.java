// Stand-in for the Java Communications API (javax.comm): finds ports by name. A port exists
// when a system property (e.g. from GdPos.env) names the device or file behind it:
//   comm.parallel.<name>=<file>   parallel port, written to <file>
//   comm.serial.<name>=<file>     serial port, written to <file>;
//   comm.serial.<name>.in=<file>  optional input of a serial port
// Any other name gives NoSuchPortException.
package javax.comm;

import java.util.HashMap;
import java.util.Map;

public class CommPortIdentifier
{
	public static final int PORT_SERIAL = 1;
	public static final int PORT_PARALLEL = 2;

	private static final Map<String, CommPortIdentifier> PORTS = new HashMap<String, CommPortIdentifier>();

	private final String name;
	private final int type;
	private final String path;
	private String owner;

	private CommPortIdentifier(String name, int type, String path)
	{
		this.name = name;
		this.type = type;
		this.path = path;
	}

	/** The port of the name, when a setting names its device or file. */
	public static CommPortIdentifier getPortIdentifier(String portName) throws NoSuchPortException
	{
		synchronized (PORTS)
		{
			CommPortIdentifier id = PORTS.get(portName);
			if (id == null)
			{
				String par = System.getProperty("comm.parallel." + portName);
				String ser = System.getProperty("comm.serial." + portName);
				if (par != null && par.trim().length() > 0)
					id = new CommPortIdentifier(portName, PORT_PARALLEL, par.trim());
				else if (ser != null && ser.trim().length() > 0)
					id = new CommPortIdentifier(portName, PORT_SERIAL, ser.trim());
				else
					throw new NoSuchPortException("No port " + portName + " (no setting comm.parallel." + portName + " or comm.serial." + portName + ")");
				PORTS.put(portName, id);
			}
			return id;
		}
	}

	public String getName()
	{
		return name;
	}

	public int getPortType()
	{
		return type;
	}

	public synchronized String getCurrentOwner()
	{
		return owner;
	}

	public synchronized boolean isCurrentlyOwned()
	{
		return owner != null;
	}

	/** Opens the port for appName; a port still open gives PortInUseException. */
	public synchronized CommPort open(String appName, int timeout) throws PortInUseException
	{
		// The timeout is ignored: a port still in use throws at once, where javax.comm waits up to
		// timeout milliseconds for its release.
		if (owner != null)
			throw new PortInUseException(owner);
		owner = appName;
		if (type == PORT_PARALLEL)
			return new ParallelPort(this)
			{
			};
		return new SerialPort(this)
		{
		};
	}

	String getPath()
	{
		return path;
	}

	String getInputPath()
	{
		String in = System.getProperty("comm.serial." + name + ".in");
		return in == null || in.trim().length() == 0 ? null : in.trim();
	}

	synchronized void release()
	{
		owner = null;
	}
}
