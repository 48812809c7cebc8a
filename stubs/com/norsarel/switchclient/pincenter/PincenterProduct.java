// Replacement for the maker's library com.norsarel.switchclient: prepaid product sold through the
// switch (phone top-up, PIN, lottery). Request fields are set by name; after authorize() the
// answer is read by name (CodigoAutorizacion, NumeroUnico, Mensaje, Voucher and product fields).
package com.norsarel.switchclient.pincenter;

import com.norsarel.jutils.Log;
import com.norsarel.switchclient.SwitchClient;
import com.norsarel.switchclient.standin.SwitchLink;
import com.norsarel.switchclient.standin.SwitchOperation;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public abstract class PincenterProduct extends SwitchOperation
{
	private static final long serialVersionUID = 1L;

	private boolean confirmed;

	/** Operation of the switch for this product. */
	protected abstract String operation();

	/** Switch request fields of this product from its named values. */
	protected abstract void fill(Map<String, String> rq);

	/** Product fields of the switch answer under the product's names. */
	protected abstract void read(Map<String, String> rs, Map<String, String> into);

	protected String value(String name)
	{
		String v = request.getStringValue(name);
		return v == null ? "" : v.trim();
	}

	static SwitchLink link()
	{
		if (SwitchClient.getCurrent() == null)
			throw new PincenterException("PINCENTER NO INICIALIZADO");
		return SwitchClient.getCurrent().getLink();
	}

	/** Sells the product; PincenterException with the switch's reason when refused. */
	public void authorize()
	{
		if (authorized)
			return;
		Map<String, String> rq = new HashMap<String, String>();
		rq.put("op", operation());
		rq.put("amount", value("Monto"));
		rq.put("operator", value("Operador"));
		rq.put("transaction", value("Transaccion"));
		fill(rq);
		Map<String, String> rs;
		try {
			rs = link().send(rq);
		} catch (IOException e) {
			throw new PincenterException("PINCENTER FUERA DE LINEA");
		}
		response.clear();
		response.put("CodigoRespuesta", rs.get("rc"));
		response.put("Mensaje", rs.get("msg"));
		if (!"0".equals(rs.get("rc")))
			throw new PincenterException(rs.get("msg"));
		authorized = true;
		response.put("CodigoAutorizacion", rs.get("authCode"));
		response.put("NumeroUnico", rs.get("seq"));
		response.put("Voucher", rs.get("voucher"));
		read(rs, response);
	}

	/** Lottery answer (Kino, Loto): the numbers played and the ticket. */
	protected static void readTicket(Map<String, String> rs, Map<String, String> into)
	{
		if (rs.get("numbers") != null) {
			into.put("Numeros", rs.get("numbers"));
			into.put("NumeroCarton", rs.get("ticket"));
		}
	}

	/** Reverses a sold product; nothing when it was not sold. */
	public void cancel()
	{
		if (!authorized)
			return;
		Map<String, String> rq = new HashMap<String, String>();
		rq.put("op", "productCancel");
		rq.put("seq", response.get("NumeroUnico"));
		try {
			link().send(rq);
			authorized = false;
			confirmed = false;
		} catch (IOException e) {
			Log.group(getClass()).error("Anulacion no enviada: " + e);
		}
	}

	/** Confirms a sold product; the answer may add fields (the PIN of a PIN sale). */
	void confirm()
	{
		if (!authorized || confirmed)
			return;
		Map<String, String> rq = new HashMap<String, String>();
		rq.put("op", "productConfirm");
		rq.put("seq", response.get("NumeroUnico"));
		Map<String, String> rs;
		try {
			rs = link().send(rq);
		} catch (IOException e) {
			throw new PincenterException("PINCENTER FUERA DE LINEA");
		}
		if (!"0".equals(rs.get("rc")))
			throw new PincenterException(rs.get("msg"));
		confirmed = true;
		read(rs, response);
	}
}
