// Replacement for the cl.bbr switch client library: barcode line of a voucher (JavaPOS printer
// barcode parameters).
package cl.bbr.payment;

public class VLineaCodigoBarra extends VLinea
{
	/** JavaPOS POSPrinter constants: Code 128, centred, text below. */
	public static final int CODE128 = 110;
	public static final int CENTER = -2;
	public static final int TEXT_BELOW = -13;

	private final int symbology;
	private final int height;
	private final int width;
	private final int alignment;
	private final int textPosition;

	public VLineaCodigoBarra(String data, int symbology, int height, int width, int alignment, int textPosition)
	{
		super(data, false, false);
		this.symbology = symbology;
		this.height = height;
		this.width = width;
		this.alignment = alignment;
		this.textPosition = textPosition;
	}

	/** Code 128 barcode of data, centred, text below. */
	public VLineaCodigoBarra(String data)
	{
		this(data, CODE128, 50, 2, CENTER, TEXT_BELOW);
	}

	public int getSymbology()
	{
		return symbology;
	}

	public int getHeight()
	{
		return height;
	}

	public int getWidth()
	{
		return width;
	}

	public int getAlignment()
	{
		return alignment;
	}

	public int getTextPosition()
	{
		return textPosition;
	}
}
