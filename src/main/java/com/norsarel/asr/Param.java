/*
 * Reads a colon-separated parameter file line by line and writes the values of each known tag
 * straight into the Struc tables or tender fields. Denominations, EAN rules and EOD/EOC entries
 * are gathered in lists during the pass. They are installed only after the whole file has been
 * read, and each replaces its table only when at least one entry was found. A bad line is logged
 * and skipped without stopping the load. At the end RunTime.dpos takes the decimals of tender 0.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Loads the terminal parameters into Struc (compatibility 2: inq/M_REGPAR.DAT). One parameter a
 * line, fields separated by ':', '#' starts a comment:
 * <pre>
 * OPT:n:value                      options[n]
 * VRS:n:value                      version[n]
 * TND:n:type:dec:unit:value:coin:alert:symbol:text[:xtext]   tender n
 * DNM:n:value:text                 denomination n (dnom_tbl, cash tender 1)
 * VAT:n:rate:text                  tax n (rate in tenths of percent)
 * RBT:n:rate:rate_item:rate_ival:text   rebate group n
 * HDR:n:text / MSG:n:text / TRL:text    receipt header, messages, trailer
 * KEY:n:text / EAN:n:rule / WGT:ean_weights[:lbl_weights]
 * CSH:n:amount / DIR:n:dpt:text / PLU:n:number:text / SEL:m:n:text:caption
 * TND_KEY:n:tender / TARE:n:weight / RCD:n:reason / AGE:n:checker_age:customer_age
 * EOD:n:ac:type:sel / EOC:n:ac:type:sel
 * </pre>
 * A missing file leaves the defaults.
 */
class Param
{
	static void init()
	{
		load(new File("inq", "M_REGPAR.DAT"));
	}

