/*
 * Extends the common reply with a code and the customer's identification type and number. create
 * copies a stub query-extended reply and probes by reflection for the two identification getters.
 * A stub class without them yields empty strings instead of failing.
 */
package com.norsarel.asr.giftcard.model;

import com.norsarel.asr.giftcard.IQueryExtendedResponse;
import com.norsarel.cem.gcs.GiftCardStub;
import com.norsarel.jutils.Log;

public class QueryExtendedResponse extends OperationResponse implements IQueryExtendedResponse {

	/**
	 * Final fields set once in the constructor, added to the ten inherited ones.
	 */
	private final int code;
	private final String customerIdentificationType;
	private final String customerIdentificationNumber;
	public QueryExtendedResponse(int errorCode, String errorMessage, long netAmount, long initialAmount,
								 String status, String reservedField1, String reservedField2, String reservedField3,
								 String reservedField4, String reservedField5, int code,
								 String customerIdentificationType, String customerIdentificationNumber) {
		super(errorCode, errorMessage, netAmount, initialAmount, status, reservedField1,
				reservedField2, reservedField3, reservedField4, reservedField5);
		this.code = code;
		this.customerIdentificationType = customerIdentificationType;
		this.customerIdentificationNumber = customerIdentificationNumber;
	}
	
	public static IQueryExtendedResponse create(GiftCardStub.QueryExtendedResponse stubValue) {
		String customerType = "";
		String customerNumber = "";
		// getMethod runs before the direct calls, so a missing getter raises NoSuchMethodException
		// here and leaves both values at "" instead of failing at the direct call.
		try {
			stubValue.getClass().getMethod("getCustomerIdentificationType");
			stubValue.getClass().getMethod("getCustomerIdentificationNumber");
			customerType = stubValue.getCustomerIdentificationType();
			customerNumber = stubValue.getCustomerIdentificationNumber();
		} catch (NoSuchMethodException e) {
			Log.group(QueryExtendedResponse.class).info("GiftCard-Client too old, you must use GiftCard-Client 2.2 or older", e);

		}
		// Argument order: the ten common fields, then code, then identification type and number.
		return new QueryExtendedResponse(
				stubValue.getErrorCode(),
				stubValue.getErrorMessage(),
				stubValue.getNetAmount(),
				stubValue.getInitialAmount(),
				stubValue.getStatus(),
				stubValue.getReservedField1(),
				stubValue.getReservedField2(),
				stubValue.getReservedField3(),
				stubValue.getReservedField4(),
				stubValue.getReservedField5(),
				stubValue.getCode(),
				customerType,
				customerNumber
		);
	}
	
	@Override
	public int getCode() {
		return code;
	}

	@Override
	public String getCustomerIdentificationType() {
		return customerIdentificationType;
	}

	@Override
	public String getCustomerIdentificationNumber() {
		return customerIdentificationNumber;
	}
	
}
