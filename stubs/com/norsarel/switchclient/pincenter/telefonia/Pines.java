// Replacement for the maker's library com.norsarel.switchclient: prepaid PIN (Compania, Monto);
// the serial comes with the sale, the PIN itself with the confirmation.
package com.norsarel.switchclient.pincenter.telefonia;

import com.norsarel.switchclient.pincenter.PincenterProduct;

import java.util.Map;

public class Pines extends PincenterProduct
{
	protected String operation()
	{
		return "pin";
	}

	protected void fill(Map<String, String> rq)
	{
		rq.put("company", value("Compania"));
	}

	protected void read(Map<String, String> rs, Map<String, String> into)
	{
		if (rs.get("serial") != null)
			into.put("Serie", rs.get("serial"));
		if (rs.get("pin") != null) {
			into.put("Pin", rs.get("pin"));
			into.put("Voucher", into.get("Voucher") + "\nPIN " + rs.get("pin"));
		}
	}
}
