// Replacement for the maker's library com.norsarel.dp (digital promotions engine API).
package com.norsarel.dp;

import java.rmi.Remote;

/**
 * Digital promotions engine: the POS feeds it the transaction (items, tenders, totals, member)
 * and reads the rewards back. Served locally or through RMI (registry name "DP").
 */
public interface IDP extends Remote {

	boolean Init() throws Exception;

	void UnInit() throws Exception;

	void Reboot() throws Exception;

	boolean IsRestored() throws Exception;

	long Open(long terminalNumber, long terminalType) throws Exception;

	long Close() throws Exception;

	long StartTransaction(long transactionNumber, boolean training) throws Exception;

	long EndTransaction() throws Exception;

	long CancelTransaction() throws Exception;

	long ItemEntryEvent(int entryID, String pluNumber, int dept, long pricePerWeight, long weight, long quantity,
			long extendedAmt, boolean itemVoid, boolean discountable, boolean minimumOrder,
			boolean calculatePromotions, long minimumOrderItemizer, long discountableItemizer, long mainItemizer,
			String structure) throws Exception;

	long ItemEntryEventExt1(int entryID, String pluNumber, int dept, long pricePerWeight, long weight,
			long quantity, long extendedAmt, boolean itemVoid, boolean discountable, boolean minimumOrder,
			boolean calculatePromotions, long minimumOrderItemizer, long discountableItemizer, long mainItemizer,
			String structure, long extendedSecondAmt) throws Exception;

	long TenderEvent(int entryID, int tenderID, int tenderSubID, long tenderAmount, boolean isVoid,
			long minimumOrderItemizer, long discountableItemizer, long mainItemizer, int installments)
			throws Exception;

	long TenderEventExt1(int entryID, int tenderID, int tenderSubID, long tenderAmount, boolean isVoid,
			long minimumOrderItemizer, long discountableItemizer, long mainItemizer, int installments, int bankCode)
			throws Exception;

	long TotalEvent(long minimumOrderItemizer, long discountableItemizer, long mainItemizer) throws Exception;

	String GetReward() throws Exception;

	String MemberIDEvent(String memberID) throws Exception;

	String MemberDataEvent(String xmlMember) throws Exception;

	String UpdateMember(boolean updateMembershipRecord) throws Exception;
}
