// Replacement for the maker's library com.norsarel.jutils: proportional distribution of an amount.
package com.norsarel.jutils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Prorate
{
	private final List<Long> shares;

	private Prorate(List<Long> shares)
	{
		this.shares = shares;
	}

	/**
	 * Spreads total over the amounts in proportion to them (largest remainder: the shares are the
	 * rounded-down proportions, the cents left over go one each to the largest remainders, first
	 * entry first on ties), so the shares sum exactly to total. When the amounts sum to 0 the
	 * total is spread evenly.
	 */
	public static Prorate create(List<Long> amounts, long total)
	{
		final int n = amounts.size();
		List<Long> result = new ArrayList<Long>(n);
		if (n == 0)
			return new Prorate(result);
		long sum = 0;
		for (Long a : amounts)
			sum += a.longValue();
		BigInteger t = BigInteger.valueOf(total);
		BigInteger s = BigInteger.valueOf(sum == 0 ? n : Math.abs(sum));
		final BigInteger[] rem = new BigInteger[n];
		long assigned = 0;
		for (int i = 0; i < n; i++)
		{
			long w = sum == 0 ? 1 : (sum < 0 ? -amounts.get(i).longValue() : amounts.get(i).longValue());
			BigInteger[] qr = t.multiply(BigInteger.valueOf(w)).divideAndRemainder(s);
			BigInteger q = qr[0];
			BigInteger r = qr[1];
			if (r.signum() < 0)
			{
				q = q.subtract(BigInteger.ONE);
				r = r.add(s);
			}
			result.add(Long.valueOf(q.longValue()));
			rem[i] = r;
			assigned += q.longValue();
		}
		List<Integer> order = new ArrayList<Integer>(n);
		for (int i = 0; i < n; i++)
			order.add(Integer.valueOf(i));
		Collections.sort(order, new Comparator<Integer>()
		{
			public int compare(Integer a, Integer b)
			{
				int c = rem[b.intValue()].compareTo(rem[a.intValue()]);
				return c != 0 ? c : a.compareTo(b);
			}
		});
		for (int k = 0; assigned < total; k++)
		{
			int i = order.get(k % n).intValue();
			result.set(i, Long.valueOf(result.get(i).longValue() + 1));
			assigned++;
		}
		return new Prorate(result);
	}

	/** The shares, one per amount in the same order. */
	public List<Long> get()
	{
		return shares;
	}
}
