/*
 * Totals the item and global discounts of the current transaction's clean items per department.
 * Construction runs the whole calculation at once. Item rewards are summed per item, and each
 * global reward is spread over the items in proportion to their amounts after item discounts. The
 * per-item discounts are then grouped by department. addToDpt writes each department's item count
 * and discount into the registry under the block number.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Prorate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PromotionByDepartment {
	private static class HelperItem {
		final private Item item;
		private long       totalDiscount  =0;

		public HelperItem(Item item) {
			this.item = item;
		}

		private void addDiscount(Reward[] rewards) {
			if(rewards.length==0) return;
			for (int i = 0; i < rewards.length; i++) {
				// The configuration chooses whether prorated or plain extended reward amounts are
				// summed.
				if(DPMgr.getInstance().isConfigCalculateProrateExtendedAmount()) {
					totalDiscount += rewards[i].getExtendedProratedRewardAmount();
				} else {
					totalDiscount += rewards[i].getExtendedRewardAmount();
				}
			}
		}

		/**
		 * The reward is not used; only the given prorated share is added.
		 */
		private void addDiscount(Reward rewards, long discount) {
			totalDiscount += discount;
		}


		public long getTotalAmount() {
			return item.getAmt()-totalDiscount;
		}
	}

	private static class HelperReward {
		final long amount;
		final int count;

		public HelperReward(int count, long amount) {
			this.amount = amount;
			this.count = count;
		}

	}

	private final List<HelperItem> itemList = new ArrayList<HelperItem>();
	private final int blk;
	private final Map<Integer, HelperReward> department = new HashMap<Integer, HelperReward>();

	public PromotionByDepartment(int blk) {
		this.blk = blk;
		process();
	}

	/**
	 * Without a block number, the totals go to block 1.
	 */
	public PromotionByDepartment() {
		this.blk = 1;
		process();
	}

	private void process() {
		itemList.clear();
		processDiscount();
		processDepartment();
	}

	public void addToDpt() {
		for (Map.Entry<Integer, HelperReward> e : department.entrySet()) {
			RunTime.get().registry.addDpt(e.getKey(), blk, e.getValue().count, e.getValue().amount);
		}
	}

	private void processDepartment() {
		for (HelperItem itm : itemList) {
			HelperReward total = department.get(itm.item.getDpt());
			if (total == null) {
				department.put(itm.item.getDpt(), new HelperReward(1, itm.totalDiscount));
			} else {
				// HelperReward cannot change, so a new one replaces it, with the count one higher
				// and the discounts summed.
				department.put(itm.item.getDpt(), new HelperReward(total.count + 1, itm.totalDiscount + total.amount));
			}
		}
	}

	private void processDiscount() {
		final RunTime runtime = RunTime.get();
		final List items = runtime.transaction.getCleanItems();
		for (int i = 0; i < items.size(); i++) {
			final Item item = (Item)items.get(i);
			final Reward[] rewards = runtime.dp.getItemDiscountRewards(item, false, true, true);
			final HelperItem helperItem = new HelperItem(item);
			helperItem.addDiscount(rewards);
			itemList.add(helperItem);
		}

		// Totals are taken once, before any global discount, so every global reward is prorated on
		// the same base.
		final List<Long> totals = new ArrayList<>();
		for (int j = 0; j < itemList.size(); j++) {
			totals.add(itemList.get(j).getTotalAmount());
		}

		final Reward rewards[] = runtime.dp.getGlobalDiscountRewards(false, true);

		// spread each global discount over the items in proportion to their totals
		for (int i = 0; i < rewards.length; i++) {
			final long totalDiscount = Math.abs(DPMgr.getInstance().getExtendedProratedRewardAmount(rewards[i]));
			if (totalDiscount != 0) {
				final Prorate prorate = Prorate.create(totals, totalDiscount);
				final List<Long> result = prorate.get();
				// result is read by item index, so it holds one share per entry in totals, in the
				// same order.
				for (int j = 0; j < itemList.size(); j++) {
					itemList.get(j).addDiscount(rewards[i], result.get(j));
				}
			}
		}
	}

}
