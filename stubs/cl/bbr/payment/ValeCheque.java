// Replacement for the cl.bbr switch client library: company voucher (numeroVale, codigoEmpresa)
// paid up to its value.
package cl.bbr.payment;

public class ValeCheque extends MedioPago
{
	protected String medio()
	{
		return "voucher";
	}

	/** Queries the voucher's value (monto); MedioPagoException when it is refused. */
	public void consultar()
	{
		consultarSaldo();
	}
}
