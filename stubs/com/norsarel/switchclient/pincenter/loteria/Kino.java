// Replacement for the maker's library com.norsarel.switchclient: Kino lottery ticket (CodigoCarton,
// Rekino, GanaMas, Monto); the answer carries the ticket's numbers.
package com.norsarel.switchclient.pincenter.loteria;

import com.norsarel.switchclient.pincenter.PincenterProduct;

import java.util.Map;

public class Kino extends PincenterProduct
{
	protected String operation()
	{
		return "kino";
	}

	protected void fill(Map<String, String> rq)
	{
		rq.put("ticket", value("CodigoCarton"));
		rq.put("extra1", value("Rekino"));
		rq.put("extra2", value("GanaMas"));
	}

	protected void read(Map<String, String> rs, Map<String, String> into)
	{
		readTicket(rs, into);
	}
}
