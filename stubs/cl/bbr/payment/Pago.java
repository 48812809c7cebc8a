// Replacement for the cl.bbr switch client library: the payment media of one sale (or void, modo
// 2) authorized together with the switch, then confirmed or reversed.
package cl.bbr.payment;

import java.util.ArrayList;
import java.util.List;

public class Pago
{
	public static final int VENTA = 1;
	public static final int ANULACION = 2;

	private final List<MedioPago> medios = new ArrayList<MedioPago>();
	private int modo = VENTA;

	public void setModo(int modo)
	{
		this.modo = modo;
	}

	public void agregar(MedioPago medio)
	{
		if (medio == null)
			throw new MedioPagoException(1, "MEDIO DE PAGO NO DEFINIDO", null);
		if (!medios.contains(medio))
			medios.add(medio);
	}

	public int size()
	{
		return medios.size();
	}

	public MedioPago getMedioPago(int i)
	{
		return medios.get(i);
	}

	/** Authorizes, in order, each medium not yet authorized; stops at the first refusal. */
	public void autorizar()
	{
		for (MedioPago m : medios)
			m.autorizar(modo == ANULACION);
	}

	public void confirmar()
	{
		for (MedioPago m : medios)
			m.cerrar(true);
	}

	public void reversar()
	{
		for (MedioPago m : medios)
			m.cerrar(false);
	}
}
