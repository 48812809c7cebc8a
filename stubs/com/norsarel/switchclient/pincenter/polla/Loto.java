// Replacement for the maker's library com.norsarel.switchclient: Loto lottery bet (CantidadApuesta,
// BolitasApuesta or Azar, NumeroCarton to repeat, Revancha, Desquite, Monto); the answer carries
// the numbers played.
package com.norsarel.switchclient.pincenter.polla;

import com.norsarel.switchclient.pincenter.PincenterProduct;

import java.util.Map;

public class Loto extends PincenterProduct
{
	protected String operation()
	{
		return "loto";
	}

	protected void fill(Map<String, String> rq)
	{
		rq.put("bets", value("CantidadApuesta"));
		rq.put("numbers", value("BolitasApuesta"));
		rq.put("random", value("Azar"));
		rq.put("ticket", value("NumeroCarton"));
		rq.put("extra1", value("Revancha"));
		rq.put("extra2", value("Desquite"));
	}

	protected void read(Map<String, String> rs, Map<String, String> into)
	{
		readTicket(rs, into);
	}
}
