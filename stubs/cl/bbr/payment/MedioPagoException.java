// Replacement for the cl.bbr switch client library: a payment medium was refused or could not be
// read; carries the switch's code and message and the failing medium. Code 7 = a supervisor key may
// authorize it, 100 = it also needs the issuer's phone authorization code.
package cl.bbr.payment;

public class MedioPagoException extends RuntimeException
{
	private final int codigo;
	private final String msg;
	private final MedioPago mPago;

	public MedioPagoException(int codigo, String msg, MedioPago mPago)
	{
		super(codigo + ": " + msg);
		this.codigo = codigo;
		this.msg = msg;
		this.mPago = mPago;
	}

	public int getCodigo()
	{
		return codigo;
	}

	public String getMsg()
	{
		return msg;
	}

	public MedioPago getMPago()
	{
		return mPago;
	}
}
