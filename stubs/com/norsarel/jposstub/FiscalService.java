// Stand-in for a JavaPOS FiscalPrinter device service: receipts, non-fiscal documents and reports
// are written as text to <deviceDir>/<logicalName>-rec.txt; the fiscal memory (receipt and Z
// numbers, daily and grand totals, tender totals) is kept in <deviceDir>/<logicalName>.totals,
// reported by getData, printed and reset by the Z report. The open receipt's totals by VAT rate
// (vatInfo, hundredths of percent, prices with VAT) are given by getData(26, {1003}) as the
// FiscalTransactionTotals XML, their rates in tenths of percent as the program reads them.
// Temporal items: directIO 8 (Boolean) starts / ends them, directIO 9 without data discards
// those not yet printed (they print with the first payment). The coupon
// printer's vendor commands: directIO 9 with data selects a logo whose checksum getData(1) then
// gives (prop Logos "nbr=hex,...", else 0 = not loaded), directIO 1 prints a coupon (map of logos,
// texts, bar code) to <deviceDir>/<logicalName>-coupon.txt.
package com.norsarel.jposstub;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;

import jpos.FiscalPrinterConst;
import jpos.JposException;
import jpos.config.JposEntry;

public class FiscalService extends PrinterService implements FiscalPrinterConst
{
	private final Properties memory = new Properties();
	private int printerState = FPTR_PS_MONITOR;
	private int selectedLogo;
	private long receiptTotal;
	private long paid;
	private boolean voided;
	private final StringBuilder duplicate = new StringBuilder();
	/** Receipt amounts by VAT rate: total, internal tax; those of the temporal items not yet printed. */
	private final Map<Integer, long[]> byVat = new TreeMap<Integer, long[]>(), temporalByVat = new TreeMap<Integer, long[]>();
	private boolean temporal;
	private long temporalTotal;
	private final StringBuilder temporalLines = new StringBuilder();

	public FiscalService(String logicalName, JposEntry entry)
	{
		super(logicalName, entry);
		File f = totalsFile();
		if (f.isFile())
		{
			try
			{
				InputStream in = new FileInputStream(f);
				try
				{
					memory.load(in);
				}
				finally
				{
					in.close();
				}
			}
			catch (IOException e)
			{
				log.error("Cannot read " + f + ": " + e);
			}
		}
	}

	/** The fiscal printer is ready once claimed: the program does not set DeviceEnabled on it. */
	public synchronized void claim(int timeout) throws JposException
	{
		super.claim(timeout);
		// In JavaPOS claim leaves DeviceEnabled false; this stub enables the device as well.
		setDeviceEnabled(true);
	}

	public int getPrinterState() throws JposException
	{
		requireOpen();
		return printerState;
	}

	public boolean getDayOpened() throws JposException
	{
		requireOpen();
		return count("daily.receipts") > 0;
	}

	// ------------------------------------------------------------ fiscal receipt

