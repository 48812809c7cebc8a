// Stand-in for a JavaPOS POSPrinter device service: what is printed on a station is appended as
// text to <deviceDir>/<logicalName>-rec.txt (receipt), -jrn.txt (journal) or -slp.txt (slip);
// escape sequences become line feeds, a cut line or a [bitmap]/[barcode] note.
package com.norsarel.jposstub;

import java.util.HashMap;
import java.util.Map;

import jpos.JposException;
import jpos.config.JposEntry;

/**
 * Writes each print call's text to per-station files through print, with plain turning escape
 * sequences into text; setBitmap only records file names, which plain's bitmap notes look up by
 * number.
 */
public class PrinterService extends StubService
{
	private final Map<Integer, String> bitmaps = new HashMap<Integer, String>();

	public PrinterService(String logicalName, JposEntry entry)
	{
		super(logicalName, entry);
	}

	public void printNormal(int station, String data) throws JposException
	{
		requireEnabled();
		print(station, data);
		outputComplete();
	}

	public void printImmediate(int station, String data) throws JposException
	{
		requireEnabled();
		print(station, data);
	}

	public void printTwoNormal(int stations, String data1, String data2) throws JposException
	{
		requireEnabled();
		print(stations & 3, data1);
		if (data2 != null && data2.length() > 0)
			print(stations & 4, data2);
		outputComplete();
	}

	public void printBarCode(int station, String data, int symbology, int height, int width, int alignment, int textPosition) throws JposException
	{
		requireEnabled();
		print(station, "[barcode " + symbology + ": " + data + "]\n");
		outputComplete();
	}

	public void printBitmap(int station, String fileName, int width, int alignment) throws JposException
	{
		requireEnabled();
		print(station, "[bitmap " + fileName + "]\n");
		outputComplete();
	}

	public void setBitmap(int number, int station, String fileName, int width, int alignment) throws JposException
	{
		requireEnabled();
		bitmaps.put(Integer.valueOf(number), fileName);
	}

	public void cutPaper(int percentage) throws JposException
	{
		requireEnabled();
		print(2, "\n---------------- cut ----------------\n");
	}

	/**
	 * The timeout is ignored and it returns at once, unlike JavaPOS, where beginInsertion waits up
	 * to the timeout for a slip to be inserted.
	 */
	public void beginInsertion(int timeout) throws JposException
	{
		requireEnabled();
		put("SlpEmpty", Boolean.FALSE);
	}

	public void endInsertion() throws JposException
	{
		requireEnabled();
	}

	public void beginRemoval(int timeout) throws JposException
	{
		requireEnabled();
	}

	public void endRemoval() throws JposException
	{
		requireEnabled();
		put("SlpEmpty", Boolean.TRUE);
	}

	/** Writes the text on each station of the station mask (1 journal, 2 receipt, 4 slip). */
	protected void print(int stations, String data) throws JposException
	{
		String text = plain(data);
		if ((stations & 1) != 0)
			append("-jrn", text);
		if ((stations & 2) != 0)
			append("-rec", text);
		if ((stations & 4) != 0)
			append("-slp", text);
	}

	/** The text with the UnifiedPOS escape sequences (ESC '|' ... capital letter) turned into plain text. */
	protected String plain(String data)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length(); i++)
		{
			char c = data.charAt(i);
			if (c != 27 || i + 1 >= data.length() || data.charAt(i + 1) != '|')
			{
				sb.append(c);
				continue;
			}
			int start = i + 2;
			int end = start;
			while (end < data.length() && !Character.isUpperCase(data.charAt(end)))
				end++;
			String seq = data.substring(start, Math.min(end + 1, data.length()));
			i = end;
			String digits = seq.replaceAll("[^0-9].*$", "");
			int n = digits.length() > 0 ? Integer.parseInt(digits) : 1;
			if (seq.endsWith("lF"))
				for (int k = 0; k < n; k++)
					sb.append('\n');
			else if (seq.endsWith("P"))
				sb.append("\n---------------- cut ----------------\n");
			else if (seq.endsWith("B"))
				sb.append("[bitmap ").append(bitmaps.containsKey(Integer.valueOf(n)) ? bitmaps.get(Integer.valueOf(n)) : "" + n).append("]\n");
		}
		return sb.toString();
	}
}
