// Replacement for the cl.bbr switch client library: department-store credit card read from track
// (trackR); answers the authorization code in codAuth.
package cl.bbr.payment;

public class TarjetaRipley extends TarjetaTienda
{
	protected String authField()
	{
		return "codAuth";
	}
}
