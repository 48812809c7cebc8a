// Replacement for the cl.bbr switch client library: store-card payment made from the customer's
// phone: getQR() registers it with the switch, authorization asks whether the phone has paid
// (estado 7 while still pending).
package cl.bbr.payment;

import cl.bbr.swt.core.SwitchClient;

import java.util.Map;

public class PagoMovilPresto extends TarjetaTienda
{
	private String token;

	public String getQR(long monto, int tipoCredito, int cuotas)
	{
		Map<String, String> rs = SwitchClient.registrarQR(monto, tipoCredito, cuotas);
		if (!"0".equals(rs.get("rc")))
			throw new MedioPagoException(Integer.parseInt(rs.get("rc")), rs.get("msg"), this);
		token = rs.get("token");
		return rs.get("qr");
	}

	protected void request(Map<String, String> rq, boolean anulacion)
	{
		super.request(rq, anulacion);
		if (!anulacion && token != null) {
			rq.put("op", "qrPay");
			rq.put("token", token);
		}
	}
}
