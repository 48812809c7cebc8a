// Replacement for the cl.bbr switch client library: generic switch transaction of a service and
// operation (e.g. "pines"/"CompraPin"): header + request out, response back. execute() returns 1
// approved, 2 answered but refused, 3 switch not reachable, 4 no answer in time.
package cl.bbr.swt.core;

import cl.bbr.payment.DatosServer;
import cl.bbr.payment.VLinea;
import cl.bbr.swt.custom.TrxPagoMovilComun;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

public class Transaction
{
	public static final int OK = 1;
	public static final int RECHAZADA = 2;
	public static final int SIN_CONEXION = 3;
	public static final int SIN_RESPUESTA = 4;

	private final String servicio;
	private final String operacion;
	private final Data header = new Data();
	private final Data request = new Data();
	private Data response = new Data();
	private String voucher;

	protected Transaction(String servicio, String operacion)
	{
		this.servicio = servicio;
		this.operacion = operacion;
		header.setValue("servicio", servicio);
		header.setValue("transaccion", operacion);
	}

	public static Transaction makeTransaction(String servicio, String operacion)
	{
		if (servicio == null || operacion == null)
			throw new SwitchException("Transaccion no definida");
		if (servicio.equals("prestoMovil"))
			return new TrxPagoMovilComun(servicio, operacion);
		return new Transaction(servicio, operacion);
	}

	/** Copies the context (date, time, store, terminal, receipt, operator) into the header. */
	public void completeHeader()
	{
		Map<String, String> ctx = DatosServer.getInstance("ctx").getData().getValues();
		for (String k : new String[] { "fecha", "hora", "local", "caja", "boleta", "trxPos", "operador" })
			if (ctx.get(k) != null)
				header.setValue(k, ctx.get(k));
	}

	public Data getHeader()
	{
		return header;
	}

	public Data getRequest()
	{
		return request;
	}

	public Data getResponse()
	{
		return response;
	}

	/** Cash advances ask for the card PIN. */
	public boolean pedirPin()
	{
		return operacion.equals("P1");
	}

	public VLinea[] getVoucherCliente()
	{
		return VLinea.of(voucher);
	}

	public VLinea[] getVoucherLocal()
	{
		return VLinea.of(voucher == null ? null : voucher + "\nCOPIA COMERCIO");
	}

	/** Request of the switch for this service/operation. */
	protected void fill(Map<String, String> rq)
	{
		String key = servicio + "/" + operacion;
		rq.put("amount", "" + Math.abs(request.getLongValue("monto")));
		if (key.equals("pines/CompraPin")) {
			rq.put("op", "pin");
			rq.put("company", "EPS" + header.getStringValue("eps"));
			rq.put("release", "1");
		} else if (key.equals("pines/ReversaPin")) {
			rq.put("op", "productCancel");
			rq.put("authCode", request.getStringValue("autorizacion"));
		} else if (key.equals("pincenter/VentaPincenter") || key.equals("pincenter/AnulaPincenter")) {
			rq.put("op", key.endsWith("VentaPincenter") ? "ticketSale" : "ticketVoid");
			rq.put("ticket", request.getStringValue("codigoBarraCarton"));
			rq.put("game", request.getStringValue("codigoJuego"));
		} else if (key.equals("meflur/recarga") || key.equals("meflur/consultaRecarga")) {
			rq.put("op", key.endsWith("recarga") ? "topup" : "topupCheck");
			rq.put("company", "P" + request.getStringValue("idProducto"));
			String phone = request.getStringValue("refCliente");
			rq.put("phone", phone != null ? phone : request.getStringValue("telefono"));
		} else if (key.equals("presto/C1")) {
			/* quote of the Presto (store) card: its available credit */
			rq.put("op", "balance");
			rq.put("medio", "store");
			rq.put("card", request.getStringValue("numTarj"));
		} else
			rq.put("op", key);
	}

	private static int trace;

	private static synchronized int nextTrace()
	{
		trace = trace % 999999 + 1;
		return trace;
	}

	private static String field(Map<String, String> rs, String name)
	{
		return rs.get(name) == null ? "" : rs.get(name);
	}

	/** Sends header and request; the answer is in getResponse() (and header fields). */
	public int execute()
	{
		/* system trace audit number (ISO field 11) of this message */
		request.setValue("11", String.format("%06d", nextTrace()));
		Map<String, String> rq = new HashMap<String, String>(request.getValues());
		for (Map.Entry<String, String> e : header.getValues().entrySet())
			rq.put("h." + e.getKey(), e.getValue());
		fill(rq);
		response = new Data();
		voucher = null;
		Map<String, String> rs;
		try {
			rs = SwitchClient.getLink().send(rq);
		} catch (SocketTimeoutException e) {
			response.setValue("glosaRechazo", "SIN RESPUESTA DEL SWITCH");
			return SIN_RESPUESTA;
		} catch (IOException e) {
			response.setValue("glosaRechazo", "SIN CONEXION CON EL SWITCH");
			return SIN_CONEXION;
		}
		for (Map.Entry<String, String> e : request.getValues().entrySet())
			response.setValue(e.getKey(), e.getValue());
		String rc = rs.get("rc");
		for (String k : new String[] { "retorno", "codResp", "responseCode", "codigoResponse" })
			response.setValue(k, rc);
		header.setValue("respuestaHost", rc);
		response.setValue("fechaRequest", rs.get("hostDate"));
		response.setValue("fechaResponse", rs.get("hostDate"));
		response.setValue("anularCarton", "1".equals(rs.get("voidTicket")) ? "si" : "no");
		/* ISO and lottery answer fields: host time (12), date yyMMdd (13), approval (38), response
		   code (39), issuer of the ticket, ticket serial (J3), its numbers (J4), draw (J9) and
		   control key (JK); empty when the host sends none */
		response.setValue("iso-12", field(rs, "hostTime"));
		response.setValue("iso-13", field(rs, "hostDate").length() > 2 ? field(rs, "hostDate").substring(2) : "");
		response.setValue("iso-38", field(rs, "authCode"));
		response.setValue("iso-39", rc == null ? "" : rc.length() < 2 ? "0" + rc : rc);
		response.setValue("codigoEmisor", field(rs, "issuer"));
		response.setValue("J3", field(rs, "seq"));
		response.setValue("J4", field(rs, "numbers"));
		response.setValue("J9", field(rs, "draw"));
		response.setValue("JK", field(rs, "checkKey"));
		if (!"0".equals(rc)) {
			for (String k : new String[] { "glosaRechazo", "glosaRespuestaHost", "error" })
				response.setValue(k, rs.get("msg"));
			return RECHAZADA;
		}
		response.setValue("error", "N");
		for (String k : new String[] { "autorizacion", "codAut", "codigoAutorizacion", "referenciaProveedor" })
			response.setValue(k, rs.get("authCode"));
		for (String k : new String[] { "numeroUnico", "referenciaMeflur", "referenciaAdministrativa", "referenciaFullcarga" })
			response.setValue(k, rs.get("seq"));
		header.setValue("codAut", rs.get("authCode"));
		header.setValue("numeroUnico", rs.get("seq"));
		header.setValue("monto", rq.get("amount"));
		response.setValue("disponible", rs.get("balance"));
		response.setValue("serie", rs.get("serial"));
		response.setValue("pin", rs.get("pinBlock"));
		voucher = rs.get("voucher");
		SwitchClient.registrar(rs.get("seq"));
		return OK;
	}
}
