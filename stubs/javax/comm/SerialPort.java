// Stand-in for the Java Communications API (javax.comm): a serial port backed by a device or
// file named in a setting (see CommPortIdentifier); the line parameters are kept.
package javax.comm;

/**
 * Keeps serial line settings for a port backed by a file; unlike javax.comm, which sets up the
 * hardware line, setSerialPortParams here only range-checks and stores the values.
 */
public abstract class SerialPort extends CommPort
{
	public static final int DATABITS_5 = 5;
	public static final int DATABITS_6 = 6;
	public static final int DATABITS_7 = 7;
	public static final int DATABITS_8 = 8;
	public static final int STOPBITS_1 = 1;
	public static final int STOPBITS_2 = 2;
	public static final int STOPBITS_1_5 = 3;
	public static final int PARITY_NONE = 0;
	public static final int PARITY_ODD = 1;
	public static final int PARITY_EVEN = 2;
	public static final int PARITY_MARK = 3;
	public static final int PARITY_SPACE = 4;

	private int baudRate = 9600;
	private int dataBits = DATABITS_8;
	private int stopBits = STOPBITS_1;
	private int parity = PARITY_NONE;

	SerialPort(CommPortIdentifier id)
	{
		super(id);
	}

	public void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity) throws UnsupportedCommOperationException
	{
		if (baudRate <= 0 || dataBits < DATABITS_5 || dataBits > DATABITS_8 || stopBits < STOPBITS_1
				|| stopBits > STOPBITS_1_5 || parity < PARITY_NONE || parity > PARITY_SPACE)
			throw new UnsupportedCommOperationException("Unsupported serial parameters " + baudRate + "," + dataBits + "," + stopBits + "," + parity);
		this.baudRate = baudRate;
		this.dataBits = dataBits;
		this.stopBits = stopBits;
		this.parity = parity;
	}

	public int getBaudRate()
	{
		return baudRate;
	}

	public int getDataBits()
	{
		return dataBits;
	}

	public int getStopBits()
	{
		return stopBits;
	}

	public int getParity()
	{
		return parity;
	}
}
