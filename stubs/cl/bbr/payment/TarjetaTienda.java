// Replacement for the cl.bbr switch client library: common part of the store credit cards
// (Presto, MasterPresto, CMR, Ripley, institution cards, mobile payment).
package cl.bbr.payment;

import cl.bbr.swt.core.SwitchClient;

import java.util.HashMap;
import java.util.Map;

public abstract class TarjetaTienda extends MedioPago
{
	/** Cash amounts a store card payment may give back. */
	public static final long[] VUELTOS = { 2000, 5000, 10000, 20000, 50000 };

	protected String medio()
	{
		return "store";
	}

	/** Track 2 of the card read at the terminal; MedioPagoException when none is read. */
	protected static String leerTrack()
	{
		try {
			return leer().get("track2");
		} catch (ReadCardException e) {
			throw new MedioPagoException(80, e.getMessage(), null);
		}
	}

	/** Card of the store's range (bin prefix) with a valid check digit. */
	protected static boolean valida(String nro, String bin)
	{
		if (nro == null || bin == null || !nro.startsWith(bin) || !nro.matches("\\d{12,19}"))
			return false;
		int sum = 0;
		for (int i = 0; i < nro.length(); i++) {
			int d = nro.charAt(nro.length() - 1 - i) - '0';
			if (i % 2 == 1)
				d = d * 2 > 9 ? d * 2 - 9 : d * 2;
			sum += d;
		}
		return sum % 10 == 0;
	}

	/** Keyed cards are checked against the last four digits. */
	public boolean pedirCuatroDigitos()
	{
		return longValue("modoLectura") == 2;
	}

	/** Cash-back amounts the available credit answered at authorization allows. */
	public long[] getVueltos()
	{
		return hasta(VUELTOS, longValue("disponible"));
	}

	/** Gives cash back on the authorized payment; MedioPagoException when the switch refuses. */
	public void autorizaVuelto(long vuelto)
	{
		Map<String, String> rq = new HashMap<String, String>();
		rq.put("op", "cashback");
		rq.put("seq", stringValue("numeroUnico"));
		rq.put("amount", "" + vuelto);
		Map<String, String> rs = SwitchClient.send(rq);
		if (!"0".equals(rs.get("rc")))
			throw new MedioPagoException(Integer.parseInt(rs.get("rc")), rs.get("msg"), this);
		resp.setValue("vuelto", rs.get("cashback"));
	}
}
