package com.norsarel.asr;

/**
 * Notes on the displays while idle: advertising texts (mess_txt) on the customer display, the
 * cash alert watch and the operator notes (short instructions) on request.
 */
class Notes extends Basis
{
	/** Shows the next advertising text every few seconds. */
	static void advertize()
	{
		// Acts on every 32nd tick (0, 32, 64 ...).
		if ((mon.tick & 31) != 0)
			return;
		// At most one full round, skipping blank texts; when all are blank, adv_rec becomes -1 and
		// the next round starts at 0.
		for (int n = 0; n < mess_txt.length; n++)
		{
			mon.adv_rec = (mon.adv_rec + 1) % mess_txt.length;
			String text = mess_txt[mon.adv_rec];
			if (text != null && text.trim().length() > 0)
			{
				DevIo.cusDisplay(0, text);
				return;
			}
		}
		mon.adv_rec = -1;
	}

	/** Cash alert: sets mon.alert when the cash in drawer (lREG tender 1) exceeds its limit. */
	static void watch(int ind)
	{
		if (tnd[1].alert <= 0 || reg == null)
			return;
		int rec = reg.findTnd(1, 1);
		if (rec > 0 && lREG.read(rec, 0) > 0)
			mon.alert = lREG.block[0].total > tnd[1].alert ? 1 : 0;
	}

	/** Shows the short instruction of the current prompt; returns 0. */
	static int show_me()
	{
		Action.showShort("NOTE", input.getSel());
		return 0;
	}
}
