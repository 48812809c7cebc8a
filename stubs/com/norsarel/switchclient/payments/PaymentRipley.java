// Replacement for the maker's library com.norsarel.switchclient: store card payment.
package com.norsarel.switchclient.payments;

public class PaymentRipley extends Payment
{
	protected String medio()
	{
		return "store";
	}

	protected String title()
	{
		return "TARJETA DE TIENDA";
	}
}
