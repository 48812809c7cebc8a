// Replacement for the maker's library com.norsarel.switchclient: the payments of one total,
// authorized together with the switch and then confirmed, or reversed when the sale is cancelled.
package com.norsarel.switchclient.payments;

import com.norsarel.jutils.Log;
import com.norsarel.switchclient.standin.SwitchLink;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PaymentList
{
	private final SwitchLink link;
	private final List<Payment> payments = new ArrayList<Payment>();
	private int mode = 1;

	public PaymentList(SwitchLink link)
	{
		this.link = link;
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	public int size()
	{
		return payments.size();
	}

	public Payment getElement(int i)
	{
		return payments.get(i);
	}

	public void add(Payment payment)
	{
		if (payment == null)
			throw new PaymentException("MEDIO DE PAGO NULO", null);
		payments.add(payment);
	}

	/** Authorizes, in order, each payment not yet authorized; stops at the first refusal. */
	public void authorize()
	{
		for (Payment p : payments)
			p.authorize(link, mode == 3);
	}

	/** Confirms the authorized payments (the sale is done). */
	public void confirm()
	{
		close(true, "Confirmacion no enviada: ");
	}

	/** Reverses the authorized payments (the sale is cancelled). */
	public void cancel()
	{
		close(false, "Reversa no enviada: ");
	}

	/** Confirms (true) or reverses (false) each authorized payment; a payment not sent is logged. */
	private void close(boolean confirm, String notSent)
	{
		for (Payment p : payments)
			try {
				p.close(link, confirm);
			} catch (IOException e) {
				Log.group(getClass()).error(notSent + e);
			}
	}

	public void reset()
	{
		payments.clear();
	}
}
