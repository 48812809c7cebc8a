// Replacement for the maker's library com.norsarel.switchclient: client of the payment switch. It
// creates request/response transactions and holds the payment list and the Pincenter product list.
// The switch host is reached through SwitchLink (in-process stand-in or host:port of the settings).
package com.norsarel.switchclient;

import com.norsarel.switchclient.payments.PaymentList;
import com.norsarel.switchclient.payments.Transaction;
import com.norsarel.switchclient.pincenter.PincenterProductList;
import com.norsarel.switchclient.standin.SwitchLink;

public class SwitchClient
{
	/** Modes of the payment list: sale and void. */
	public static final int MODE_SALE = 1;
	public static final int MODE_VOID = 3;

	private static SwitchClient current;

	private final SwitchLink link;
	private final PaymentList payments;
	private final PincenterProductList pincenterList;

	public SwitchClient(SwitchLink link)
	{
		this.link = link;
		payments = new PaymentList(link);
		pincenterList = new PincenterProductList(link);
		current = this;
	}

	/** The client created last; products and payments made without a client use its link. */
	public static SwitchClient getCurrent()
	{
		return current;
	}

	public SwitchLink getLink()
	{
		return link;
	}

	public Transaction createTransaction(String name)
	{
		if (name == null || name.trim().length() == 0)
			throw new TransactionException("Transaccion sin nombre");
		return new Transaction(name.trim(), link);
	}

	public Transaction createTransaction(Object name)
	{
		return createTransaction(name == null ? null : name.toString());
	}

	public PaymentList getPayments()
	{
		return payments;
	}

	public PincenterProductList getPincenterList()
	{
		return pincenterList;
	}

	/** MODE_SALE (1) or MODE_VOID (3) for the payments authorized next. */
	public void setMode(int mode)
	{
		payments.setMode(mode);
	}
}
