// Replacement for the cl.bbr switch client library: bank credit card.
package cl.bbr.payment;

public class TarjetaCredito extends TarjetaBancaria
{
	protected String medio()
	{
		return "credit";
	}
}
