// Replacement for the cl.bbr switch client library: institution card (identification + RUT) whose
// credit is queried before paying.
package cl.bbr.payment;

public class TarjetaInstitucion extends TarjetaTienda
{
	private final int tipo;

	public TarjetaInstitucion(int tipo)
	{
		this.tipo = tipo;
		setValue("tipoInstitucion", tipo);
	}

	public void setIdentificacion(String identificacion)
	{
		setValue("numTarj", identificacion);
	}

	public void setRut(String rut)
	{
		setValue("rut", rut);
	}

	/** Queries the card's available credit; MedioPagoException when the switch refuses the card. */
	public void consultar()
	{
		consultarSaldo();
	}
}
