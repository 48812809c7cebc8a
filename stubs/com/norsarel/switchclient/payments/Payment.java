// Replacement for the maker's library com.norsarel.switchclient: an EFT tender sent to the payment
// switch. Request fields are set by name (MontoTransaccion, Track2 / NroTarjeta, FechaVencimiento,
// NumeroCuotas ...); after authorization the switch's answer is read by name (CodigoAutorizacion,
// NumeroUnico, Ultimos4Digitos, MarcaTarjeta, MontoVuelto, TasaInteres, Voucher* ...).
package com.norsarel.switchclient.payments;

import com.norsarel.switchclient.SwitchClient;
import com.norsarel.switchclient.standin.SwitchLink;
import com.norsarel.switchclient.standin.SwitchOperation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class Payment extends SwitchOperation
{
	private static final long serialVersionUID = 1L;

	private PlanOfPayment plan;
	private PlanOfPayment[] plans;
	private boolean overridable;
	private boolean referral;

	/** Kind of medium for the switch: credit, debit, cheque or store. */
	protected abstract String medio();

	/** Title of the vouchers. */
	protected abstract String title();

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
		return Math.abs(request.getLongValue("MontoTransaccion"));
	}

	/** Card number: manual number, or the digits of track 2 before its separator. */
	String card()
	{
		String c = request.getStringValue("NroTarjeta");
		if (c == null || c.length() == 0)
			c = request.getStringValue("Track2");
		if (c == null || c.length() == 0)
			c = request.getStringValue("NumeroCheque");
		if (c == null)
			return "";
		return cardDigits(c, c.indexOf('='));
	}

	String expiry()
	{
		String e = request.getStringValue("FechaVencimiento");
		String t = request.getStringValue("Track2");
		if ((e == null || e.length() == 0) && t != null && t.indexOf('=') >= 0 && t.length() >= t.indexOf('=') + 5)
			e = t.substring(t.indexOf('=') + 1, t.indexOf('=') + 5);
		return e == null ? "" : e;
	}

	/** Checks the request is complete before it is authorized. */
	public void checkInput()
	{
		if (request.getLongValue("MontoTransaccion") == 0)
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
		rq.put("cashback", "" + Math.abs(request.getLongValue("MontoVuelto")));
		rq.put("installments", "" + request.getLongValue("NumeroCuotas"));
		if (request.getStringValue("NumeroUnicoOriginal") != null)
			rq.put("origSeq", request.getStringValue("NumeroUnicoOriginal"));
		if (request.getStringValue("Supervisor") != null)
			rq.put("supervisor", request.getStringValue("Supervisor"));
		if (request.getStringValue("CodigoAutorizacionManual") != null)
			rq.put("authCode", request.getStringValue("CodigoAutorizacionManual"));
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
		String body = voucher(title(), voidMode, rs, amount());
		response.put("VoucherCliente", body + "\nCOPIA CLIENTE");
		response.put("VoucherComercio", body + "\n\nFIRMA ______________\nCOPIA COMERCIO");
	}

	/** Confirms (true) or reverses (false) an authorized payment with the switch. */
	void close(SwitchLink link, boolean confirm) throws IOException
	{
		if (!authorized)
			return;
		link.send(closing(confirm, response.get("NumeroUnico")));
		if (!confirm)
			authorized = false;
	}
}
