// Replacement for the cl.bbr switch client library: bank debit card (PIN verified, may give cash).
package cl.bbr.payment;

import java.util.Map;

public class TarjetaDebito extends TarjetaBancaria
{
	/** Cash amounts a debit payment may give back. */
	public static final long[] VUELTOS = { 2000, 5000, 10000, 20000 };

	protected String medio()
	{
		return "debit";
	}

	public boolean pedirPin()
	{
		return true;
	}

	/** Cash-back amounts the card's balance allows on top of the purchase (all before a read). */
	public long[] getVueltos()
	{
		long max = Long.MAX_VALUE;
		if (card().length() > 0) {
			Map<String, String> rs = saldo();
			if ("0".equals(rs.get("rc")))
				max = Long.parseLong(rs.get("balance")) - Math.abs(longValue("montoCompra"));
		}
		return hasta(VUELTOS, max);
	}
}
