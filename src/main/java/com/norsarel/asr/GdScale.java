package com.norsarel.asr;

import com.norsarel.jutils.Log;

/**
 * Weighing actions: weight of an item from the scale, weight and unit price edits and the
 * weight line of the receipt.
 */
class GdScale extends Action
{
	/** The package type of weighed items always comes from the PLU hash file. */
	public static boolean configAlwaysUseHashPluPackageType = false;

	/** Data entry asking the weight by hand when no scale answers, 0 for none. */
	public static int configWeightDataEntryId = 0;

	/** Last weight received from the scale, in thousandths of the unit. */
	private static int scaleWeight = 0;

	/** The weight dialog is up waiting for the answer of the scale. */
	private static boolean waiting = false;

	/** Weight unit shown after unit prices. */
	static String getUnit()
	{
		return System.getProperty("asr.ScaleUnit", "kg");
	}

	/** Weight with three decimals, e.g. 1250 gives 1.250. */
	static String editWeight(int dec)
	{
		return editDec(dec, 3);
	}

	static String editPrice(long price)
	{
		return editMoney(0, price);
	}

	/** Unit price per weight unit, e.g. "12.50/kg". */
	static String unitPrice(long price)
	{
		return editMoney(0, price) + "/" + getUnit();
	}

	/**
	 * Handles a SCA command of the scale: "SCA" + command + weight, or "SCA4" + command + weight
	 * for a read that was started asynchronously. Returns true when a weight arrived while the
	 * weight dialog waits for it, so the dialog can be closed.
	 */
	static boolean weight(String cmd)
	{
		// Strips "SCA", e.g. "SCA1 1250" leaves "1 1250"; in "SCA41 1250" the asynchronous '4' is
		// removed as well. A lone '4' is kept as the command.
		String data = cmd.length() > 3 ? cmd.substring(3) : "";

		if (data.length() > 1 && data.charAt(0) == '4')
			data = data.substring(1);

		// The first character is the command; the rest is the weight, "1 1250" giving 1250.
		data = data.length() > 0 ? data.substring(1).trim() : "";

		try
		{
			// A missing weight gives 0, the same as a scale without weight.
			scaleWeight = data.length() > 0 ? Integer.parseInt(data) : 0;
		}
		catch (NumberFormatException e)
		{
			Log.group(GdScale.class).error("Scale data " + cmd);
			scaleWeight = 0;
		}

		// Every answer ends the pending request, even a bad one.
		DevIo.scale.state = 0;
		// Weights arriving with no dialog up are stored but do not close anything.
		return scaleWeight > 0 && waiting;
	}

	/**
	 * Weighs the item: the scale is asked for the weight while the weight dialog is up. The
	 * weight goes to ptr.dec. Keeps a weight already known from the label.
	 */
	static ErrorCode weight(Itemdata ptr)
	{
		// Only a weight taken together with a price label is kept; otherwise the scale is asked
		// again.
		if (ptr.dec > 0 && ptr.prlbl > 0)
			return ErrorCode.ok();

		ErrorCode sts = read_weight(ptr.price, ptr.text);

		if (sts.isFailed())
			return sts;

		ptr.dec = scaleWeight;
		// The weighed line is extended like one with a price label: amount = dec * price / 1000.
		ptr.ext = 1;
		publishEvent(null, ActionEvent.ENTERED_ITEM_WEIGHT, ptr);
		return ErrorCode.ok();
	}

	/**
	 * Gets a weight. live asks the scale and waits for its answer (clear cancels); otherwise
	 * scan_info holds the weight digits.
	 */
	static ErrorCode get_weight(String scan_info, boolean live)
	{
		if (live)
			return read_weight(itm.price, scan_info);

		// scan_info is handled like a scale answer with command '1', so "1250" reaches weight() as
		// "SCA11250" and gives 1250; null or non-numeric input fails.
		weight("SCA1" + (scan_info == null ? "" : scan_info.trim()));
		return scaleWeight > 0 ? ErrorCode.ok() : ErrorCode.invalidData();
	}

	/**
	 * Asks the scale for the weight, showing price and text on its display, and waits in the
	 * weight dialog until the answer (a SCA command) closes it.
	 */
	private static ErrorCode read_weight(int price, String text)
	{
		// Reset so that a weight left from an earlier read is never taken for this item.
		scaleWeight = 0;

		if (DevIo.scale.version < 1)
			return ErrorCode.unavailable();

		WghIo.setItemData(price, text);

		if (!WghIo.control(1))
			return ErrorCode.unavailable();

		DevIo.scale.state = 1;

		// The answer may already have come during control(1); then the dialog is not shown.
		if (scaleWeight == 0)
		{
			// waiting is true only while the dialog is up, so only answers in that window close
			// it.
			waiting = true;
			gui.clearLink(Mnemo.getInfo(57), 1, false, GuiModalId.WEIGHT_REQUIRED);
			waiting = false;
		}

		DevIo.scale.state = 0;
		// The scale is released whether or not a weight came.
		WghIo.control(2);

		// No message, since clearing the dialog is how the operator cancels.
		return scaleWeight > 0 ? ErrorCode.ok() : ErrorCode.createNoMessage();
	}

	/** Prints the weight line of the item in entry. */
	static void book(int station)
	{
		prtLine.init(DevIo.scale.version > 0 ? "*/*" : "").upto(15, editWeight(itm.dec))
			.onto(16, Mnemo.getText(60).charAt(0)).onto(20, unitPrice(itm.prpos)).book(station);
	}

	/** Prints the scale version on the journal. */
	static void version()
	{
		if (DevIo.scale.version > 0)
			prtLine.init(DevIo.scale.name == null ? "SCALE" : DevIo.scale.name.toString())
				.upto(20, editNum(DevIo.scale.version, 2)).book(2);
	}
}
