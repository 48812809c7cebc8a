// Replacement for the cl.bbr switch client library: store credit card (Presto) with card-range checks.
package cl.bbr.payment;

import cl.bbr.swt.core.SwitchClient;

public class TarjetaPresto extends TarjetaTienda
{
	/** Reads the card at the terminal; returns its track 2. */
	public static String leerTarjeta()
	{
		return leerTrack();
	}

	/** Reads the card with the amount shown at the terminal; returns its track 2. */
	public static String leerTarjeta(int monto)
	{
		return leerTrack();
	}

	public static boolean validaTarjeta(String nro)
	{
		return valida(nro, SwitchClient.getBin("bin"));
	}

	/** Sub-tender code of the card: 1 for a card of the range, 0 otherwise. */
	public static String tipoTarjeta(String nro)
	{
		return validaTarjeta(nro) ? "1" : "0";
	}
}
