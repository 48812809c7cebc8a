// Replacement for the maker's library com.norsarel.switchclient: instalment plan offered by the
// switch for a payment (quotas to choose from, monthly interest, minimum amount).
package com.norsarel.switchclient.payments;

public class PlanOfPayment
{
	private final Payment payment;
	private final String description;
	private final String type;
	private final int[] quotas;
	private final int ratePerMil;
	private final long minimum;

	/** line as the switch sends it: description;type;quota,quota..;monthly rate per mil;minimum */
	PlanOfPayment(Payment payment, String line)
	{
		String[] f = line.split(";");
		this.payment = payment;
		description = f[0].trim();
		type = f[1].trim();
		String[] q = f[2].split(",");
		quotas = new int[q.length];
		for (int i = 0; i < q.length; i++)
			quotas[i] = Integer.parseInt(q[i].trim());
		ratePerMil = Integer.parseInt(f[3].trim());
		minimum = Long.parseLong(f[4].trim());
	}

	Payment getPayment()
	{
		return payment;
	}

	String getType()
	{
		return type;
	}

	String getRate()
	{
		return "" + ratePerMil;
	}

	public String getDescription()
	{
		return description;
	}

	/** "true" when the plan charges interest. */
	public String getInterest()
	{
		return Boolean.toString(ratePerMil != 0);
	}

	public int[] getQuotasNumber()
	{
		return quotas.clone();
	}

	/** Amount of each quota for the payment's amount (fixed-instalment loan at the plan's rate). */
	public long[] getQuotasAmount()
	{
		long amount = payment.amount();
		long[] a = new long[quotas.length];
		double r = ratePerMil / 1000.0;
		for (int i = 0; i < quotas.length; i++) {
			int n = quotas[i];
			a[i] = r == 0 ? (amount + n - 1) / n : Math.round(amount * r / (1 - Math.pow(1 + r, -n)));
		}
		return a;
	}

	public long getMinimunAmount()
	{
		return minimum;
	}
}
