// Replacement for the cl.bbr switch client library: department-store credit card keyed or read by
// tracks; a refused payment may be authorized again with the issuer's phone code.
package cl.bbr.payment;

public class TarjetaCMR extends TarjetaTienda
{
	protected String authField()
	{
		return "codigoAutorizacion";
	}

	public void setTarjeta(String tarjeta)
	{
		setValue("tarjeta", tarjeta);
	}

	public void setTracks(String track1, String track2)
	{
		setValue("track1", track1);
		setValue("tarjeta", track2);
	}

	public void setAutorizacionTelefonica(String codigo)
	{
		setValue("autorizacionTelefonica", codigo);
	}
}
