/*
 * Reply to a transaction start that adds the authorization code to the common fields; create
 * copies all eleven values from the stub's transaction start reply.
 */
package com.norsarel.asr.giftcard.model;

import com.norsarel.asr.giftcard.ITrxBeginResponse;
import com.norsarel.cem.gcs.GiftCardStub;

public class TrxBeginResponse extends OperationResponse implements ITrxBeginResponse {
	
	/**
	 * Final and set once in the constructor; a null value is stored as is.
	 */
	private final String authCode;

	public TrxBeginResponse(int errorCode, String errorMessage, long netAmount, long initialAmount, String status,
							String reservedField1, String reservedField2, String reservedField3, String reservedField4,
							String reservedField5, String authCode) {
		super(errorCode, errorMessage, netAmount, initialAmount, status, reservedField1, reservedField2, reservedField3,
				reservedField4, reservedField5);
		this.authCode = authCode;
	}
	
	/**
	 * The stub's auth code goes last, after the ten common fields in constructor order.
	 */
	public static ITrxBeginResponse create(GiftCardStub.TrxBeginResponse stubValue) {
		return new TrxBeginResponse(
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
				stubValue.getAuthCode()
		);
	}

	@Override
	public String getAuthCode() {
		return authCode;
	}
}
