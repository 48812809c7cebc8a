// Stand-in for the Java Communications API (javax.comm): no port of the given name.
package javax.comm;

public class NoSuchPortException extends Exception
{
	public NoSuchPortException()
	{
	}

	public NoSuchPortException(String msg)
	{
		super(msg);
	}
}
