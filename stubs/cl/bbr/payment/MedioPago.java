// Replacement for the cl.bbr switch client library: payment medium authorized through the switch.
// Request fields are set by name (monto / montoCompra, numTarj, numCuotas, tipoCredito, rut ...);
// after authorization the switch's answer is read by name (codAut / codigoAutorizacion,
// numeroUnico, marca, disponible, respuestaHost ...), answer first, then request.
package cl.bbr.payment;

import cl.bbr.swt.core.Data;
import cl.bbr.swt.core.SwitchClient;

import com.norsarel.switchclient.standin.NamedValues;
import com.norsarel.switchclient.standin.SwitchOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class MedioPago
{
	public static final int NUEVO = 0;
	public static final int AUTORIZADO = 1;
	public static final int RECHAZADO = 2;
	public static final int ANULADO = 3;
	public static final int PENDIENTE = 7;

	protected final Data req = new Data();
	protected final Data resp = new Data();
	private int estado = NUEVO;
	private PlanPago plan;
	private boolean permiteLlave;
	private String voucher;

	/** Kind of medium for the switch: credit, debit, store, cheque, gift or voucher. */
	protected abstract String medio();

	/** Field holding the amount. */
	protected String amountField()
	{
		return "monto";
	}

	/** Field the authorization code is answered in. */
	protected String authField()
	{
		return "codAut";
	}

	protected String title()
	{
		return getClass().getSimpleName().replaceAll("([a-z])([A-Z])", "$1 $2").toUpperCase();
	}

	public void setValue(String name, String value)
	{
		req.setValue(name, value);
	}

	public void setValue(String name, long value)
	{
		req.setValue(name, value);
	}

	public void setValue(String name, int value)
	{
		req.setValue(name, value);
	}

	public String stringValue(String name)
	{
		String v = resp.getStringValue(name);
		return v != null ? v : req.getStringValue(name);
	}

	public long longValue(String name)
	{
		return NamedValues.toLong(stringValue(name));
	}

	public int getEstado()
	{
		return estado;
	}

	protected void setEstado(int estado)
	{
		this.estado = estado;
	}

	public PlanPago[] getPlanesPago()
	{
		return SwitchClient.getPlanes(medio());
	}

	/** Plans for a card brand (the switch's table is the same for every brand). */
	public PlanPago[] getPlanesPago(String marca)
	{
		return getPlanesPago();
	}

	public void setPPago(PlanPago plan)
	{
		this.plan = plan;
		if (plan != null)
			setValue("tipoCredito", plan.getTipoCredito());
	}

	/** The chosen plan offers deferred payment and the amount reaches its minimum. */
	public boolean aceptaDiferido()
	{
		return plan != null && plan.getTipoCreditoDiferido().length() > 0
			&& Math.abs(longValue(amountField())) >= plan.getMontoMinimoDiferido();
	}

	public boolean pedirPin()
	{
		return false;
	}

	/** The store keeps a signed copy of authorized credit payments not verified by PIN. */
	public boolean pedirFirma()
	{
		return estado == AUTORIZADO && !pedirPin() && !medio().equals("cheque") && !medio().equals("gift")
			&& !medio().equals("voucher");
	}

	/** After a refusal: whether a supervisor key may authorize it. */
	public boolean permiteLlave()
	{
		return permiteLlave;
	}

	public void setLlaveSupervisor(String llave)
	{
		setValue("llaveSupervisor", llave);
	}

	/** Card (or account) number of the medium: digits before a track separator. */
	protected String card()
	{
		for (String f : new String[] { "numTarj", "tarjeta", "codigoTarjeta", "numeroVale", "trackR", "cuenta" }) {
			String c = req.getStringValue(f);
			if (c != null && c.trim().length() > 0)
				return SwitchOperation.cardDigits(c, c.indexOf('='));
		}
		return "";
	}

	/** Reads the card at the terminal's reader: card, expiry (YYMM), cardType, track2. */
	protected static Map<String, String> leer()
	{
		Map<String, String> rq = new HashMap<String, String>();
		rq.put("op", "readCard");
		Map<String, String> rs = SwitchClient.send(rq);
		if (!"0".equals(rs.get("rc")))
			throw new ReadCardException(rs.get("msg"));
		return rs;
	}

	/** Switch request of this medium. */
	protected void request(Map<String, String> rq, boolean anulacion)
	{
		rq.put("op", anulacion ? "void" : "sale");
		rq.put("medio", medio());
		rq.put("card", card());
		rq.put("expiry", req.getStringValue("_vencimiento") == null ? "" : req.getStringValue("_vencimiento"));
		rq.put("amount", "" + Math.abs(longValue(amountField())));
		rq.put("cashback", "" + (anulacion ? 0 : Math.max(0, req.getLongValue("montoVuelto"))));
		rq.put("installments", "" + req.getLongValue("numCuotas"));
		String orig = req.getStringValue("numeroUnicoOriginal") != null ? req.getStringValue("numeroUnicoOriginal")
			: req.getStringValue("NUT");
		if (orig != null)
			rq.put("origSeq", orig);
		if (req.getStringValue("llaveSupervisor") != null)
			rq.put("supervisor", req.getStringValue("llaveSupervisor"));
		if (req.getStringValue("autorizacionTelefonica") != null)
			rq.put("authCode", req.getStringValue("autorizacionTelefonica"));
	}

	/** Sends the medium (sale or void); MedioPagoException with the switch's reason when refused. */
	void autorizar(boolean anulacion)
	{
		if (estado == AUTORIZADO || (anulacion && estado == ANULADO))
			return;
		Map<String, String> rq = new HashMap<String, String>();
		request(rq, anulacion);
		Map<String, String> rs = SwitchClient.send(rq);
		int rc = Integer.parseInt(rs.get("rc"));
		resp.setValue("respuestaHost", rc);
		resp.setValue("codigo_respuesta", rc);
		permiteLlave = "1".equals(rs.get("override"));
		if (rc != 0) {
			estado = rc == PENDIENTE ? PENDIENTE : RECHAZADO;
			resp.setValue("glosaRespuestaHost", rs.get("msg"));
			throw new MedioPagoException("1".equals(rs.get("referral")) ? 100 : permiteLlave ? 7 : rc, rs.get("msg"), this);
		}
		estado = anulacion ? ANULADO : AUTORIZADO;
		resp.setValue(authField(), rs.get("authCode"));
		resp.setValue("numeroUnico", rs.get("seq"));
		resp.setValue("marca", rs.get("brand"));
		resp.setValue("disponible", rs.get("balance"));
		resp.setValue("montoVuelto", rs.get("cashback"));
		resp.setValue("vuelto", rs.get("cashback"));
		resp.setValue("numTarj", rs.get("card"));
		resp.setValue("tipoCuotas", plan == null ? "" : plan.getNombre());
		resp.setValue("tasaInteres", plan == null ? "0" : plan.tieneCuotas() ? "1" : "0");
		resp.setValue("retailerId", DatosServer.getInstance("ctx").getData().getStringValue("local"));
		voucher = SwitchOperation.voucher(title(), anulacion, rs, Math.abs(longValue(amountField())));
	}

	/** Confirms (true) or reverses (false) an authorized medium with the switch. */
	void cerrar(boolean confirmar)
	{
		if (estado != AUTORIZADO)
			return;
		SwitchClient.send(SwitchOperation.closing(confirmar, resp.getStringValue("numeroUnico")));
		if (!confirmar)
			estado = ANULADO;
	}

	public VLinea[] getVoucherCliente()
	{
		return VLinea.of(voucher == null ? null : voucher + "\nCOPIA CLIENTE");
	}

	public VLinea[] getVoucherLocal()
	{
		if (voucher == null)
			return new VLinea[0];
		VLinea[] v = VLinea.of(voucher + (pedirFirma() ? "\n\nFIRMA ______________" : "") + "\nCOPIA COMERCIO");
		VLinea[] all = new VLinea[v.length + 1];
		System.arraycopy(v, 0, all, 0, v.length);
		all[v.length] = new VLineaCodigoBarra(resp.getStringValue("numeroUnico"));
		return all;
	}

	/** Prize vouchers: none unless the switch awards one. */
	public VLinea[] getVoucherPremioCliente()
	{
		return VLinea.of(resp.getStringValue("voucherPremio"));
	}

	public VLinea[] getVoucherPremioLocal()
	{
		return VLinea.of(resp.getStringValue("voucherPremio"));
	}

	/** Cash-back amounts of vueltos up to max. */
	protected static long[] hasta(long[] vueltos, long max)
	{
		List<Long> v = new ArrayList<Long>();
		for (long x : vueltos)
			if (x <= max)
				v.add(x);
		long[] r = new long[v.size()];
		for (int i = 0; i < r.length; i++)
			r[i] = v.get(i);
		return r;
	}

	/** The switch's answer to a balance query of the medium's card (rc, msg, balance, state). */
	protected Map<String, String> saldo()
	{
		Map<String, String> rq = new HashMap<String, String>();
		rq.put("op", "balance");
		rq.put("medio", medio());
		rq.put("card", card());
		return SwitchClient.send(rq);
	}

	/** Balance query of the medium's card; fills monto / disponible / estadoTarjeta. */
	protected void consultarSaldo()
	{
		Map<String, String> rs = saldo();
		int rc = Integer.parseInt(rs.get("rc"));
		resp.setValue("respuestaHost", rc);
		if (rc != 0) {
			resp.setValue("glosaRespuestaHost", rs.get("msg"));
			throw new MedioPagoException(rc, rs.get("msg"), this);
		}
		resp.setValue("monto", rs.get("balance"));
		resp.setValue("disponible", rs.get("balance"));
		resp.setValue("estadoTarjeta", rs.get("state"));
	}
}
