// Replacement for the maker's library com.norsarel.switchclient: credit card payment.
package com.norsarel.switchclient.payments;

public class PaymentCredit extends Payment
{
	protected String medio()
	{
		return "credit";
	}

	protected String title()
	{
		return "TARJETA DE CREDITO";
	}

	/** Whether the customer has to key a PIN: only when the card carries a chip read. */
	public boolean requestPin()
	{
		return "C".equals(getStringValue("ModoLectura"));
	}
}
