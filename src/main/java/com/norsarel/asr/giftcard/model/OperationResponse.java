/*
 * Immutable value object holding the common fields of a gift card operation reply: error code and
 * message, net and initial amounts, status and five reserved strings. The static create copies
 * each field from the generated GiftCardStub reply. The subclasses reuse the constructor to add
 * their own fields.
 */
package com.norsarel.asr.giftcard.model;

import com.norsarel.asr.giftcard.IOperationResponse;
import com.norsarel.cem.gcs.GiftCardStub;

import java.io.Serializable;

/**
 * Implementacion del Objeto que encapsula una respuesta a una operacion
 *
 */

public class OperationResponse implements IOperationResponse, Serializable {
	/**
	 * All fields are final and set once in the constructor, so an instance never changes after
	 * creation; each is a primitive or String, which keeps the class Serializable.
	 */
	private final int errorCode;
	private final String errorMessage;
	private final long netAmount;
	private final long initialAmount;
	private final String status;
	private final String reservedField1;
	private final String reservedField2;
	private final String reservedField3;
	private final String reservedField4;
	private final String reservedField5;

	/**
	 * Stores the arguments as given with no checks; null strings stay null.
	 */
	public OperationResponse(int errorCode, String errorMessage, long netAmount, long initialAmount, String status,
							 String reservedField1, String reservedField2, String reservedField3,
							 String reservedField4, String reservedField5) {

		super();
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.netAmount = netAmount;
		this.initialAmount = initialAmount;
		this.status = status;
		this.reservedField1 = reservedField1;
		this.reservedField2 = reservedField2;
		this.reservedField3 = reservedField3;
		this.reservedField4 = reservedField4;
		this.reservedField5 = reservedField5;

	}
	
	/**
	 * Maps a stub reply field by field in constructor order and returns it as the interface type;
	 * a null stubValue throws NullPointerException on the first getter.
	 */
	public static IOperationResponse create(GiftCardStub.OperationResponse stubValue) {
		return new OperationResponse(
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

	@Override
	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public long getNetAmount() {
		return netAmount;
	}

	@Override
	public long getInitialAmount() {
		return initialAmount;
	}

	@Override
	public String getStatus() {
		return status;
	}

	@Override
	public String getReservedField1() {
		return reservedField1;
	}

	@Override
	public String getReservedField2() {
		return reservedField2;
	}

	@Override
	public String getReservedField3() {
		return reservedField3;
	}

	@Override
	public String getReservedField4() {
		return reservedField4;
	}

	@Override
	public String getReservedField5() {
		return reservedField5;
	}
}
