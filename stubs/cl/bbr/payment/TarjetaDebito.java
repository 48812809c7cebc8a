// Replacement for the cl.bbr switch client library: bank debit card (PIN verified, may give cash).
package cl.bbr.payment;

import cl.bbr.swt.core.SwitchClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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
			Map<String, String> rq = new HashMap<String, String>();
			rq.put("op", "balance");
			rq.put("medio", medio());
			rq.put("card", card());
			Map<String, String> rs = SwitchClient.send(rq);
			if ("0".equals(rs.get("rc")))
				max = Long.parseLong(rs.get("balance")) - Math.abs(longValue("montoCompra"));
		}
		List<Long> v = new ArrayList<Long>();
		for (long x : VUELTOS)
			if (x <= max)
				v.add(x);
		long[] r = new long[v.size()];
		for (int i = 0; i < r.length; i++)
			r[i] = v.get(i);
		return r;
	}
}
