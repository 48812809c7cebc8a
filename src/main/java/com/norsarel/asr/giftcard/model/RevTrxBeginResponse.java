/*
 * Reply to the start of a transaction reversal; it adds no fields, only a distinct type whose
 * create copies the ten common fields from the stub's reversal reply.
 */
package com.norsarel.asr.giftcard.model;

import com.norsarel.asr.giftcard.IRevTrxBeginResponse;
import com.norsarel.cem.gcs.GiftCardStub;

public class RevTrxBeginResponse extends OperationResponse implements IRevTrxBeginResponse {

	public RevTrxBeginResponse(int errorCode, String errorMessage, long netAmount, long initialAmount, String status,
							   String reservedField1, String reservedField2, String reservedField3, String reservedField4,
							   String reservedField5) {
		super(errorCode, errorMessage, netAmount, initialAmount, status, reservedField1, reservedField2, reservedField3,
				reservedField4, reservedField5);
	}
	
	/**
	 * Same mapping as OperationResponse.create, but it reads the reversal stub type and returns
	 * the reversal interface.
	 */
	public static IRevTrxBeginResponse create(GiftCardStub.RevTrxBeginResponse stubValue) {
		return new RevTrxBeginResponse(
				stubValue.getErrorCode(),
				stubValue.getErrorMessage(),
				stubValue.getNetAmount(),
				stubValue.getInitialAmount(),
				stubValue.getStatus(),
				stubValue.getReservedField1(),
				stubValue.getReservedField2(),
				stubValue.getReservedField3(),
				stubValue.getReservedField4(),
				stubValue.getReservedField5()
		);
	}	
}
