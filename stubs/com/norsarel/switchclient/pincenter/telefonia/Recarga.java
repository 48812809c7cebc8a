// Replacement for the maker's library com.norsarel.switchclient: prepaid phone top-up
// (Compania, Telefono, Monto).
package com.norsarel.switchclient.pincenter.telefonia;

import com.norsarel.switchclient.pincenter.PincenterProduct;

import java.util.Map;

public class Recarga extends PincenterProduct
{
	protected String operation()
	{
		return "topup";
	}

	protected void fill(Map<String, String> rq)
	{
		rq.put("company", value("Compania"));
		rq.put("phone", value("Telefono"));
	}

	protected void read(Map<String, String> rs, Map<String, String> into)
	{
	}
}
