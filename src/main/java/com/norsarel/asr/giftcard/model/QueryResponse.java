/*
 * Query reply that keeps its own net amount alongside the inherited one; create fills both from
 * the stub's net amount.
 */
package com.norsarel.asr.giftcard.model;

import com.norsarel.asr.giftcard.IQueryResponse;
import com.norsarel.cem.gcs.GiftCardStub;

public class QueryResponse extends OperationResponse implements IQueryResponse {
	
	/**
	 * Shadows the superclass field of the same name; getNetAmount below returns this one, set from
	 * queryNetAmount.
	 */
	private final long netAmount;    
	
	public QueryResponse(int errorCode, String errorMessage, long netAmount, long initialAmount, String status,
						 String reservedField1, String reservedField2, String reservedField3, String reservedField4,
						 String reservedField5, long queryNetAmount) {
		super(errorCode, errorMessage, netAmount, initialAmount, status, reservedField1, reservedField2,
				reservedField3, reservedField4, reservedField5);
		this.netAmount = queryNetAmount;
	}
	
	public static IQueryResponse create(GiftCardStub.QueryResponse stubValue) {
		return new QueryResponse(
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
				stubValue.getNetAmount()
		);
	}
	
	/**
	 * Overrides the inherited getter, so callers see queryNetAmount even when it differs from the
	 * netAmount passed to super.
	 */
	public long getNetAmount() {
		return netAmount;
	}
}
