// Replacement for the maker's library com.norsarel.switchclient: cheque payment.
package com.norsarel.switchclient.payments;

public class PaymentCheque extends Payment
{
	protected String medio()
	{
		return "cheque";
	}

	protected String title()
	{
		return "CHEQUE";
	}
}
