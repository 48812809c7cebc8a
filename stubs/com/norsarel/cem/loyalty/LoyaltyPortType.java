// Replacement for the maker's library com.norsarel.cem.loyalty: port of the CEM loyalty service
// (invoice customers, loyalty customers and their points).

package com.norsarel.cem.loyalty;

import com.norsarel.cem.loyalty.xsd.CustomerPromotions;
import com.norsarel.cem.loyalty.xsd.InvoiceCustomerQueryResponse;
import com.norsarel.cem.loyalty.xsd.LoyaltyQueryResponse;
import com.norsarel.cem.loyalty.xsd.OperationResponse;
import com.norsarel.cem.loyalty.xsd.PromoVarsData;
import com.norsarel.cem.loyalty.xsd.UpdateLoyaltyCustomerResponse;

/**
 * Declares the loyalty port's operations: invoice customer query, add and trade-name update,
 * loyalty customer update and query, and two points updates, the second also taking customer
 * promotions.
 */
public interface LoyaltyPortType
{
	public InvoiceCustomerQueryResponse invoiceCustomerQuery(Integer idType, String idNumber);

	public OperationResponse addInvoiceCustomer(Integer idType, String idNumber, InvoiceCustomerQueryResponse customerData);

	public OperationResponse updateInvoiceCustomerTradeName(Integer idType, String idNumber, String tradeName);

	public UpdateLoyaltyCustomerResponse updateLoyaltyCustomer(Integer idType, String idNumber, String customerXmlData);

	public LoyaltyQueryResponse loyaltyQueryWithCashierCardNum(Integer idType, String idNumber, String cashier, String cardNumber);

	public OperationResponse loyaltyAndPointsUpdate(Integer idType, String idNumber, Integer newPoints, PromoVarsData promoVarsData,
			String cashier, String cardNumber, String trxType, String date, String branch, String pos, String sequence,
			Integer points, Integer redemptedPoints, String originalDate, String originalBranch, String originalPos,
			String originalSequence);

	public OperationResponse loyaltyAndPointsUpdateCustomerPromotions(Integer idType, String idNumber, Integer newPoints,
			PromoVarsData promoVarsData, String cashier, String cardNumber, String trxType, String date, String branch,
			String pos, String sequence, Integer points, Integer redemptedPoints, String originalDate, String originalBranch,
			String originalPos, String originalSequence, CustomerPromotions customerPromotions);
}
