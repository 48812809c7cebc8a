// Replacement for the cl.bbr switch client library: bank cheque (banco, plaza, cuenta, cheque,
// fecha_cheque) authorized with the switch's cheque rules.
package cl.bbr.payment;

import cl.bbr.swt.core.SwitchClient;

public class Cheque extends MedioPago
{
	protected String medio()
	{
		return "cheque";
	}

	protected String amountField()
	{
		return "monto_cheque";
	}

	protected String authField()
	{
		return "codigo_autorizacion";
	}

	/** Amount up to which cheques are accepted without a supervisor. */
	public static long getPiso()
	{
		return SwitchClient.getChequeFloor();
	}

	/** Days ahead a dated cheque may carry. */
	public static int[] getPlazosCheque()
	{
		return SwitchClient.getChequeTerms();
	}
}
