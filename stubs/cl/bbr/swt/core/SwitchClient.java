// Replacement for the cl.bbr switch client library: client set-up (link to the switch named by the
// settings SWT_HOST / SWT_PORT, in-process stand-in without SWT_HOST), parameter tables loaded from
// the switch (instalment plans per medium, cheque floor and terms) and the end-of-day close.
package cl.bbr.swt.core;

import cl.bbr.payment.PlanPago;

import com.norsarel.switchclient.standin.SwitchLink;
import com.norsarel.switchclient.standin.SwitchOperation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SwitchClient
{
	private static SwitchLink link;
	private static final Map<String, PlanPago[]> plans = new HashMap<String, PlanPago[]>();
	private static long chequeFloor;
	private static int[] chequeTerms = new int[0];
	private static final Map<String, String> bins = new HashMap<String, String>();
	private static final List<String> lote = new ArrayList<String>();
	private static boolean loteAbierto;

	public static synchronized SwitchLink getLink()
	{
		if (link == null)
			link = SwitchLink.fromSettings("SWT_HOST", "SWT_PORT");
		return link;
	}

	/** Sends one request; SwitchException when the switch does not answer. */
	public static Map<String, String> send(Map<String, String> rq)
	{
		try {
			return getLink().send(rq);
		} catch (IOException e) {
			throw new SwitchException("Sin respuesta del switch: " + e.getMessage(), e);
		}
	}

	/**
	 * Registers a payment to be made from the customer's phone; the switch's answer: rc, msg, and
	 * when accepted the token of the operation and the QR text the phone scans.
	 */
	public static Map<String, String> registrarQR(long monto, int tipoCredito, int cuotas)
	{
		Map<String, String> rq = new HashMap<String, String>();
		rq.put("op", "qr");
		rq.put("amount", "" + Math.abs(monto));
		rq.put("installments", "" + cuotas);
		rq.put("creditType", "" + tipoCredito);
		return send(rq);
	}

	/** Loads the parameter tables of every medium from the switch. */
	public static synchronized void loadAll()
	{
		for (String medio : new String[] { "credit", "debit", "store", "cheque" }) {
			Map<String, String> rq = new HashMap<String, String>();
			rq.put("op", "plans");
			rq.put("medio", medio);
			Map<String, String> rs = send(rq);
			List<PlanPago> list = new ArrayList<PlanPago>();
			String p = rs.get("plans");
			if (p != null)
				for (String line : p.split("\n"))
					if (line.trim().length() > 0)
						list.add(new PlanPago(line));
			plans.put(medio, list.toArray(new PlanPago[list.size()]));
			if (medio.equals("store")) {
				bins.put("bin", rs.get("bin"));
				bins.put("masterBin", rs.get("masterBin"));
			}
			if (medio.equals("cheque")) {
				chequeFloor = Long.parseLong(rs.get("chequeFloor"));
				String[] t = rs.get("chequeTerms").split(",");
				chequeTerms = new int[t.length];
				for (int i = 0; i < t.length; i++)
					chequeTerms[i] = Integer.parseInt(t[i].trim());
			}
		}
	}

	public static synchronized PlanPago[] getPlanes(String medio)
	{
		if (!plans.containsKey(medio))
			loadAll();
		return plans.get(medio);
	}

	public static synchronized long getChequeFloor()
	{
		if (!plans.containsKey("cheque"))
			loadAll();
		return chequeFloor;
	}

	public static synchronized int[] getChequeTerms()
	{
		if (!plans.containsKey("cheque"))
			loadAll();
		return chequeTerms.clone();
	}

	/** Card range of the store cards ("bin", "masterBin"). */
	public static synchronized String getBin(String which)
	{
		if (!plans.containsKey("store"))
			loadAll();
		return bins.get(which);
	}

	/** Starts a batch: the switch operations approved from now on are confirmed or reversed together. */
	public static synchronized void iniciarLote()
	{
		lote.clear();
		loteAbierto = true;
	}

	/** Transaction.execute() records each approved operation (its switch sequence number). */
	static synchronized void registrar(String numeroUnico)
	{
		if (loteAbierto && numeroUnico != null)
			lote.add(numeroUnico);
	}

	/** Confirms (true) or reverses (false) the operations of the batch and closes it. */
	public static synchronized void cerrarLote(boolean confirmar)
	{
		for (String seq : lote)
			send(SwitchOperation.closing(confirmar, seq));
		lote.clear();
		loteAbierto = false;
	}

	/** End-of-day close with the switch. */
	public static void cierreDia()
	{
		Map<String, String> rq = new HashMap<String, String>();
		rq.put("op", "close");
		send(rq);
	}
}
