package com.norsarel.asr._switch;

import com.norsarel.asr.IOptions;
import com.norsarel.asr.InputResult;
import com.norsarel.asr.Item;
import com.norsarel.asr.RunTime;
import com.norsarel.asr.Tender;
import com.norsarel.switchclient.payments.Payment;
import com.norsarel.switchclient.payments.PaymentCheque;
import com.norsarel.switchclient.payments.PaymentException;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Switch tender input (data entry ClassInput, ID ReadTender.../CreateTender...): builds the switch
 * payment of the tender, a cheque or the Payment class named as first option of the ClassName,
 * from the entries keyed before it (card number NRTARJ, expiry FECVEN, cheque number CODSER, cheque
 * date FECHA). It also holds the cheque limits of the switch tenders (set from the Switch
 * configuration by SwitchAuthorization) and the cheque counts they are checked against.
 */
public class SwitchCheckTenderInput extends SwitchTenderInput implements IOptions {

	/** Payment class of the tender. */
	private String paymentClassName = PaymentCheque.class.getName();

	public SwitchCheckTenderInput(String ID, Integer inputOrder) {
		super(ID, inputOrder);
	}

	/**
	 * Option "1" replaces the Payment class name. With no map or no option "1", the tender stays a
	 * PaymentCheque.
	 */
	public void create(Map map) {
		if (map != null && map.get("1") != null)
			paymentClassName = map.get("1").toString();
	}

	@Override
	protected boolean readTender(RunTime runtime, Item tenderItem, List<InputResult> results) {
		return createTender(runtime, tenderItem, results);
	}

	@Override
	protected boolean createTender(RunTime runtime, Item tenderItem, List<InputResult> actionResultList) {
		try {
			// When createInstance gives null, the tender field is left unchanged and false is
			// returned.
			Payment payment = (Payment) createInstance(paymentClassName);
			if (payment == null)
				return false;
			// Absent or empty entries are skipped, so the payment keeps its own value for that
			// name.
			setValue(payment, "NroTarjeta", entry(tenderItem, actionResultList, "NRTARJ"));
			setValue(payment, "FechaVencimiento", entry(tenderItem, actionResultList, "FECVEN"));
			setValue(payment, "NumeroCheque", entry(tenderItem, actionResultList, "CODSER"));
			setValue(payment, "FechaCheque", entry(tenderItem, actionResultList, "FECHA"));
			// tender is assigned only after the values and the context are set, so it never holds
			// a half-built payment.
			setContext(payment, runtime);
			tender = payment;
			return true;
		} catch (PaymentException e) {
			// The payment's message is shown on the panel, and the tender field keeps its previous
			// value.
			runtime.panel.clearLink(e.getMessage(), 1);
			return false;
		}
	}

	/**
	 * Null and empty values are never passed to the payment.
	 */
	private static void setValue(Payment payment, String name, String value) {
		if (value != null && value.length() > 0)
			payment.setValue(name, value);
	}

	/** The entry keyed in this data entry, else the one the tender already holds. */
	private static String entry(Item item, List<InputResult> results, String id) {
		// The first result with the id wins. An entry keyed in this data entry takes precedence
		// over the one the item already holds.
		for (InputResult r : results)
			if (id.equals(r.getID()))
				return r.getResult();
		return item.existsDataEntry(id) ? item.getDataEntry(id) : null;
	}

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
		// The _FORMAT of the entry is tried first. When it gives no date, ddMMyy is tried.
		Date date = null;
		if (item.existsDataEntry("FECHA")) {
			if (item.existsDataEntry("_FORMAT"))
				date = item.getDataEntryAsDate("FECHA");
			if (date == null)
				date = item.getDataEntryAsDate("ddMMyy", "FECHA");
		}
		// A missing or unreadable date counts as a same-day cheque.
		if (date == null)
			return true;
		// Any date up to the end of today is accepted. A cheque dated today at midnight is al dia;
		// one dated tomorrow is not.
		Calendar endOfToday = Calendar.getInstance();
		endOfToday.set(Calendar.HOUR_OF_DAY, 23);
		endOfToday.set(Calendar.MINUTE, 59);
		endOfToday.set(Calendar.SECOND, 59);
		return !date.after(endOfToday.getTime());
	}

	/** Cheques already tendered in the transaction that are (alDia) or are not same-day cheques. */
	public static int getNumberOfChecks(RunTime runtime, boolean alDia) {
		int count = 0;
		// Voided tender items and items whose authorization is not a PaymentCheque are never
		// counted.
		for (Tender tender : runtime.transaction.getTenders()) {
			Item item = tender.getTenderAsItem();
			if (item != null && !item.isVoid() && item.getAutorizationObject() instanceof PaymentCheque
					&& isChequeAlDia(item) == alDia)
				count++;
		}
		return count;
	}
}
