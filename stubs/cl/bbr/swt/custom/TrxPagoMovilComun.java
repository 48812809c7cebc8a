// Replacement for the cl.bbr switch client library: transaction paid from the customer's phone.
// getQR() registers the operation with the switch and returns the QR text the phone scans;
// execute() then asks whether the phone has paid it.
package cl.bbr.swt.custom;

import cl.bbr.swt.core.SwitchClient;
import cl.bbr.swt.core.SwitchException;
import cl.bbr.swt.core.Transaction;

import java.util.Map;

public class TrxPagoMovilComun extends Transaction
{
	private String token;

	public TrxPagoMovilComun(String servicio, String operacion)
	{
		super(servicio, operacion);
	}

	public String getQR(long monto, int tipoCredito, int cuotas)
	{
		Map<String, String> rs = SwitchClient.registrarQR(monto, tipoCredito, cuotas);
		if (!"0".equals(rs.get("rc")))
			throw new SwitchException(rs.get("msg"));
		token = rs.get("token");
		return rs.get("qr");
	}

	protected void fill(Map<String, String> rq)
	{
		rq.put("op", "qrPay");
		rq.put("token", token);
	}
}
