// Replacement for the maker's library com.norsarel.switchclient: request/response switch
// transaction (gift-card activation and balance, simple credit collection, card balance).
package com.norsarel.switchclient.payments;

import com.norsarel.switchclient.TransactionException;
import com.norsarel.switchclient.standin.SwitchLink;
import com.norsarel.switchclient.standin.SwitchOperation;
import com.norsarel.switchclient.sw.ISwitchMessage;
import com.norsarel.switchclient.sw.SwitchMessage;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Transaction
{
	private final String name;
	private final SwitchLink link;
	private final SwitchMessage request = new SwitchMessage();
	private SwitchMessage response;

	public Transaction(String name, SwitchLink link)
	{
		this.name = name;
		this.link = link;
	}

	public String getName()
	{
		return name;
	}

	public ISwitchMessage getRequest()
	{
		return request;
	}

	/** Answer of the last execute(); TransactionException before one. */
	public ISwitchMessage getResponse()
	{
		if (response == null)
			throw new TransactionException("Transaccion " + name + " sin respuesta");
		return response;
	}

	/** Card number from the manual number or the track II data (digits before the separator). */
	private String card()
	{
		String c = request.getStringValue("NroTarjeta");
		if (c == null || c.length() == 0)
			c = request.getStringValue("Track II Data");
		if (c == null || c.length() == 0)
			c = request.getStringValue("Track2");
		if (c == null)
			return "";
		return SwitchOperation.cardDigits(c, c.indexOf('=') >= 0 ? c.indexOf('=') : c.indexOf('D'));
	}

	/**
	 * Sends the request; 0 when the switch answered (its verdict is ResponseCode of the response),
	 * TransactionException when it could not be reached.
	 */
	public int execute()
	{
		Map<String, String> rq = new HashMap<String, String>(request.getValues());
		rq.put("card", card());
		if (name.equals("ActivarGiftCard") || name.equals("ActivarSinCargaGiftCard")) {
			rq.put("op", "giftActivate");
			if (request.getStringValue("MONTO") != null)
				rq.put("amount", request.getStringValue("MONTO"));
		} else if (name.equals("ConsultaGiftCard")) {
			rq.put("op", "balance");
			rq.put("medio", "gift");
		} else if (name.equals("ConsultaSaldoTarjetaDinAbc")) {
			rq.put("op", "balance");
			rq.put("medio", "store");
			if (request.getStringValue("FechaVencimiento") != null)
				rq.put("expiry", request.getStringValue("FechaVencimiento"));
		} else if (name.equals("CobroCreditoSimple")) {
			rq.put("op", "sale");
			rq.put("medio", "store");
			rq.put("amount", "" + request.getLongValue("Monto"));
		} else
			rq.put("op", name);
		Map<String, String> rs;
		try {
			rs = link.send(rq);
		} catch (IOException e) {
			throw new TransactionException("Switch fuera de linea: " + e.getMessage(), e);
		}
		response = new SwitchMessage();
		response.setValue("ResponseCode", rs.get("rc"));
		response.setValue("Mensaje", rs.get("msg"));
		response.setValue("CodigoAutorizacion", rs.get("authCode"));
		response.setValue("NumeroUnico", rs.get("seq"));
		response.setValue("Saldo", rs.get("balance"));
		response.setValue("Monto", rs.containsKey("seq") ? rq.get("amount") : null);
		if (rs.get("seq") != null && rs.get("balance") != null && name.startsWith("Activar"))
			response.setValue("Monto", rs.get("balance"));
		return 0;
	}
}
