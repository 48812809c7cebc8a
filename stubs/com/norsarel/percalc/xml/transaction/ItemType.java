// Replacement for the maker's library com.norsarel.percalc (tax-perception calculator model).
package com.norsarel.percalc.xml.transaction;

/**
 * An item of the transaction.
 */
public interface ItemType {

	long getTotalAmount();

	void setBaseAmount4Dec(long baseAmount4Dec);

	void setQuantity(int quantity);

	void setSourceList(String sourceList);

	void setStateCode(int stateCode);

	void setStructure(String structure);

	void setTotalAmount(int totalAmount);

	void setUnitPrice(int unitPrice);

	void setVatTotal(int vatTotal);
}
