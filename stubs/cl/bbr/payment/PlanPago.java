// Replacement for the cl.bbr switch client library: instalment plan of a payment medium, from the
// switch's parameter tables (name, credit type, instalments, amount limits, deferred payment).
package cl.bbr.payment;

public class PlanPago
{
	private final String nombre;
	private final String tipoCredito;
	private final int[] cuotas;
	private final long montoMinimo;
	private final long montoMaximo;
	private final String tipoCreditoDiferido;
	private final long montoMinimoDiferido;
	private final int numeroCuotasMinimoDiferido;

	/** Table line: name;type;quotas;rate;min[;max;deferred type;deferred min;deferred min quotas] */
	public PlanPago(String line)
	{
		String[] f = (line + ";;;;;;;;").split(";", -1);
		nombre = f[0].trim();
		tipoCredito = f[1].trim();
		String[] q = f[2].split(",");
		cuotas = new int[q.length];
		for (int i = 0; i < q.length; i++)
			cuotas[i] = Integer.parseInt(q[i].trim());
		montoMinimo = num(f[4]);
		montoMaximo = num(f[5]);
		tipoCreditoDiferido = f[6].trim();
		montoMinimoDiferido = num(f[7]);
		numeroCuotasMinimoDiferido = (int) num(f[8]);
	}

	private static long num(String s)
	{
		return s.trim().length() == 0 ? 0 : Long.parseLong(s.trim());
	}

	public String getNombre()
	{
		return nombre;
	}

	public String getTipoCredito()
	{
		return tipoCredito;
	}

	public int[] getCuotas()
	{
		return cuotas.clone();
	}

	public boolean tieneCuotas()
	{
		return cuotas.length > 1 || cuotas[0] > 1;
	}

	public long getMontoMinimo()
	{
		return montoMinimo;
	}

	/** 0 = no upper limit. */
	public long getMontoMaximo()
	{
		return montoMaximo;
	}

	/** Empty when the plan offers no deferred payment. */
	public String getTipoCreditoDiferido()
	{
		return tipoCreditoDiferido;
	}

	public long getMontoMinimoDiferido()
	{
		return montoMinimoDiferido;
	}

	public int getNumeroCuotasMinimoDiferido()
	{
		return numeroCuotasMinimoDiferido;
	}
}
