// Stand-in for the Java Communications API (javax.comm): a parallel (printer) port backed by a
// device or file named in a setting (see CommPortIdentifier).
package javax.comm;

public abstract class ParallelPort extends CommPort
{
	public static final int LPT_MODE_ANY = 0;
	public static final int LPT_MODE_SPP = 1;
	public static final int LPT_MODE_PS2 = 2;
	public static final int LPT_MODE_EPP = 3;
	public static final int LPT_MODE_ECP = 4;
	public static final int LPT_MODE_NIBBLE = 5;

	ParallelPort(CommPortIdentifier id)
	{
		super(id);
	}

	/** Standard parallel port mode. */
	public int getMode()
	{
		// Always SPP here; a real port reports its mode.
		return LPT_MODE_SPP;
	}

	/** A file has no paper sensor: never out of paper. */
	public boolean isPaperOut()
	{
		return false;
	}

	/** True after a write to the device failed (until a write succeeds). */
	public boolean isPrinterError()
	{
		return writeFailed;
	}

	/** Writes to a file do not time out. */
	public boolean isPrinterTimedOut()
	{
		return false;
	}
}
