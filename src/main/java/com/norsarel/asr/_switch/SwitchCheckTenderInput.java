package com.norsarel.asr._switch;

import com.norsarel.asr.Item;
import com.norsarel.asr.RunTime;
import com.norsarel.asr.Tender;
import com.norsarel.switchclient.payments.PaymentCheque;

import java.util.Calendar;
import java.util.Date;

/**
 * Cheque limits of the switch tenders (set from the Switch configuration by SwitchAuthorization)
 * and the cheque counts they are checked against.
 */
public class SwitchCheckTenderInput {

	/** Days from today suggested for the first dated cheque. */
	public static int offsetPrimerCheque = 0;
	/** Days from today suggested as last date of a dated cheque. */
	public static int limiteSugeridoCheque = 0;
	/** Days from today a dated cheque may reach at most. */
	public static int limiteCheque = 0;
	/** Highest amount of one cheque; 0 or less = no limit. */
	public static long montoMaximo = 0;
	/** A supervisor may accept a cheque above montoMaximo. */
	public static boolean permiteSuperarMontoMaximo = false;
	/** Dated cheques allowed in one transaction. */
	public static int limiteCantidadCheque = 0;
	/** Same-day cheques allowed in one transaction. */
	public static int limiteCantidadChequeAlDia = 0;

	/**
	 * A cheque is "al dia" when its date (data entry FECHA, in the _FORMAT of the entry or ddMMyy) is
	 * missing or not after today.
	 */
	public static boolean isChequeAlDia(Item item) {
		Date date = null;
		if (item.existsDataEntry("FECHA")) {
			if (item.existsDataEntry("_FORMAT"))
				date = item.getDataEntryAsDate("FECHA");
			if (date == null)
				date = item.getDataEntryAsDate("ddMMyy", "FECHA");
		}
		if (date == null)
			return true;
		Calendar endOfToday = Calendar.getInstance();
		endOfToday.set(Calendar.HOUR_OF_DAY, 23);
		endOfToday.set(Calendar.MINUTE, 59);
		endOfToday.set(Calendar.SECOND, 59);
		return !date.after(endOfToday.getTime());
	}

	/** Cheques already tendered in the transaction that are (alDia) or are not same-day cheques. */
	public static int getNumberOfChecks(RunTime runtime, boolean alDia) {
		int count = 0;
		for (Tender tender : runtime.transaction.getTenders()) {
			Item item = tender.getTenderAsItem();
			if (item != null && !item.isVoid() && item.getAutorizationObject() instanceof PaymentCheque
					&& isChequeAlDia(item) == alDia)
				count++;
		}
		return count;
	}
}
