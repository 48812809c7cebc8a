/*
 * Declares the layaway operations a point of sale can call: queries for layaway types, payments
 * and layaways, and write operations that each return a LayawayResponse. Most write operations
 * start with the same arguments: layaway id, date, store, pos, sequence and cashier, which
 * identify the transaction doing the work. Those that move money also take an amount and a list of
 * tenders. The interface extends IPOSConfigure, so an implementation also takes that type's
 * configuration.
 */
package com.norsarel.asr.layaway.client;

import com.norsarel.asr.IPOSConfigure;
import com.norsarel.asr.layaway.json.CancelReason;
import com.norsarel.asr.layaway.json.Item;
import com.norsarel.asr.layaway.json.Layaway;
import com.norsarel.asr.layaway.json.LayawayRequest;
import com.norsarel.asr.layaway.json.LayawayResponse;
import com.norsarel.asr.layaway.json.LayawayType;
import com.norsarel.asr.layaway.json.Location;
import com.norsarel.asr.layaway.json.Plan;
import com.norsarel.asr.layaway.json.StatusEnum;
import com.norsarel.asr.layaway.json.Tender;
import com.norsarel.asr.layaway.json.Transaction;
import com.norsarel.asr.layaway.json.TypeEnum;

import java.util.Date;
import java.util.List;

/**
 * The Layaway operations.
 *
 */
public interface ILayaway extends IPOSConfigure {
	/**
	 * Takes a list of layaway types to look up for one store and returns the matching type
	 * definitions.
	 */
	public List<LayawayType> queryLayawayType(List<TypeEnum> layaways, String store);

	public List<Transaction> queryPayments(Long layawayId);

	public Transaction queryLastPayment(Long layawayId);

	public Layaway queryLayaway(Long layawayId);

	/**
	 * Looks up a customer's layaways by document type and number. The status list narrows the
	 * search, and the Simulator accepts null here and then sends no status at all.
	 */
	public List<Layaway> queryCustomerLayaway(Integer docType,
			String doc, List<StatusEnum> statusEnum);

	public LayawayResponse payment(Long layawayId, Date date, String store,
			String pos, String sequence, String cashier, Long amount,
			List<Tender> tenders);

	/**
	 * Like payment, but also takes the Transaction being voided, so the implementation knows which
	 * earlier payment to cancel.
	 */
	public LayawayResponse voidPayment(Long layawayId, Date date, String store,
			String pos, String sequence, String cashier, Long amount,
			List<Tender> tenders, Transaction transaction);

    public LayawayResponse confirmLayawaySale(Long layawayId, Date date, String store,
                                              String pos, String sequence, String cashier, Long amount,
                                              List<Tender> tenders);

    /**
     * The cancel fee item is a primitive long, so unlike the boxed Long arguments it can never be
     * null.
     */
    public LayawayResponse voidLayaway(
		Long layawayId, Date date, String store, String pos, String sequence,
        String cashier, Long amount, List<Tender> tenders, CancelReason cancelReason,
        long cancelFeeItem);

	public LayawayResponse restoreVoidLayaway(Long layawayId, Date date,
			String store, String pos, String sequence, String cashier);

	public LayawayResponse delivery(Long layawayId, Date date, String store,
			String pos, String sequence, String cashier);

	public LayawayResponse reimbursement(Long layawayId, Date date,
			String store, String pos, String sequence, String cashier,
			Long amount, List<Tender> tenders);

	/**
	 * Creates a layaway in one call. The request carries the header data, and items, installment
	 * plan, tenders and locations come as separate lists.
	 */
	public LayawayResponse createLayaway(LayawayRequest request,
			List<Tender> tenders, List<Item> items, List<Plan> plan,
			List<Location> locations);

	/**
	 * Changes only the locations of an existing layaway, with no transaction data attached.
	 */
	public LayawayResponse updateLocations(Long layawayId,
			List<Location> locations);

	/**
	 * Returns a version label for the implementation; the Simulator always returns "unknown".
	 */
	public String getVersion();
}
