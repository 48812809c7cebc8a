// Replacement for the cl.bbr switch client library: bank card (credit or debit) read at the
// terminal's card reader.
package cl.bbr.payment;

import java.util.Map;

public abstract class TarjetaBancaria extends MedioPago
{
	public static final int CREDITO = 1;
	public static final int DEBITO = 2;

	private int tipoTarjeta;

	protected String amountField()
	{
		return "montoCompra";
	}

	protected String authField()
	{
		return "codigoAutorizacion";
	}

	/** Reads the card; ReadCardException when none is read. */
	public void leerTarjeta()
	{
		Map<String, String> rs = leer();
		setValue("numTarj", rs.get("card"));
		setValue("_vencimiento", rs.get("expiry"));
		tipoTarjeta = Integer.parseInt(rs.get("cardType"));
	}

	/** CREDITO or DEBITO as the card read says, 0 before reading. */
	public int getTipoTarjeta()
	{
		return tipoTarjeta;
	}

	/** Credit cards read from the stripe are checked against the last four digits keyed. */
	public boolean pedirCuatroDigitos()
	{
		return tipoTarjeta == CREDITO;
	}

	public String getCuatroDigitos()
	{
		String c = card();
		return c.length() < 4 ? c : c.substring(c.length() - 4);
	}
}
