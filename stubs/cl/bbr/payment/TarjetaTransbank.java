// Replacement for the cl.bbr switch client library: bank card paid through the card-network
// protocol, which answers the authorization code in codAutorizacion.
package cl.bbr.payment;

public class TarjetaTransbank extends TarjetaBancaria
{
	protected String medio()
	{
		return getTipoTarjeta() == DEBITO ? "debit" : "credit";
	}

	protected String authField()
	{
		return "codAutorizacion";
	}
}
