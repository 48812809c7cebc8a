/*
 * Static helpers that turn layaway requests, transactions, tenders, plans and items into readable
 * log text. Each helper builds a fresh StringBuffer and returns it as a String, so no state is
 * shared between calls. Money goes through toAmount and dates through toString(Date), which keeps
 * every dump in the same format. Header dumps put one key=value pair per line, while list dumps
 * write one line per element.
 */
package com.norsarel.asr.layaway.client;

import com.norsarel.asr.FmtIo;
import com.norsarel.asr.layaway.json.Item;
import com.norsarel.asr.layaway.json.LayawayRequest;
import com.norsarel.asr.layaway.json.Plan;
import com.norsarel.asr.layaway.json.Tender;
import com.norsarel.asr.layaway.json.Transaction;
import com.norsarel.jutils.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * To log request/response from Layaway.
 *
 */
public class LayawayLogger {
	/**
	 * Line ending for the request and transaction dumps; the tender, plan and item dumps end their
	 * lines with a bare "\n" instead.
	 */
	private static final transient String EOL = "\r\n";

	/**
	 * Formats the amount through FmtIo.editDec with two decimal places, trims any padding from the
	 * result and prefixes "$ ". Callers pass the amount as a long in the units editDec expects.
	 */
	public static String toAmount(long amount) {
		return "$ " + FmtIo.editDec(amount, 2).trim();
	}

	/**
	 * Null-safe trim, so a missing item code or description logs as "null" instead of throwing.
	 */
	public static String trim(String s) {
		if (s == null) {
			return null;
		}
		return s.trim();
	}

	/**
	 * Writes each request field on its own line; null fields print as "null" through string
	 * concatenation.
	 */
	public static String toString(LayawayRequest request) {
		StringBuffer b = new StringBuffer();
		b.append("LayawayId=" + request.getLayawayId() + EOL);
		b.append("LayawayTypeId=" + request.getLayawayTypeId() + EOL);
		b.append("CustomerIdentificationType="
				+ request.getCustomerIdentificationType() + EOL);
		b.append("CustomerIdentificationNumber="
				+ request.getCustomerIdentificationNumber() + EOL);
		b.append("SalesmanId=" + request.getSalesmanId() + EOL);
		b.append("SalesmanName=" + request.getSalesmanName() + EOL);
		b.append("Date=" + toString(request.getDate()) + EOL);
		b.append("Store=" + request.getStore() + EOL);
		b.append("Pos=" + request.getPos() + EOL);
		// The sequence is concatenated onto "" first, so a null sequence becomes the text "null"
		// before padding. It then goes to Util.padLeft with width 4 and fill character '0'.
		b.append("Sequence="
				+ Util.padLeft("" + request.getSequence(), 4, '0') + EOL);
		b.append("Cashier=" + request.getCashier() + EOL);
		b.append("TotalAmount=" + toAmount(request.getTotalAmount()) + EOL);
		b.append("MinAdvanceAmount="
				+ toAmount(request.getMinAdvanceAmount()) + EOL);
		b.append("CancelFeeAmount="
				+ toAmount(request.getCancelFeeAmount()) + EOL);
		b.append("SellerCommissionAmount="
				+ toAmount(request.getSellerCommissionAmount()) + EOL);
		// Payments is printed raw with no amount formatting, unlike the money fields above it.
		b.append("Payments=" + request.getPayments() + EOL);
		b.append("EstimateDeliveryDate=" + toString(request.getEstimateDeliveryDate()) + EOL);
		return b.toString();
	}

	/**
	 * Writes one "prefix.tenderId=amount" line per tender, so the caller's prefix groups the
	 * lines. An empty list yields an empty string.
	 */
	public static String toStringTenders(String prefix, List<Tender> tenders) {
		StringBuffer b = new StringBuffer();
		for (Tender tender : tenders) {
			b.append(prefix + "." + tender.getTenderID() + "="
					+ toAmount(tender.getAmount()) + "\n");
		}
		return b.toString();
	}

	/**
	 * Writes one line per installment, with its due date followed by its formatted amount.
	 */
	public static String toStringPlan(List<Plan> plan) {
		StringBuffer b = new StringBuffer();
		for (Plan p : plan) {
			b.append("Plan." + toString(p.getDueDate()) + " " + toAmount(p.getAmount()) + "\n");
		}
		return b.toString();
	}

	public static String toString(Date date) {
		if (date == null) {
			return null;
		}
		// A new SimpleDateFormat is created on each call because the class is not thread-safe, so
		// sharing one across concurrent loggers could garble output. The year has only two digits.
		return new SimpleDateFormat("dd/MM/yy HH:mm:ss").format(date);
	}

	/**
	 * Writes one line per item: trimmed code, quoted trimmed description, and quantity times unit
	 * price. The line ends with net price (NP), override price (OP) and discount (D), all
	 * formatted as amounts.
	 */
	public static String toStringItems(List<Item> items) {
		StringBuffer b = new StringBuffer();
		for (Item item : items) {
			b.append("Item." + trim(item.getItemCode())
					+ " '" + trim(item.getItemDescription()) + "'" + " "
					+ item.getQuantity() + " x "
					+ toAmount(item.getUnitPrice()) + " NP="
					+ toAmount(item.getTotalNetPrice()) + " OP="
					+ toAmount(item.getTotalNetPriceOverride()) + " D="
					+ toAmount(item.getTotalDiscount()) + "\n");
		}
		return b.toString();
	}

	public static String toString(Transaction trx) {
		StringBuffer b = new StringBuffer();
		b.append("Trx.LayawayId=" + trx.getLayawayId() + EOL);
		b.append("Trx.PaymentEntry=" + trx.getPaymentEntry() + EOL);
		// The transaction amount is appended raw, not through toAmount, so it logs as a bare
		// number.
		b.append("Trx.Amount=" + trx.getAmount() + EOL);
		b.append("Trx.Pos=" + trx.getPos() + EOL);
		b.append("Trx.Sequence=" + trx.getSequence() + EOL);
		b.append("Trx.Store=" + trx.getStore() + EOL);
		b.append("Trx.Cashier=" + trx.getCashier() + EOL);
		b.append("Trx.Date=" + toString(trx.getDate()) + EOL);
		return b.toString();
	}
}
