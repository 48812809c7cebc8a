package com.norsarel.asr;

import java.util.ArrayList;
import java.util.List;

/**
 * Tender media of the parameter table (tnd[]): texts, decimals, exchange rate, smallest coin,
 * denominations and sub-tenders. Foreign currency when unit &gt; 0: unit home units are worth
 * value foreign units.
 */
public class TndMedia
{
	char type = ' ';
	public String text = "";
	public String xtext = "";
	public String symbol = "";
	/** Decimals of the amounts of this tender. */
	public int dec;
	/** Exchange rate (home units per value foreign units); 0 = home currency. */
	int unit;
	float value = 1f;
	/** Smallest coin (rounding unit); 0 or 1 = none. */
	int coin;
	int flag;
	int flg2;
	/** Alert limit of the cash in drawer. */
	long alert;
	/** Denominations. */
	CshDenom[] dnom;

	private final List<SubTender> subTenders = new ArrayList<SubTender>();

	TndMedia()
	{
		// One denomination slot per entry of Struc.dnom_tbl, and none when that table is not
		// loaded.
		dnom = new CshDenom[Struc.dnom_tbl == null ? 0 : Struc.dnom_tbl.length];
		for (int i = 0; i < dnom.length; i++)
		{
			dnom[i] = new CshDenom();
			dnom[i].text = "";
		}
	}

	public void addSubtender(SubTender sub)
	{
		// A sub-tender with a known code replaces the old one in place, so the order of first
		// addition is kept.
		for (int i = 0; i < subTenders.size(); i++)
			if (subTenders.get(i).code == sub.code)
			{
				subTenders.set(i, sub);
				return;
			}
		subTenders.add(sub);
	}

	/** Description of the sub-tender, or the tender text when there is none. */
	public String getTenderName(int subCode)
	{
		for (SubTender sub : subTenders)
			if (sub.code == subCode && sub.text != null && sub.text.length() > 0)
				return sub.text;
		return text;
	}

	private long scale(long amount, int from, int to)
	{
		for (; from < to; from++)
			amount *= 10;
		for (; from > to; from--)
			amount = FmtIo.roundBy(amount, 10);
		return amount;
	}

	private int homeDec()
	{
		// Home decimals come from tnd[0], or this tender's own decimals when the table is not
		// loaded.
		return Struc.tnd == null || Struc.tnd[0] == null ? dec : Struc.tnd[0].dec;
	}

	/** Home currency amount to this currency. */
	public long hc2fc(long amount)
	{
		if (unit <= 0 || value == 0f)
			return amount;
		double fc = (double) amount * value / unit;
		// Three extra digits keep the fraction until the final rounding. For example, unit 350,
		// value 1 and 35000 at 2 decimals gives 100, i.e. 1.00.
		return scale(Math.round(fc * 1000), homeDec() + 3, dec);
	}

	/** Amount in this currency to home currency. */
	public long fc2hc(long amount)
	{
		if (unit <= 0 || value == 0f)
			return amount;
		double hc = (double) amount * unit / value;
		return scale(Math.round(hc * 1000), dec + 3, homeDec());
	}

	/** Rounds to the smallest coin, half up. */
	public long round(long amount)
	{
		if (coin <= 1)
			return amount;
		return FmtIo.roundBy(amount, coin) * coin;
	}

	/** Exchange rate as text, e.g. "350.00" (with the symbol in front when full). */
	public String editXrate(boolean full)
	{
		// Home units per one foreign unit, in hundredths: unit 350 and value 1 give 35000, shown
		// as "350.00".
		String rate = value == 0f ? "0" : FmtIo.editDec(Math.round(unit * 100.0 / value), 2);
		return full ? symbol + " " + rate : rate;
	}
}
