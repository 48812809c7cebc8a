// Replacement for the maker's library com.norsarel.switchclient: a payment was refused or is
// incomplete; carries the failing payment.
package com.norsarel.switchclient.payments;

public class PaymentException extends RuntimeException
{
	private final Payment payment;

	public PaymentException(String message, Payment payment)
	{
		super(message);
		this.payment = payment;
	}

	public Payment getPayment()
	{
		return payment;
	}
}
