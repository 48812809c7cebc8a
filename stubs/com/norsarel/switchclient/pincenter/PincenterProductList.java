// Replacement for the maker's library com.norsarel.switchclient: the prepaid products of one
// transaction, confirmed together at the end or cancelled with it.
package com.norsarel.switchclient.pincenter;

import com.norsarel.switchclient.standin.SwitchLink;

import java.util.ArrayList;
import java.util.List;

public class PincenterProductList
{
	private final List<PincenterProduct> products = new ArrayList<PincenterProduct>();

	public PincenterProductList(SwitchLink link)
	{
	}

	public void add(PincenterProduct p)
	{
		products.add(p);
	}

	public void confirm()
	{
		for (PincenterProduct p : products)
			p.confirm();
	}

	public void cancel()
	{
		for (PincenterProduct p : products)
			p.cancel();
		products.clear();
	}

	public void reset()
	{
		products.clear();
	}
}
