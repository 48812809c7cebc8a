// Stand-in helper shared by the replacements of the maker's switch client library
// com.norsarel.switchclient (payments and pincenter products) and of the cl.bbr switch client: an
// operation sent to the switch. Request fields are set by name; after authorization the answer is
// read by name, answer first, then request.
package com.norsarel.switchclient.standin;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public abstract class SwitchOperation implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected final NamedValues request = new NamedValues();
	protected final Map<String, String> response = new HashMap<String, String>();
	protected boolean authorized;

	/** Digits of a card number or track before the separator at sep (the whole text when sep < 0). */
	public static String cardDigits(String c, int sep)
	{
		return (sep >= 0 ? c.substring(0, sep) : c).replaceAll("[^0-9]", "");
	}

	/** Voucher text of an authorized payment from the switch's answer rs. */
	public static String voucher(String title, boolean voidMode, Map<String, String> rs, long amount)
	{
		String date = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date());
		return title + (voidMode ? " - ANULACION" : "") + "\n" + rs.get("brand") + " ****" + rs.get("last4") + "\n"
			+ date + "\nMONTO $" + amount + "\nCUOTAS " + rs.get("installments") + "\nAUTORIZACION "
			+ rs.get("authCode") + "\nNUMERO UNICO " + rs.get("seq");
	}

	/** Request confirming (true) or reversing (false) the authorized operation with sequence number seq. */
	public static Map<String, String> closing(boolean confirm, String seq)
	{
		Map<String, String> rq = new HashMap<String, String>();
		rq.put("op", confirm ? "confirm" : "reversal");
		rq.put("seq", seq);
		return rq;
	}

	public boolean isAuthorized()
	{
		return authorized;
	}

	public void setValue(String name, String value)
	{
		request.setValue(name, value);
	}

	public void setValue(String name, int value)
	{
		request.setValue(name, value);
	}

	public void setValue(String name, long value)
	{
		request.setValue(name, value);
	}

	/** Switch answer first, then the request; null when neither has the field. */
	public String getStringValue(String name)
	{
		String v = response.get(name);
		return v != null ? v : request.getStringValue(name);
	}

	/** Multi-line field (vouchers); null when absent. */
	public String[] getStringArray(String name)
	{
		String v = getStringValue(name);
		return v == null ? null : v.split("\n", -1);
	}
}
