// Stand-in for the Java Communications API (javax.comm): operation not supported by the port.
package javax.comm;

public class UnsupportedCommOperationException extends Exception
{
	public UnsupportedCommOperationException(String msg)
	{
		super(msg);
	}
}
