// Replacement for the cl.bbr switch client library: gift card (codigoTarjeta) paid from its balance.
package cl.bbr.payment;

public class TarjetaRegalo extends MedioPago
{
	protected String medio()
	{
		return "gift";
	}

	/** Queries balance (monto) and state of the card; MedioPagoException when it is refused. */
	public void consultar()
	{
		consultarSaldo();
	}
}
