package com.norsarel.asr;

import com.norsarel.jutils.Log;

/**
 * Money transactions outside a sale: received on account (spec 5) and paid out (spec 6) of an
 * amount of cash, booked on their register records and the cash tender.
 */
class GdMoney extends Action
{
	/**
	 * Received on account / paid out: the amount in the input is taken into or out of the
	 * drawer in its own transaction.
	 */
	@Override
	ErrorCode action1(int spec)
	{
		// Money transactions run only between sales, in their own transaction.
		if (tra.isActive())
			return ErrorCode.inputError();

		if (input.getNum() < 1)
			return ErrorCode.tooFewDigits();

		long amount = input.scanLong(input.getNum());

		if (amount == 0)
			return ErrorCode.invalidData();

		// Any spec other than paid out is booked as received on account.
		int sc = spec == Registry.S_REG_C_PAIDOUT ? Registry.S_REG_C_PAIDOUT : Registry.S_REG_C_ROA;
		// Paid out is booked negative: an input of 1500 gives -1500 on the register, the tender
		// and the receipt.
		long total = sc == Registry.S_REG_C_PAIDOUT ? -amount : amount;

		GdRegis.set_ac_ctl(sc, true);
		ctl.current_tran = ctl.tran;
		prtTitle(event.getDec());

		itm = Item.create();
		itm.tnd = 1;
		itm.cnt = 1;
		itm.amt = total;
		// The tender amount is total passed through tender 1's hc2fc; tender 1 is the one booked.
		itm.pos = tnd[1].hc2fc(total);
		itm.stat = sc;

		accumReg(8, sc, 1, total);
		GdRegis.accumTnd(itm, 1, 1, itm.pos);
		Itmdc.IDC_write(IdcType.RECEIVED_ON_ACCOUNT_PAIDOUT_DONATION, sc, 0, "", 1, total);
		GdTndrs.tnd_wridc(IdcType.TENDER, 0, 0, 1, total);

		prtLine.init(Mnemo.getMenu(event.getDec())).upto(40, editMoney(0, total)).book(3);

		tra.amt = total;
		tra.cnt = 1;

		if (GdRegis.hasCashDrawer)
			DevIo.drwPulse(0);

		GdRegis.prt_trailer(2);
		Log.group(getClass()).info("Money transaction " + sc + " amount " + total);
		// The result of closing the transaction is the result of the action.
		return GdTrans.tra_clear();
	}
}
