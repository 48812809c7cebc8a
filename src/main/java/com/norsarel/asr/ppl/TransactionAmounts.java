/*
 * Builds the tax and discount breakdown of the current sale from the runtime transaction, and
 * shares it through a static instance. The constructor wraps each clean item in a HelperItem and
 * attaches its line discounts. It then splits global, customer and voucher discounts across the
 * items, sums additional taxes and the VAT base per tax code, and corrects rounding on the
 * discount bases. Getters then answer from these stored results or from each item's own totals.
 * Line amounts become bases by dividing out rates kept in thousandths, and VAT is whatever is left
 * after the base and the additional taxes.
 */
package com.norsarel.asr.ppl;

import com.norsarel.asr.IValeCambio;
import com.norsarel.asr.Item;
import com.norsarel.asr.ItemMgr;
import com.norsarel.asr.Reward;
import com.norsarel.asr.RunTime;
import com.norsarel.jutils.Log;
import com.norsarel.jutils.Prorate;
import com.norsarel.jutils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Sales totals.
 */
public class TransactionAmounts implements ITransactionAmounts {

	/**
	 * Line wrappers built by processDiscount; every other step and getter reads from this list, so
	 * it must exist before they run.
	 */
	private List<HelperItem> itemList;
	/**
	 * Tax amount sums for the first additional tax group, indexed directly by the item's tax code;
	 * the two arrays below do the same for groups two and three.
	 */
	private long[] additionalTaxes1Amount;
	private long[] additionalTaxes2Amount;
	private long[] additionalTaxes3Amount;
	/**
	 * Taxable base per tax code for the first group, summed over every item that carries that
	 * code, so one item's base can count in more than one group.
	 */
	private long[] additionalTaxes1BaseAmount;
	private long[] additionalTaxes2BaseAmount;
	private long[] additionalTaxes3BaseAmount;
	/**
	 * Base of items with no additional tax codes and no exempt amount.
	 */
	private long vatBaseAmount = 0;
	/**
	 * Sum of all three additional tax amounts over every item, whatever their codes.
	 */
	private long additionalTotal = 0;
	/**
	 * Shared instance, set only through set, create or clear; the constructor never assigns it.
	 */
	private static ITransactionAmounts INSTANCE = null;

	/**
	 * The three process steps must run in this order, because processDiscount creates itemList and
	 * the other two iterate it.
	 */
	public TransactionAmounts() {
		Log.group(getClass()).info("Create Transaction Amounts");
		RunTime runtime = RunTime.get();

		// Each array holds three times the runtime additional tax count, and tax codes are used as
		// raw indexes into it.
		int size = runtime.getAdditionalTaxSize();
		additionalTaxes1Amount = new long[size * 3];
		additionalTaxes2Amount = new long[size * 3];
		additionalTaxes3Amount = new long[size * 3];

		additionalTaxes1BaseAmount = new long[size * 3];
		additionalTaxes2BaseAmount = new long[size * 3];
		additionalTaxes3BaseAmount = new long[size * 3];
		processDiscount();
		processAdditionalTaxes();
		processRedondeo();
	}

	/**
	 * Drops the shared instance, so get returns null until set or create is called again.
	 */
	static void clear() {
		set(null);
	}

	/**
	 * Create a transaction amounts.
	 *
	 * @param className The class name that implements <b>TransactionAmounts</b>
	 */
	static void create(String className) {
		set((ITransactionAmounts) Util.createInstance(className));
	}

	/**
	 * Singleton
	 */
	public static ITransactionAmounts get() {
		return INSTANCE;
	}