	static boolean load(File file)
	{
		// Returns false and leaves every Struc default as it was.
		if (!file.exists())
		{
			Log.group(Param.class).warn("Parameter file not found: " + file.getPath());
			return false;
		}
		java.util.List<String> dnom = new java.util.ArrayList<String>();
		java.util.List<long[]> dnomValue = new java.util.ArrayList<long[]>();
		java.util.List<String> ean = new java.util.ArrayList<String>();
		java.util.List<EodTypes> eod = new java.util.ArrayList<EodTypes>();
		java.util.List<EodTypes> eoc = new java.util.ArrayList<EodTypes>();
		int lineNo = 0;
		// An IOException returns false. Whatever apply already wrote into Struc stays set, but the
		// gathered lists are dropped.
		try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.ISO_8859_1)))
		{
			String line;
			while ((line = br.readLine()) != null)
			{
				// lineNo counts every line, blank and comment lines too, so the line numbers in
				// the log and the final count match the file.
				lineNo++;
				if (line.trim().length() == 0 || line.trim().startsWith("#"))
					continue;
				// The -1 limit keeps trailing empty fields, so "MSG:3:" gives an empty text rather
				// than an array too short for f[2].
				String[] f = line.split(":", -1);
				try
				{
					apply(f, dnom, dnomValue, ean, eod, eoc);
				}
				catch (RuntimeException e)
				{
					// Fields assigned before the exception stay set. For example, a TND line that
					// lacks field 9 keeps its new type, dec, unit, value, coin, alert and symbol.
					Log.group(Param.class).error(file.getPath() + " line " + lineNo + ": " + e);
				}
			}
		}
		catch (IOException e)
		{
			Log.group(Param.class).error(file.getPath() + ": " + e);
			return false;
		}
		if (!dnom.isEmpty())
		{
			Struc.dnom_tbl = dnom.toArray(new String[0]);
			// Each tender gets its own array with the same texts and values. Numbers that were
			// never listed become entries with text "" and value 0, so a file with only DNM:2
			// gives empty entries 0 and 1.
			for (TndMedia t : Struc.tnd)
			{
				t.dnom = new CshDenom[dnom.size()];
				for (int i = 0; i < dnom.size(); i++)
				{
					t.dnom[i] = new CshDenom();
					t.dnom[i].text = dnom.get(i);
					t.dnom[i].value = dnomValue.get(i)[0];
				}
			}
		}
		if (!ean.isEmpty())
			Struc.ean_16spec = ean.toArray(new String[0]);
		if (!eod.isEmpty())
			Struc.eod = eod.toArray(new EodTypes[0]);
		if (!eoc.isEmpty())
			Struc.eoc = eoc.toArray(new EodTypes[0]);
		// amount entries of the event table with dec 99 take the decimals of the home currency
		RunTime.dpos = Struc.tnd[0].dec;
		Log.group(Param.class).info("Parameters loaded: " + file.getPath() + " (" + lineNo + " lines)");
		return true;
	}

	private static int num(String s)
	{
		return Integer.parseInt(s.trim());
	}

	private static void apply(String[] f, java.util.List<String> dnom, java.util.List<long[]> dnomValue,
			java.util.List<String> ean, java.util.List<EodTypes> eod, java.util.List<EodTypes> eoc)
	{
		String tag = f[0].trim().toUpperCase();
		if (tag.equals("TRL"))
		{
			Struc.trl_line = FmtIo.rightFill(f[1], 40, ' ');
			return;
		}
		if (tag.equals("WGT"))
		{
			Struc.ean_weights = f[1].trim();
			if (f.length > 2)
				Struc.lbl_weights = f[2].trim();
			return;
		}
		// Every tag except TRL and WGT needs a numeric second field. A missing or non-numeric one
		// throws, so an unknown tag with such a field is logged as an error, not a warning. An n
		// outside a table's range also throws.
		int n = num(f[1]);
		// Option values go through Integer.decode, so "0x1F" and "31" both give 31.
		if (tag.equals("OPT"))
			Struc.options[n] = Integer.decode(f[2].trim());
		else if (tag.equals("VRS"))
			Struc.version[n] = num(f[2]);
		else if (tag.equals("TND"))
		{
			TndMedia t = Struc.tnd[n];
			t.type = f[2].length() > 0 ? f[2].charAt(0) : ' ';
			t.dec = num(f[3]);
			t.unit = num(f[4]);
			t.value = Float.parseFloat(f[5].trim());
			t.coin = num(f[6]);
			t.alert = Long.parseLong(f[7].trim());
			t.symbol = f[8];
			t.text = f[9];
			// When field 10 is absent, xtext falls back to the text of field 9.
			t.xtext = f.length > 10 ? f[10] : f[9];
		}
		else if (tag.equals("DNM"))
		{
			while (dnom.size() <= n)
			{
				dnom.add("");
				dnomValue.add(new long[1]);
			}
			dnomValue.get(n)[0] = Long.parseLong(f[2].trim());
			dnom.set(n, f[3]);
		}
		else if (tag.equals("VAT"))
		{
			Struc.vat[n].rate = num(f[2]);
			Struc.vat[n].text = f[3];
		}
		else if (tag.equals("RBT"))
		{
			Struc.rbt[n].rate = num(f[2]);
			Struc.rbt[n].rate_item = num(f[3]);
			Struc.rbt[n].rate_ival = num(f[4]);
			Struc.rbt[n].text = f[5];
		}
		else if (tag.equals("HDR"))
			Struc.head_txt[n] = f[2];
		else if (tag.equals("MSG"))
			Struc.mess_txt[n] = f[2];
		else if (tag.equals("KEY"))
			Struc.key_txt[n] = f[2];
		else if (tag.equals("EAN"))
		{
			while (ean.size() <= n)
				ean.add(null);
			ean.set(n, f[2]);
		}
		else if (tag.equals("CSH"))
			Struc.csh_tbl[n] = Long.parseLong(f[2].trim());
		else if (tag.equals("DIR"))
		{
			Struc.dir_tbl[n] = num(f[2]);
			Struc.dir_txt[n] = f[3];
		}
		else if (tag.equals("PLU"))
		{
			// A dir_tbl value of -1 marks slot n as a PLU key. A later DIR line for the same n
			// overwrites it, so the last line in the file decides.
			Struc.dir_tbl[n] = -1;
			Struc.plu_tbl[n] = f[2];
			Struc.plu_txt[n] = f[3];
		}
		else if (tag.equals("SEL"))
		{
			int k = num(f[2]);
			Struc.sel_tbl[n][k] = f[3];
			Struc.sel_txt[n][k] = f.length > 4 ? f[4] : "";
		}
		else if (tag.equals("TND_KEY"))
			Struc.tnd_tbl[n] = num(f[2]);
		else if (tag.equals("TARE"))
			Struc.tare_tbl[n] = num(f[2]);
		else if (tag.equals("RCD"))
			Struc.rcd_tbl[n] = num(f[2]);
		else if (tag.equals("AGE"))
		{
			Struc.ckr_age[n] = num(f[2]);
			Struc.cus_age[n] = num(f[3]);
		}
		else if (tag.equals("EOD"))
			eod.add(new EodTypes(num(f[2]), num(f[3]), f.length > 4 && f[4].length() > 0 ? f[4].charAt(0) : ' '));
		else if (tag.equals("EOC"))
			eoc.add(new EodTypes(num(f[2]), num(f[3]), f.length > 4 && f[4].length() > 0 ? f[4].charAt(0) : ' '));
		else
			Log.group(Param.class).warn("Unknown parameter " + tag);
	}
}
