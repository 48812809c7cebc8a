// Replacement for the cl.bbr switch client library: one text line of a voucher.
package cl.bbr.payment;

public class VLinea
{
	private final String linea;
	private final boolean bold;
	private final boolean centered;

	public VLinea(String linea, boolean bold, boolean centered)
	{
		this.linea = linea;
		this.bold = bold;
		this.centered = centered;
	}

	public String getLinea()
	{
		return linea;
	}

	public boolean isBold()
	{
		return bold;
	}

	public boolean isCentered()
	{
		return centered;
	}

	/** Voucher lines of a text from the switch: the first line is the bold, centred title. */
	public static VLinea[] of(String text)
	{
		if (text == null || text.length() == 0)
			return new VLinea[0];
		String[] l = text.split("\n", -1);
		VLinea[] v = new VLinea[l.length];
		for (int i = 0; i < l.length; i++)
			v[i] = new VLinea(l[i], i == 0, i == 0);
		return v;
	}
}