	public static void set(ITransactionAmounts transactionAmounts) {
		INSTANCE = transactionAmounts;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.norsarel.asr.ppl.ITransactionAmounts#getTasaIvaPrincipal()
	 */
	@Override
	public int getTasaIvaPrincipal() {
		// Returns the first non-zero VAT rate in index order, or 0 when every rate is zero or
		// there are none.
		RunTime runtime = RunTime.getItemRuntime();
		for (int i = 0; i < runtime.getVatSize(); i++) {
			if (runtime.getVatRate(i) != 0) {
				return runtime.getVatRate(i);
			}
		}
		return 0;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.norsarel.asr.ppl.ITransactionAmounts#getBaseAdditionalTaxes1(int)
	 */
	public long getBaseAdditionalTaxes1(int taxCode) {
		return additionalTaxes1BaseAmount[taxCode];
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.norsarel.asr.ppl.ITransactionAmounts#getBaseAdditionalTaxes2(int)
	 */
	public long getBaseAdditionalTaxes2(int taxCode) {
		return additionalTaxes2BaseAmount[taxCode];
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.norsarel.asr.ppl.ITransactionAmounts#getBaseAdditionalTaxes3(int)
	 */
	public long getBaseAdditionalTaxes3(int taxCode) {
		return additionalTaxes3BaseAmount[taxCode];
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.norsarel.asr.ppl.ITransactionAmounts#getBaseVat()
	 */
	public long getBaseVat() {
		return vatBaseAmount;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.norsarel.asr.ppl.ITransactionAmounts#getAdditionalTaxSize()
	 */
	public int getAdditionalTaxSize() {
		// Reports the array length, which is three times the runtime count set in the constructor.
		return additionalTaxes1Amount.length;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.norsarel.asr.ppl.ITransactionAmounts#getAdditionalTaxes(int)
	 */
	public long getAdditionalTaxes(int taxCode) {
		// Adds the three groups' amounts stored for the same code.
		return (additionalTaxes1Amount[taxCode] + additionalTaxes2Amount[taxCode] + additionalTaxes3Amount[taxCode]);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.norsarel.asr.ppl.ITransactionAmounts#getAdditionalTaxes1(int)
	 */
	public long getAdditionalTaxes1(int taxCode) {
		return additionalTaxes1Amount[taxCode];
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.norsarel.asr.ppl.ITransactionAmounts#getAdditionalTaxes2(int)
	 */
	public long getAdditionalTaxes2(int taxCode) {
		return additionalTaxes2Amount[taxCode];
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.norsarel.asr.ppl.ITransactionAmounts#getAdditionalTaxes3(int)
	 */
	public long getAdditionalTaxes3(int taxCode) {
		return additionalTaxes3Amount[taxCode];
	}

	private void processAdditionalTaxes() {
		// A code of 0 or less adds nothing to the arrays, and one item can add to up to three
		// groups.
		for (int i = 0; i < itemList.size(); i++) {
			HelperItem item = itemList.get(i);

			if (item.getItem().getTaxCode1() > 0) {
				additionalTaxes1Amount[item.getItem().getTaxCode1()] += item.getTotalTaxCode1();
				additionalTaxes1BaseAmount[item.getItem().getTaxCode1()] += item.getTotalBase();
			}

			if (item.getItem().getTaxCode2() > 0) {
				additionalTaxes2Amount[item.getItem().getTaxCode2()] += item.getTotalTaxCode2();
				additionalTaxes2BaseAmount[item.getItem().getTaxCode2()] += item.getTotalBase();
			}

			if (item.getItem().getTaxCode3() > 0) {
				additionalTaxes3Amount[item.getItem().getTaxCode3()] += item.getTotalTaxCode3();
				additionalTaxes3BaseAmount[item.getItem().getTaxCode3()] += item.getTotalBase();
			}
			// The codes are summed, so only an item whose three codes add up to zero, and which
			// has no exempt amount, counts toward the VAT base.
			if (item.getItem().getTaxCode1() + item.getItem().getTaxCode2() + item.getItem().getTaxCode3() == 0
					&& item.getTotalExento() == 0) {
				vatBaseAmount += item.getTotalBase();
			}

			additionalTotal += item.getTotalTaxCode1() + item.getTotalTaxCode2() + item.getTotalTaxCode3();
		}
	}

	private void processDiscount() {
		// The list starts empty on each call, so it holds only the clean items read here plus the
		// deposit items added below.
		itemList = new ArrayList<HelperItem>();
		RunTime runtime = RunTime.get();
		List cleanItems = runtime.transaction.getCleanItems("TransactionAmounts.processDiscount");

		for (int i = 0; i < cleanItems.size(); i++) {
			Item item = (Item) cleanItems.get(i);

			// Deposit and refund items are left out here when the configuration does not treat
			// them as voided items, and the block below adds the item manager's deposits back
			// without line discounts.
			if (!runtime.depositRefundGroupMgr.isConfigDepositRefundAsItemVoid()
					&& (item.isDeposit() || item.isOriginalDepositRefund() || item.isOriginalDepositRefund())) {
				continue;
			}

			Reward[] rewards = runtime.dp.getItemDiscountRewards(item, false, true, true);
			HelperItem helperItem = new HelperItem(item);
			helperItem.addDiscount(rewards);
			itemList.add(helperItem);
		}

		if (!runtime.depositRefundGroupMgr.isConfigDepositRefundAsItemVoid()) {
			List deposits = runtime.itemMgr.getDeposits();
			for (int i = 0; i < deposits.size(); i++) {
				itemList.add(new HelperItem((Item) deposits.get(i)));
			}

		}

		// Each item's amount after line discounts is taken once, before any global split, so every
		// later proration divides over these same figures rather than over amounts already reduced
		// by an earlier one.
		List<Long> totals = new ArrayList<Long>();
		for (int i = 0; i < itemList.size(); i++) {
			totals.add(new Long(itemList.get(i).getTotalAmount()));
		}

		// Global Discounts
		Reward[] rewards = runtime.dp.getGlobalDiscountRewards(false, true);
		long totalDiscount;
		for (int i = 0; i < rewards.length; i++) {
			// The absolute value is used, so a reward's sign does not change the direction of the
			// split.
			totalDiscount = Math.abs(rewards[i].getExtendedRewardAmount());
			if (totalDiscount != 0) {
				Prorate prorate = Prorate.create(totals, totalDiscount);
				List<Long> result = prorate.get();
				// The code reads one share per item, matched by list position, so the proration
				// result must have as many entries as itemList.
				for (int j = 0; j < itemList.size(); j++) {
					itemList.get(j).addDiscount(rewards[i], result.get(j).longValue());
				}
			}
		}
		// CUSTOMER
		totalDiscount = Math.abs(runtime.dp.getTotalDiscount(8));
		if (totalDiscount != 0) {
			Prorate prorate = Prorate.create(totals, totalDiscount);
			List<Long> result = prorate.get();
			for (int i = 0; i < itemList.size(); i++) {
				itemList.get(i).addCliente(result.get(i).longValue());
			}
		}
		// Vale de Cambio
		totalDiscount = 0;
		// Stays an empty list when no handler is configured, so the voucher total stays 0 and
		// nothing is split.
		List valeCambioList = new ArrayList<IValeCambio>();
		if (PplConfiguration.handler != null) {
			valeCambioList = PplConfiguration.handler.getValeCambioUsedList();
		}
		for (int i = 0; i < valeCambioList.size(); i++) {
			IValeCambio vale = (IValeCambio) valeCambioList.get(i);
			totalDiscount += vale.getTotal();
		}
		if (totalDiscount != 0) {
			Prorate prorate = Prorate.create(totals, totalDiscount);
			List<Long> result = prorate.get();
			for (int i = 0; i < itemList.size(); i++) {
				itemList.get(i).addValeCambio(result.get(i).longValue());
			}
		}
	}

	/**
	 * Runs after the tax sums, and it changes only discount bases, which those sums never read, so
	 * it affects only getDiscountBase and getRewardBase.
	 */
	private void processRedondeo() {
		for (int i = 0; i < itemList.size(); i++) {
			itemList.get(i).processRedondeo();
		}

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.norsarel.asr.ppl.ITransactionAmounts#getMontoExento()
	 */
	public long getMontoExento() {
		long Total = 0;
		for (int i = 0; i < itemList.size(); i++) {
			Total += itemList.get(i).getTotalExento();
		}
		return Total;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.norsarel.asr.ppl.ITransactionAmounts#getTotal()
	 */
	public long getTotal() {
		RunTime runtime = RunTime.get();
		// Built from the transaction, the discount total and the deposit refund total, not from
		// the item list.
		return runtime.transaction.getAmt() + runtime.dp.getTotalDiscount() + runtime.itemMgr.getTotalDepositRefund();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.norsarel.asr.ppl.ITransactionAmounts#getMontoNeto()
	 */
	public long getMontoNeto() {
		// Removes VAT, additional taxes and the exempt amount from the gross total, leaving the
		// net amount.
		return getTotal() - getMontoIva() - getMontoAdicional() - getMontoExento();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.norsarel.asr.ppl.ITransactionAmounts#getMontoTaxable()
	 */
	public long getMontoTaxable() {
		long Total = 0;
		for (int i = 0; i < itemList.size(); i++) {
			// Only taxable items count, using their base after all discounts.
			if (itemList.get(i).getItem().isTaxable()) {
				Total += itemList.get(i).getTotalBase();
			}
		}
		return Total;
	}

	/**
	 * Counts, without summing any amount, the clean items that are both deposits and negative
	 * sales.
	 */
	public static int getCantidadDevolucionEnvases() {
		int total = 0;
		List cleanItems = RunTime.get().transaction.getCleanItems();
		for (int i = 0; i < cleanItems.size(); i++) {
			Item item = (Item) cleanItems.get(i);
			if (item.isDeposit() && item.isNegativeSale()) {
				total++;
			}
		}
		return total;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.norsarel.asr.ppl.ITransactionAmounts#getMontoIva()
	 */
	public long getMontoIva() {
		long Total = 0;
		for (int i = 0; i < itemList.size(); i++) {
			Total += itemList.get(i).getTotalVat();
		}
		return Total;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.norsarel.asr.ppl.ITransactionAmounts#getMontoAdicional()
	 */
	public long getMontoAdicional() {
		return additionalTotal;
	}

	/**
	 * Matches by item position and returns the first match, or null when no wrapper has that
	 * position.
	 */
	private HelperItem getHelperItem(Item item) {
		for (int i = 0; i < itemList.size(); i++) {
			HelperItem itm = itemList.get(i);
			if (itm.getItem().getPosition() == item.getPosition()) {
				return itm;
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.norsarel.asr.ppl.ITransactionAmounts#getOriginalBase(com.norsarel.asr.Item)
	 */
	public long getOriginalBase(Item item) {
		// With no wrapper for the item, the raw item amount is returned instead of a computed
		// base.
		if (getHelperItem(item) != null)
			return getHelperItem(item).getOriginalBase();
		else
			return item.getAmt();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.norsarel.asr.ppl.ITransactionAmounts#getClienteBase()
	 */
	public long getClienteBase() {
		return getRewardBase(HelperItem.ID_CLIENTE);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.norsarel.asr.ppl.ITransactionAmounts#getRewardBase(long)
	 */
	public long getRewardBase(long rewardID) {
		// Each item adds only the base of its first entry with this id, or 0 if it has none.
		long Total = 0L;
		for (int i = 0; i < itemList.size(); i++) {
			HelperItem itm = itemList.get(i);
			Total += itm.getDiscountBase(rewardID);
		}
		return Total;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.norsarel.asr.ppl.ITransactionAmounts#getDiscountBase(com.norsarel.asr.Item,
	 * long)
	 */
	public long getDiscountBase(Item item, long rewardId) {
		if (getHelperItem(item) != null)
			return getHelperItem(item).getDiscountBase(rewardId);
		else
			return 0;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.norsarel.asr.ppl.ITransactionAmounts#getNetTotal()
	 */
	public long getNetTotal() {
		return getMontoExento() + getMontoTaxable() + getNetGlobalDiscount();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.norsarel.asr.ppl.ITransactionAmounts#getNetGlobalDiscount()
	 */
	public long getNetGlobalDiscount() {
		// Reads reward bases through the shared instance from get(), not through this object, so
		// the result assumes this object is the one registered.
		RunTime runtime = RunTime.get();
		long descuentos = 0;
		Reward[] rewards = runtime.dp.getGlobalDiscountRewards(false, true);
		for (int i = 0; i < rewards.length; i++) {
			if (get().getRewardBase(rewards[i].getPromotionCode()) != 0) {
				descuentos += get().getRewardBase(rewards[i].getPromotionCode());
			}
		}
		descuentos += getClienteBase();
		// Subtracting the deposit refund total as a negative number adds its magnitude to the
		// discount total.
		descuentos += -ItemMgr.getInstance().getTotalItemDepositRefund();

		return descuentos;
	}

	/*
	 *
	 * En estas funciones se hacen los prorrateos de los descuentos sobre
	 * cada uno de los items. Tambien se calculan todos los impuestos para
	 * cada item y el monto a pagar.
	 *
	 */

	private static class HelperItem {

		/**
		 * These negative ids key the voucher and customer entries in the same list that also holds
		 * promotion codes.
		 */
		final static int ID_VALE_CAMBIO = -1;
		final static int ID_CLIENTE = -3;

		/**
		 * Rates are stored in thousandths, so a rate of 190 becomes 0.19.
		 */
		private final double RATE_DIGITS = 1000.0;
		private final Item item;
		/**
		 * One entry per discount applied to this item; its total field lowers the item amount and
		 * its base field records the discount's tax base.
		 */
		private List<RewardHelper> totalDiscount = new ArrayList<RewardHelper>();

		private static class RewardHelper {
			private long id;
			private long base;
			private long total;

			private RewardHelper(long id, long total, long base) {
				this.id = id;
				RunTime runtime = RunTime.get();
				// Signs are forced from the transaction state: both values become negative in any
				// void transaction and positive otherwise, whatever sign the caller passed.
				this.base = runtime.transaction.isAnyVoidTransaction() ? -Math.abs(base) : Math.abs(base);
				this.total = runtime.transaction.isAnyVoidTransaction() ? -Math.abs(total) : Math.abs(total);
			}
		}

		public HelperItem(Item item) {
			this.item = item;
		}

		public Item getItem() {
			return item;
		}

		private void addValeCambio(long discount) {
			totalDiscount.add(new RewardHelper(ID_VALE_CAMBIO, Math.abs(discount),
					amountToBase(Math.abs(discount))));
		}

		private void addCliente(long discount) {
			totalDiscount
					.add(new RewardHelper(ID_CLIENTE, Math.abs(discount), amountToBase(Math.abs(discount))));
		}

		private void addDiscount(Reward reward, long discount) {
			totalDiscount.add(
					new RewardHelper(reward.getPromotionCode(), Math.abs(discount), amountToBase(Math.abs(discount))));
		}

		/**
		 * Adds one entry per line reward; each entry's base is its amount with the item's taxes
		 * divided out.
		 */
		private void addDiscount(Reward[] rewards) {
			if (rewards.length == 0)
				return;
			long neto;
			long base;
			for (int i = 0; i < rewards.length; i++) {
				neto = Math.abs(rewards[i].getExtendedRewardAmount());
				base = amountToBase(neto);
				totalDiscount.add(new RewardHelper(rewards[i].getPromotionCode(), neto, base));

			}
		}

		private void processRedondeo() {
			// r is the gap between the item's base after discounts and its original base minus the
			// summed discount bases. For example, at a rate of 0.19 an amount of 1000 has base
			// 840. Two discounts of 3 each have base 3, giving 6. The remaining 994 has base 835,
			// so r is 835 minus 834, which is 1.
			long r = (getTotalBase() - (getOriginalBase() - getTotalBaseDiscount()));
			if (r == 0)
				return;
			long max = 0;
			int index = -1;
			RewardHelper rew;
			// Finds the entry with the largest base by absolute value; the first one wins on ties,
			// and when there are no entries or every base is 0, nothing is adjusted.
			for (int i = 0; i < totalDiscount.size(); i++) {
				rew = totalDiscount.get(i);
				if (Math.abs(rew.base) > max) {
					index = i;
					max = Math.abs(rew.base);
				}
			}
			if (index >= 0) {
				rew = totalDiscount.get(index);
				// Taking r from that base restores the balance; in the example the entry drops
				// from 3 to 2, so 840 minus 5 gives 835.
				rew.base -= r;
			}
		}

		public long amountToBase(long amount) {
			// The divisor adds the VAT rate and each additional tax rate whose unit amount is
			// non-zero. With VAT 190 and a first tax of 100, an amount of 1290 divides by 1.29 and
			// gives 1000.
			RunTime runtime = RunTime.get(item);
			double rate = runtime.getVatRate(item.getVat()) / RATE_DIGITS;

			if (item.getTax1UnitaryAmount() != 0) {
				rate += runtime.getAdditionalTax1Rate(item.getTaxCode1()) / RATE_DIGITS;
			}
			if (item.getTax2UnitaryAmount() != 0) {
				rate += runtime.getAdditionalTax2Rate(item.getTaxCode2()) / RATE_DIGITS;
			}
			if (item.getTax3UnitaryAmount() != 0) {
				rate += runtime.getAdditionalTax3Rate(item.getTaxCode3()) / RATE_DIGITS;
			}
			// The magnitude is rounded and the input sign restored, so the result is symmetric
			// around zero.
			return Math.round(Math.abs(amount) / (1 + rate)) * (amount < 0 ? -1 : 1);
		}

		/**
		 * Returns only the first entry with this id, so a second entry with the same id is never
		 * counted here.
		 */
		long getDiscountBase(long rewardId) {
			RewardHelper r;
			for (int i = 0; i < totalDiscount.size(); i++) {
				r = totalDiscount.get(i);
				if (r.id == rewardId)
					return r.base;
			}
			return 0L;
		}

		long getTotalBaseDiscount() {
			long total = 0;
			RewardHelper r;
			for (int i = 0; i < totalDiscount.size(); i++) {
				r = totalDiscount.get(i);
				total += r.base;
			}
			return total;
		}

		long getTotalDiscount() {
			long total = 0;
			RewardHelper r;
			for (int i = 0; i < totalDiscount.size(); i++) {
				r = totalDiscount.get(i);
				total += r.total;
			}
			return total;
		}

		long getTotalAmount() {
			// Takes each entry's total from the item amount, so in a void transaction, where
			// totals are negative, the result grows instead.
			return item.getAmt() - getTotalDiscount();
		}

		long getTotalExento() {
			// A non-taxable item's whole discounted amount is exempt, and its base equals that
			// amount as well.
			if (!item.isTaxable())
				return getTotalAmount();
			return 0L;
		}

		long getTotalBase() {
			if (!item.isTaxable())
				return getTotalAmount();
			return amountToBase(getTotalAmount());
		}

		long getOriginalBase() {
			return amountToBase(item.getAmt());
		}

		/**
		 * VAT is the remainder, so rounding from the base and the additional taxes ends up here.
		 * For 1290 with base 1000 and a first tax of 100, VAT is 190.
		 */
		long getTotalVat() {
			if (!item.isTaxable())
				return 0L;
			return (getTotalAmount() - (getTotalBase() + getTotalTaxCode1() + getTotalTaxCode2() + getTotalTaxCode3()));
		}

		/**
		 * The tax is the discounted base times the group rate, rounded on the magnitude with the
		 * sign kept; unlike amountToBase, the rate is read from RunTime.get() rather than from the
		 * item's runtime.
		 */
		long getTotalTaxCode1() {
			if (!item.isTaxable())
				return 0L;

			double rate = 0L;
			if (item.getTax1UnitaryAmount() != 0) {
				rate = RunTime.get().getAdditionalTax1Rate(item.getTaxCode1()) / RATE_DIGITS;
				long baseAmount = getTotalBase();
				return Math.round(Math.abs(baseAmount) * rate) * (baseAmount < 0 ? -1 : 1);
			}
			return 0L;
		}

		long getTotalTaxCode2() {
			if (!item.isTaxable())
				return 0L;

			double rate = 0L;
			if (item.getTax2UnitaryAmount() != 0) {
				rate = RunTime.get().getAdditionalTax2Rate(item.getTaxCode2()) / RATE_DIGITS;
				long baseAmount = getTotalBase();
				return Math.round(Math.abs(baseAmount) * rate) * (baseAmount < 0 ? -1 : 1);
			}
			return 0L;
		}

		long getTotalTaxCode3() {
			if (!item.isTaxable())
				return 0L;

			double rate = 0L;
			if (item.getTax3UnitaryAmount() != 0) {
				rate = RunTime.get().getAdditionalTax3Rate(item.getTaxCode3()) / RATE_DIGITS;
				long baseAmount = getTotalBase();
				return Math.round(Math.abs(baseAmount) * rate) * (baseAmount < 0 ? -1 : 1);
			}
			return 0L;
		}
	}

	/**
	 * Groups four to six are not tracked, so these getters always return 0, and the remaining ones
	 * below return 0 or null.
	 */
	@Override
	public long getBaseAdditionalTaxes4(int taxCode) {
		return 0;
	}

	@Override
	public long getBaseAdditionalTaxes5(int taxCode) {
		return 0;
	}

	@Override
	public long getBaseAdditionalTaxes6(int taxCode) {
		return 0;
	}

	@Override
	public Double getOriginalBaseDecimals() {
		return null;

	}


	@Override
	public long getAdditionalTaxes4(int taxCode) {
		return 0;
	}

	@Override
	public long getAdditionalTaxes5(int taxCode) {
		return 0;
	}

	@Override
	public long getAdditionalTaxes6(int taxCode) {
		return 0;
	}

	@Override
	public long getTotalRetention() {
		return 0;
	}

	@Override
	public String getTabacoText(Item item) {
		return null;
	}

}
