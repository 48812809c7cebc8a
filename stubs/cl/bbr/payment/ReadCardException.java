// Replacement for the cl.bbr switch client library: no card could be read at the terminal.
package cl.bbr.payment;

public class ReadCardException extends RuntimeException
{
	public ReadCardException(String message)
	{
		super(message);
	}

	public String toString()
	{
		return getMessage();
	}
}