	public synchronized void beginFiscalReceipt(boolean printHeader) throws JposException
	{
		requireState(FPTR_PS_MONITOR);
		printerState = FPTR_PS_FISCAL_RECEIPT;
		receiptTotal = 0;
		paid = 0;
		voided = false;
		duplicate.setLength(0);
		byVat.clear();
		temporalByVat.clear();
		temporalTotal = 0;
		temporalLines.setLength(0);
		line("FISCAL RECEIPT " + (count("receipt") + 1) + "   " + new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date()));
	}

	public synchronized void printRecItem(String description, long price, int quantity, int vatInfo, long unitPrice, String unitName) throws JposException
	{
		item(description, price, quantity, vatInfo, unitPrice);
	}

	public synchronized void printRecItemFuel(String description, long price, int quantity, int vatInfo, long unitPrice, String unitName, long specialTax, String specialTaxName) throws JposException
	{
		item(description, price, quantity, vatInfo, unitPrice);
		book(0, vatInfo, price < 0 ? -specialTax : specialTax);
	}

	public synchronized void printRecItemVoid(String description, long price, int quantity, int vatInfo, long unitPrice, String unitName) throws JposException
	{
		item("VOID " + description, -price, quantity, vatInfo, unitPrice);
	}

	public synchronized void printRecVoidItem(String description, long amount, int quantity, int adjustmentType, long adjustment, int vatInfo) throws JposException
	{
		item("VOID " + description, -amount, quantity, vatInfo, 0);
		if (adjustment != 0)
			adjust(adjustmentType, "VOID ADJ " + description, -adjustment, vatInfo);
	}

	public synchronized void printRecRefund(String description, long amount, int vatInfo) throws JposException
	{
		item("REFUND " + description, -amount, 0, vatInfo, 0);
	}

	public synchronized void printRecItemAdjustment(int adjustmentType, String description, long amount, int vatInfo) throws JposException
	{
		requireState(FPTR_PS_FISCAL_RECEIPT);
		adjust(adjustmentType, description, amount, vatInfo);
	}

	public synchronized void printRecSubtotalAdjustment(int adjustmentType, String description, long amount) throws JposException
	{
		requireState(FPTR_PS_FISCAL_RECEIPT);
		adjust(adjustmentType, description, amount, -1);
	}

	public synchronized void printRecSubtotal(long amount) throws JposException
	{
		requireState(FPTR_PS_FISCAL_RECEIPT);
		line(pad("SUBTOTAL", receiptTotal));
	}

	public synchronized void printRecMessage(String message) throws JposException
	{
		requireEnabled();
		line(message);
	}

	public synchronized void printRecTaxID(String taxId) throws JposException
	{
		requireEnabled();
		line("TAX ID " + taxId);
	}

	/** Pays toward the receipt total; when paid in full the receipt is ready to end. In a non-fiscal
	 *  document (the program closes each one with it) nothing is paid or printed. */
	public synchronized void printRecTotal(long total, long payment, String description) throws JposException
	{
		if (printerState == FPTR_PS_NONFISCAL)
			return;
		if (printerState != FPTR_PS_FISCAL_RECEIPT && printerState != FPTR_PS_FISCAL_RECEIPT_TOTAL)
			throw wrongState();
		// The total argument is never compared with receiptTotal here, unlike JavaPOS, which
		// checks it when CheckTotal is true.
		paid += payment;
		add("tender." + description, payment);
		append("-rec", temporalLines.toString());
		duplicate.append(temporalLines);
		temporalLines.setLength(0);
		temporalByVat.clear();
		temporalTotal = 0;
		line(pad("TOTAL", receiptTotal));
		line(pad(description, payment));
		if (paid >= receiptTotal)
		{
			if (paid > receiptTotal)
				line(pad("CHANGE", paid - receiptTotal));
			printerState = FPTR_PS_FISCAL_RECEIPT_ENDING;
		}
		else
			printerState = FPTR_PS_FISCAL_RECEIPT_TOTAL;
	}

	/** Voids the receipt and ends it (the program sends no endFiscalReceipt after a void). */
	public synchronized void printRecVoid(String description) throws JposException
	{
		if (printerState != FPTR_PS_FISCAL_RECEIPT && printerState != FPTR_PS_FISCAL_RECEIPT_TOTAL)
			throw wrongState();
		line(description);
		voided = true;
		printerState = FPTR_PS_FISCAL_RECEIPT_ENDING;
		endFiscalReceipt(false);
	}

	/** Ends the receipt; its total goes to the daily and grand totals (a voided receipt only counts as voided). */
	public synchronized void endFiscalReceipt(boolean printHeader) throws JposException
	{
		requireState(FPTR_PS_FISCAL_RECEIPT_ENDING);
		add("receipt", 1);
		if (voided)
			add("daily.voided", 1);
		else
		{
			add("daily.receipts", 1);
			add("daily.total", receiptTotal);
			add("grand.total", receiptTotal);
		}
		line("----------------------------------------\n");
		save();
		printerState = FPTR_PS_MONITOR;
		outputComplete();
	}

	public synchronized void printDuplicateReceipt() throws JposException
	{
		requireState(FPTR_PS_MONITOR);
		append("-rec", "DUPLICATE\n" + duplicate);
	}

	// ------------------------------------------------------------ non-fiscal and reports

	public synchronized void beginNonFiscal() throws JposException
	{
		requireState(FPTR_PS_MONITOR);
		printerState = FPTR_PS_NONFISCAL;
	}

	public synchronized void endNonFiscal() throws JposException
	{
		requireState(FPTR_PS_NONFISCAL);
		add("nonfiscal", 1);
		save();
		append("-rec", "----------------------------------------\n");
		printerState = FPTR_PS_MONITOR;
	}

	public synchronized void printNormal(int station, String data) throws JposException
	{
		requireEnabled();
		if (printerState != FPTR_PS_NONFISCAL)
			throw wrongState();
		// The station argument is ignored and everything goes to the receipt file; JavaPOS prints
		// on the station given.
		print(FPTR_S_RECEIPT, data.endsWith("\n") ? data : data + "\n");
		outputComplete();
	}

	public synchronized void printXReport() throws JposException
	{
		requireState(FPTR_PS_MONITOR);
		report("X REPORT");
	}

	/** Prints the day's totals and closes the day: Z number + 1, daily totals back to 0. */
	public synchronized void printZReport() throws JposException
	{
		requireState(FPTR_PS_MONITOR);
		add("z", 1);
		report("Z REPORT " + count("z"));
		for (String k : new TreeSet<String>(memory.stringPropertyNames()))
			if (k.startsWith("daily.") || k.startsWith("tender."))
				memory.remove(k);
		save();
	}

	/** Temporal items: 8 starts / ends them, 9 without data discards them. Coupon printer commands:
	 *  9 selects a logo, 1 prints a coupon. Others are not carried out. */
	public synchronized void directIO(int command, int[] data, Object object) throws JposException
	{
		requireEnabled();
		if (command == 8 && object instanceof Boolean)
			temporal = (Boolean) object;
		else if (command == 9 && data == null)
		{
			receiptTotal -= temporalTotal;
			for (Map.Entry<Integer, long[]> e : temporalByVat.entrySet())
				book(-e.getValue()[0], e.getKey(), -e.getValue()[1]);
			temporalByVat.clear();
			temporalTotal = 0;
			temporalLines.setLength(0);
		}
		else if (command == 9)
			selectedLogo = data[0];
		else if (command == 1 && object instanceof java.util.Map)
		{
			java.util.Map<?, ?> cpn = (java.util.Map<?, ?>) object;
			StringBuilder sb = new StringBuilder("COUPON logo " + cpn.get("logoProducto") + " store " + cpn.get("logoComercio") + "\n");
			for (String key : new String[] { "cabecera", "texto", "pie", "fiscal" })
				if (cpn.get(key) != null)
					for (Object line : cpn.get(key) instanceof java.util.List ? (java.util.List<?>) cpn.get(key)
							: java.util.Arrays.asList(String.valueOf(cpn.get(key)).split(";")))
						sb.append(line).append('\n');
			sb.append("BARCODE ").append(cpn.get("tipo")).append(' ').append(cpn.get("codigoBarra")).append('\n');
			append("-coupon", sb.toString());
		}
		else
			log.info("directIO " + command + " not carried out by the stand-in");
	}

	/** Fiscal memory data, 26 with 1003 the open receipt's totals; items the stand-in does not keep give null. */
	public synchronized void getData(int item, int[] optArgs, String[] data) throws JposException
	{
		requireEnabled();
		String v = null;
		if (item == 1 && selectedLogo != 0)
		{
			String logos = entry.hasPropertyWithName("Logos") ? "," + entry.getPropertyValue("Logos") + "," : "";
			int at = logos.indexOf("," + selectedLogo + "=");
			data[0] = at < 0 ? "0" : logos.substring(at + 2 + ("" + selectedLogo).length(), logos.indexOf(',', at + 1));
			selectedLogo = 0;
			return;
		}
		switch (item)
		{
			case FPTR_GD_CURRENT_TOTAL: v = "" + receiptTotal; break;
			case FPTR_GD_DAILY_TOTAL: v = "" + count("daily.total"); break;
			case FPTR_GD_RECEIPT_NUMBER: v = optArgs == null ? "" + count("receipt") : null; break;
			case FPTR_GD_FISCAL_REC: v = "" + count("daily.receipts"); break;
			case FPTR_GD_FISCAL_REC_VOID: v = "" + count("daily.voided"); break;
			case FPTR_GD_NONFISCAL_DOC: v = "" + count("nonfiscal"); break;
			case FPTR_GD_Z_REPORT: v = "" + count("z"); break;
			case FPTR_GD_GRAND_TOTAL: v = "" + count("grand.total"); break;
			case FPTR_GD_PRINTER_ID: v = entry.hasPropertyWithName("PrinterId") ? "" + entry.getPropertyValue("PrinterId") : logicalName; break;
			case FPTR_GD_FIRMWARE: v = "stand-in"; break;
			case FPTR_GD_TENDER: v = optArgs != null && optArgs[0] == 1003 ? transactionTotals() : null; break;
			default: v = null;
		}
		data[0] = v;
	}

	public void getDate(String[] date) throws JposException
	{
		requireEnabled();
		date[0] = new SimpleDateFormat("ddMMyyyyHHmm").format(new Date());
	}

	// ------------------------------------------------------------ helpers

	private void item(String description, long price, int quantity, int vatInfo, long unitPrice) throws JposException
	{
		requireState(FPTR_PS_FISCAL_RECEIPT);
		receiptTotal += price;
		book(price, vatInfo, 0);
		if (quantity != 0 && quantity != 1000 && unitPrice != 0)
			line("  " + (quantity / 1000.0) + " x " + unitPrice);
		line(pad(description + (vatInfo != 0 ? " (" + vatInfo + ")" : ""), price));
	}

	/** An adjustment of vatInfo's amount (-1: of the subtotal, spread over the rates; 100 and
	 *  above: perceptions, outside the rates). */
	private void adjust(int type, String description, long amount, int vatInfo) throws JposException
	{
		long value = amount;
		// A percentage is always taken of the whole receipt total, even for
		// printRecItemAdjustment, which JavaPOS applies to the last item. For example,
		// receiptTotal 5000 and amount 1000 give 500.
		if (type == FPTR_AT_PERCENTAGE_DISCOUNT || type == FPTR_AT_PERCENTAGE_SURCHARGE || type == FPTR_AT_COUPON_PERCENTAGE_DISCOUNT)
			value = receiptTotal * amount / 10000;
		boolean discount = type == FPTR_AT_AMOUNT_DISCOUNT || type == FPTR_AT_PERCENTAGE_DISCOUNT
				|| type == FPTR_AT_COUPON_AMOUNT_DISCOUNT || type == FPTR_AT_COUPON_PERCENTAGE_DISCOUNT;
		if (discount)
			value = -value;
		receiptTotal += value;
		if (type >= 100)
			temporalTotal += temporal ? value : 0;
		else if (vatInfo >= 0)
			book(value, vatInfo, 0);
		else
		{
			long base = 0, left = value;
			for (long[] t : byVat.values())
				base += t[0];
			int n = byVat.size();
			for (Integer rate : new TreeSet<Integer>(byVat.keySet()))
			{
				long share = --n == 0 || base == 0 ? left : value * byVat.get(rate)[0] / base;
				book(share, rate, 0);
				left -= share;
			}
		}
		line(pad(description, value));
	}

	/** Adds to the amounts of the VAT rate (and to the temporal items while they are on). */
	private void book(long amount, int vatInfo, long internalTax)
	{
		for (Map<Integer, long[]> m : temporal ? java.util.Arrays.asList(byVat, temporalByVat) : java.util.Arrays.asList(byVat))
		{
			long[] t = m.get(vatInfo);
			if (t == null)
				m.put(vatInfo, t = new long[2]);
			t[0] += amount;
			t[1] += internalTax;
		}
		if (temporal)
			temporalTotal += amount;
	}

	/** The open receipt's totals as FiscalTransactionTotals XML: VAT of each rate taken out of its
	 *  total less internal tax; rates in tenths of percent. */
	private String transactionTotals()
	{
		StringBuilder total = new StringBuilder(), vat = new StringBuilder(), internal = new StringBuilder();
		long vatTotal = 0, internalTotal = 0;
		for (Map.Entry<Integer, long[]> e : byVat.entrySet())
		{
			long net = e.getValue()[0] - e.getValue()[1];
			long v = net - Math.round(net * 10000.0 / (10000 + e.getKey()));
			vatTotal += v;
			internalTotal += e.getValue()[1];
			total.append(detail(e.getKey() / 10, e.getValue()[0]));
			vat.append(detail(e.getKey() / 10, v));
			internal.append(detail(e.getKey() / 10, e.getValue()[1]));
		}
		return "<FiscalTransactionTotals><total>" + receiptTotal + "</total><vatTotal>" + vatTotal + "</vatTotal><internalTaxTotal>"
				+ internalTotal + "</internalTaxTotal><totalByVatDetails>" + total + "</totalByVatDetails><vatDetails>" + vat
				+ "</vatDetails><internalTaxDetail>" + internal + "</internalTaxDetail></FiscalTransactionTotals>";
	}

	private static String detail(int rate, long value)
	{
		return "<Detail><vatRate>" + rate + "</vatRate><value>" + value + "</value></Detail>";
	}

	private void report(String title) throws JposException
	{
		StringBuilder sb = new StringBuilder(title + "   " + new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date()) + "\n");
		for (String k : new TreeSet<String>(memory.stringPropertyNames()))
			sb.append(pad(k, count(k))).append('\n');
		sb.append("----------------------------------------\n");
		append("-rec", sb.toString());
	}

	private void line(String text) throws JposException
	{
		if (temporal)
		{
			temporalLines.append(text).append('\n');
			return;
		}
		duplicate.append(text).append('\n');
		append("-rec", text + "\n");
	}

	private static String pad(String label, long amount)
	{
		StringBuilder sb = new StringBuilder(label);
		String a = "" + amount;
		while (sb.length() + a.length() < 40)
			sb.append(' ');
		return sb.append(' ').append(a).toString();
	}

	private long count(String key)
	{
		return Long.parseLong(memory.getProperty(key, "0"));
	}

	private void add(String key, long value)
	{
		memory.setProperty(key, "" + (count(key) + value));
	}

	private void requireState(int wanted) throws JposException
	{
		requireEnabled();
		if (printerState != wanted)
			throw wrongState();
	}

	private JposException wrongState()
	{
		return new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE, "Printer state " + printerState);
	}

	private File totalsFile()
	{
		return new File(dir(), logicalName + ".totals");
	}

	private void save() throws JposException
	{
		File f = totalsFile();
		try
		{
			f.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(f);
			try
			{
				memory.store(out, "fiscal memory of " + logicalName);
			}
			finally
			{
				out.close();
			}
		}
		catch (IOException e)
		{
			throw new JposException(JPOS_E_FAILURE, "Cannot write " + f, e);
		}
	}
}
