// Replacement for the cl.bbr switch client library: the switch client cannot go on (not configured,
// switch not reachable, unknown transaction).
package cl.bbr.swt.core;

public class SwitchException extends RuntimeException
{
	public SwitchException(String message)
	{
		super(message);
	}

	public SwitchException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
