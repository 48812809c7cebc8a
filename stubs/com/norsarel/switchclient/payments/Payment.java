// Replacement for the maker's library com.norsarel.switchclient: an EFT tender sent to the payment
// switch. Request fields are set by name (MontoTransaccion, Track2 / NroTarjeta, FechaVencimiento,
// NumeroCuotas ...); after authorization the switch's answer is read by name (CodigoAutorizacion,
// NumeroUnico, Ultimos4Digitos, MarcaTarjeta, MontoVuelto, TasaInteres, Voucher* ...).
package com.norsarel.switchclient.payments;

import com.norsarel.switchclient.SwitchClient;
import com.norsarel.switchclient.standin.SwitchLink;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class Payment
{
	private final Map<String, String> request = new LinkedHashMap<String, String>();
	private final Map<String, String> response = new HashMap<String, String>();
	private PlanOfPayment plan;
	private PlanOfPayment[] plans;
	private boolean authorized;
	private boolean overridable;
	private boolean referral;

	/** Kind of medium for the switch: credit, debit, cheque or store. */
	protected abstract String medio();

	/** Title of the vouchers. */
	protected abstract String title();

	public boolean isAuthorized()
	{
		return authorized;
	}

	public void setValue(String name, String value)
	{
		if (value == null)
			request.remove(name);
		else
			request.put(name, value);
	}

	public void setValue(String name, int value)
	{
		setValue(name, "" + value);
	}

	public void setValue(String name, long value)
	{
		setValue(name, "" + value);
	}

	/** Switch answer first, then the request; null when neither has the field. */
	public String getStringValue(String name)
	{
		String v = response.get(name);
		return v != null ? v : request.get(name);
	}

	/** 0 when absent or not numeric. */
	public int getIntValue(String name)
	{
		String v = getStringValue(name);
		try {
			return v == null ? 0 : Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Multi-line field (vouchers); null when absent. */
	public String[] getStringArray(String name)
	{
		String v = getStringValue(name);
		return v == null ? null : v.split("\n", -1);
	}

	public void setSupervisor(String supervisor)
	{
		setValue("Supervisor", supervisor);
	}

	public void setAuthorizationCode(String code)
	{
		setValue("CodigoAutorizacionManual", code);
	}

	/** After a refusal: whether a supervisor may authorize the payment again. */
	public boolean allowSupervisorAuthorize()
	{
		return overridable;
	}

	/** After a refusal: whether the re-authorization needs an authorization code from the issuer. */
	public boolean needAuthorizationCode()
	{
		return referral;
	}

	private static SwitchLink link()
	{
		if (SwitchClient.getCurrent() == null)
			throw new PaymentException("SWITCH NO INICIALIZADO", null);
		return SwitchClient.getCurrent().getLink();
	}

	/** Instalment plans the switch offers for this medium (asked once). */
	public PlanOfPayment[] getPlanOfPayment()
	{
		if (plans == null) {
			Map<String, String> rq = new HashMap<String, String>();
			rq.put("op", "plans");
			rq.put("medio", medio());
			List<PlanOfPayment> list = new ArrayList<PlanOfPayment>();
			try {
				String p = link().send(rq).get("plans");
				if (p != null)
					for (String line : p.split("\n"))
						if (line.trim().length() > 0)
							list.add(new PlanOfPayment(this, line));
			} catch (IOException e) {
				throw new PaymentException("SWITCH FUERA DE LINEA", this);
			}
			plans = list.toArray(new PlanOfPayment[list.size()]);
		}
		return plans;
	}

	public boolean hasPlans()
	{
		return getPlanOfPayment().length > 0;
	}

	public PlanOfPayment getPlan()
	{
		return plan;
	}

	public void setPlan(PlanOfPayment plan)
	{
		if (plan != null && plan.getPayment() != this)
			throw new PaymentException("PLAN NO CORRESPONDE AL MEDIO DE PAGO", this);
		this.plan = plan;
		setValue("TipoCuota", plan == null ? null : plan.getType());
		if (plan != null && plan.getQuotasNumber().length == 1)
			setValue("NumeroCuotas", plan.getQuotasNumber()[0]);
	}

	/** Amount of the payment (absolute, voids carry negative amounts). */
	long amount()
	{
		return Math.abs(getLong("MontoTransaccion"));
	}

	private long getLong(String name)
	{
		String v = request.get(name);
		try {
			return v == null ? 0 : Long.parseLong(v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Card number: manual number, or the digits of track 2 before its separator. */
	String card()
	{
		String c = request.get("NroTarjeta");
		if (c == null || c.length() == 0)
			c = request.get("Track2");
		if (c == null || c.length() == 0)
			c = request.get("NumeroCheque");
		if (c == null)
			return "";
		int sep = c.indexOf('=');
		return (sep >= 0 ? c.substring(0, sep) : c).replaceAll("[^0-9]", "");
	}

	String expiry()
	{
		String e = request.get("FechaVencimiento");
		String t = request.get("Track2");
		if ((e == null || e.length() == 0) && t != null && t.indexOf('=') >= 0 && t.length() >= t.indexOf('=') + 5)
			e = t.substring(t.indexOf('=') + 1, t.indexOf('=') + 5);
		return e == null ? "" : e;
	}

	/** Checks the request is complete before it is authorized. */
	public void checkInput()
	{
		if (getLong("MontoTransaccion") == 0)
			throw new PaymentException("MONTO NO INGRESADO", this);
		if (card().length() == 0)
			throw new PaymentException("FALTAN DATOS DE LA TARJETA", this);
		if (plan != null && plan.getMinimunAmount() > amount())
			throw new PaymentException("MONTO INFERIOR AL MINIMO DEL PLAN", this);
	}

	/** Sends the payment (sale or void) to the switch; PaymentException when refused. */
	void authorize(SwitchLink link, boolean voidMode)
	{
		if (authorized)
			return;
		checkInput();
		Map<String, String> rq = new HashMap<String, String>();
		rq.put("op", voidMode ? "void" : "sale");
		rq.put("medio", medio());
		rq.put("card", card());
		rq.put("expiry", expiry());
		rq.put("amount", "" + amount());
		rq.put("cashback", "" + Math.abs(getLong("MontoVuelto")));
		rq.put("installments", "" + getLong("NumeroCuotas"));
		if (request.get("NumeroUnicoOriginal") != null)
			rq.put("origSeq", request.get("NumeroUnicoOriginal"));
		if (request.get("Supervisor") != null)
			rq.put("supervisor", request.get("Supervisor"));
		if (request.get("CodigoAutorizacionManual") != null)
			rq.put("authCode", request.get("CodigoAutorizacionManual"));
		Map<String, String> rs;
		try {
			rs = link.send(rq);
		} catch (IOException e) {
			throw new PaymentException("SWITCH FUERA DE LINEA", this);
		}
		response.clear();
		response.put("CodigoRespuesta", rs.get("rc"));
		response.put("GlosaRespuesta", rs.get("msg"));
		overridable = "1".equals(rs.get("override"));
		referral = "1".equals(rs.get("referral"));
		if (!"0".equals(rs.get("rc")))
			throw new PaymentException(rs.get("msg"), this);
		authorized = true;
		response.put("CodigoAutorizacion", rs.get("authCode"));
		response.put("NumeroUnico", rs.get("seq"));
		response.put("Ultimos4Digitos", rs.get("last4"));
		response.put("MarcaTarjeta", rs.get("brand"));
		response.put("MontoVuelto", voidMode ? "0" : rs.get("cashback"));
		response.put("NumeroCuotas", rs.get("installments"));
		response.put("TasaInteres", plan == null ? "0" : plan.getRate());
		if (rs.get("balance") != null)
			response.put("Saldo", rs.get("balance"));
		String date = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date());
		String body = title() + (voidMode ? " - ANULACION" : "") + "\n" + rs.get("brand") + " ****" + rs.get("last4")
			+ "\n" + date + "\nMONTO $" + amount() + "\nCUOTAS " + rs.get("installments") + "\nAUTORIZACION "
			+ rs.get("authCode") + "\nNUMERO UNICO " + rs.get("seq");
		response.put("VoucherCliente", body + "\nCOPIA CLIENTE");
		response.put("VoucherComercio", body + "\n\nFIRMA ______________\nCOPIA COMERCIO");
	}

	/** Confirms (true) or reverses (false) an authorized payment with the switch. */
	void close(SwitchLink link, boolean confirm) throws IOException
	{
		if (!authorized)
			return;
		Map<String, String> rq = new HashMap<String, String>();
		rq.put("op", confirm ? "confirm" : "reversal");
		rq.put("seq", response.get("NumeroUnico"));
		link.send(rq);
		if (!confirm)
			authorized = false;
	}
}
