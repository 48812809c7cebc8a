package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Supervisor functions: the register, activity and salesperson reports and the choice of the
 * terminals a checker report is asked for.
 */
class GdSuper extends Action
{
	/** The checker is asked for before the checker reports. */
	public static boolean configAskChecker = false;

	/** Additional flags of the register records, by key. */
	public static Map<String, Integer> configSRegFlags = new HashMap<String, Integer>();

	/** The supervisor authorization records carry the employee number of the supervisor. */
	public static boolean configWriteEmployeeSupNumber = false;

	/** Supervisor authorizations are written with the authorized item (not at once). */
	public static boolean configWriteToDcAdditionalInfo = false;

	/** The supervisor of a resumed transaction is written too. */
	public static boolean configWriteToDcResumedInfo = false;

	/**
	 * Asks the terminals for the report of checker key with action code code: each terminal
	 * number entered is requested from the server, an empty entry ends, 0 asks all terminals.
	 * Returns the number of terminals or -1 when the operator abandoned.
	 */
	static int sel_regnbr(int key, int code, boolean printHeader)
	{
		int count = 0;

		if (printHeader)
			prtLine.init(Mnemo.getText(3)).book(3);

		for (;;)
		{
			DataEntryKeyInput ki = new DataEntryKeyInput("INPUT", new Integer(0), Mnemo.getText(3),
					Mnemo.getText(3), "", 0, 3, false);

			// An abandoned entry returns -1 only if no terminal was requested yet; otherwise the
			// count so far.
			if (!ki.execute(new ArrayList(), Item.create()))
				return count > 0 ? count : -1;

			String nbr = ki.getResult() == null ? "" : ki.getResult().trim();

			// An empty entry ends the selection, possibly with 0 terminals.
			if (nbr.length() == 0)
				return count;

			int reg;

			try
			{
				reg = Integer.parseInt(nbr);
			}
			catch (NumberFormatException e)
			{
				// A non-numeric entry is neither requested nor counted; the operator is asked
				// again.
				gui.clearLink(Mnemo.getInfo(ErrorCode.invalidData().getCode()), 1);
				continue;
			}

			netio.regckr(reg, key, code);
			count++;

			if (printHeader)
				prtLine.init(Mnemo.getText(3)).upto(17, editNum(reg, 3)).book(3);

			// Terminal 0 asks all terminals, so nothing more is asked after it.
			if (reg == 0)
				return count;
		}
	}

	/** Prints the records of the table whose action code matches the report. */
	private static void report(TableSls table, int type)
	{
		if (table == null)
			return;

		// Records of the file are numbered from 1.
		for (int rec = 0; rec < table.key.length; rec++)
		{
			/* the totals of the file, the pending amounts of a transaction are written by then */
			if (table.io.readSls(rec + 1, 0) <= 0)
				continue;

			Total sls = table.io.block[0];
			// Item class from the key, e.g. key 905 gives 9.
			int ic = table.key[rec] / 100;

			if (sls.items == 0 && sls.total == 0)
				continue;

			// Type 3 leaves out class 9, type 4 shows only class 9; other types show all classes.
			if (type == 3 && ic == 9 || type == 4 && ic != 9)
				continue;

			prtLine.init(table.text[rec]).upto(27, editInt(sls.items)).upto(40, editMoney(0, sls.total)).book(3);
		}
	}

	/**
	 * Reports by spec: 19 and 21 checker report, 20-28 the end of day reports of GdSigns (the
	 * last digit selects the handler), financial (3), activity (4), salesperson (5).
	 */
	private ErrorCode report(int spec, int type)
	{
		// spec is only logged; which records print depends on type alone.
		Log.group(getClass()).info("Report " + spec + " type " + type);

		// The salesperson report reads the salesperson table; all other types read the register
		// table.
		if (type == 5)
			report(Table.slm, 5);
		else
			report(Table.reg, type);

		return ErrorCode.ok();
	}

	@Override
	ErrorCode action0(int spec)
	{
		return report(spec, 3);
	}

	@Override
	ErrorCode action1(int spec)
	{
		// Type 1 prints every non-empty record, with no class filter.
		return report(spec, 1);
	}

	@Override
	ErrorCode action2(int spec)
	{
		return report(spec, 3);
	}

	@Override
	ErrorCode action3(int spec)
	{
		return report(spec, 3);
	}

	@Override
	ErrorCode action4(int spec)
	{
		return report(spec, 4);
	}

	@Override
	ErrorCode action5(int spec)
	{
		return report(spec, 5);
	}

	@Override
	ErrorCode action6(int spec)
	{
		return report(spec, 3);
	}

	@Override
	ErrorCode action7(int spec)
	{
		return report(spec, 4);
	}

	@Override
	ErrorCode action8(int spec)
	{
		return report(spec, 3);
	}
}
