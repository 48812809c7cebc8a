// Stand-in for the Java Communications API (javax.comm): the port is already open.
package javax.comm;

public class PortInUseException extends Exception
{
	/** Owner that holds the port. */
	public String currentOwner;

	public PortInUseException(String currentOwner)
	{
		super("Port in use by " + currentOwner);
		this.currentOwner = currentOwner;
	}
}
