// Replacement for the maker's library com.norsarel.switchclient: debit card payment.
package com.norsarel.switchclient.payments;

public class PaymentDebit extends Payment
{
	protected String medio()
	{
		return "debit";
	}

	protected String title()
	{
		return "TARJETA DE DEBITO";
	}

	/** Debit payments are always PIN verified. */
	public boolean requestPin()
	{
		return true;
	}
}
