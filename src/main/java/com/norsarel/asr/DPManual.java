/*
 * Records discounts that are entered by hand rather than produced by the promotion engine, by
 * building Reward objects and handing them to the shared DPMgr. Transaction-level rewards are
 * processed and published at once. Item-level rewards are queued in additionalItemReward by
 * manualItemEntry and are processed only when itemEntryEvent attaches them to an item. Entry ids
 * come from the manager's entryID counter so that rewards and items can be matched, and
 * deleteManualRewards removes rewards by promotion code and optional entry id.
 */
package com.norsarel.asr;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This Class stores all the DP manual logic.
 */

public class DPManual {
	/**
	 * The shared manager owns the reward list, the item list, the entry id counter and the
	 * published totals; each public method here reads or changes it.
	 */
	private DPMgr dp;
	public DPManual(DPMgr dp) {
		this.dp = dp;
	}


	/**
	 * Drops both the manual flag and any queued item rewards, so nothing queued before a cancel
	 * reaches the next item.
	 */
	void cancelTransaction() {
		manualRewards = false;
		additionalItemReward.clear();
	}
	/**
	 * Unlike cancelTransaction, this leaves additionalItemReward untouched; only itemEntryEvent,
	 * clearAdditionalItemRewards or cancelTransaction empty that queue.
	 */
	void endTransaction() {
		manualRewards = false;
	}
	
	/** Used for manual transaction rewards */
	public void manualTransactionReward(int index, String promotionCode, int rewardType, String promotionDescription, int extendedRewardAmount, int rewardDepartment, boolean skipDpItemizer, boolean incItemizers) {
		// Defaults extendedRewardDepartment to 0 and excludeIDC to false.
		manualTransactionReward(index, promotionCode, rewardType, promotionDescription, extendedRewardAmount, rewardDepartment, 0, skipDpItemizer, incItemizers, false);
	}

	public void manualTransactionReward(int index, String promotionCode, int rewardType, String promotionDescription, int extendedRewardAmount, int rewardDepartment, int extendedRewardDepartment, boolean skipDpItemizer, boolean incItemizers) {
		// Same as the full form, with excludeIDC set to false.
		manualTransactionReward(index, promotionCode, rewardType, promotionDescription, extendedRewardAmount, rewardDepartment, extendedRewardDepartment, skipDpItemizer, incItemizers, false);
	}
	
	/** Used for manual transaction */
	public void manualTransactionReward(int index, String promotionCode, int rewardType, String promotionDescription, int extendedRewardAmount, int rewardDepartment, int extendedRewardDepartment, boolean skipDpItemizer,boolean incItemizers, boolean excludeIDC) {
		Reward reward = dp.createReward(rewardDepartment);
		// The post-increment gives the reward the counter's current value and then advances the
		// counter.
		reward.entryID = dp.entryID++;
		reward.rewardID = index;
		// promotionCode must hold a whole number once trimmed. Otherwise Integer.parseInt throws
		// NumberFormatException before the reward is processed.
		reward.promotionCode = Integer.parseInt(promotionCode.trim());
		reward.promotionDescription = promotionDescription;
		reward.rewardType = rewardType;
		// Discounts are stored as negative extended amounts with a positive base. For example,
		// passing 250 gives extendedRewardAmount -250 and baseRewardAmount 250.
		reward.extendedRewardAmount = -extendedRewardAmount;
		reward.extendedProratedRewardAmount = -extendedRewardAmount;
		reward.baseRewardAmount = extendedRewardAmount;
		// A transaction reward is counted as one unit and 1000 weight units, measured against the
		// current transaction amount.
		reward.quantitySold = 1;
		reward.weightSold = 1000;
		reward.dollarsSold = Struc.tra.amt;
		reward.quantityDiscounted = 1;
		reward.weightDiscounted = 1000;
		reward.dollarsDiscounted = Struc.tra.amt;
		reward.detailedDataReward = 1;
		reward.summarizedActivityReward = 1;
		reward.rewardDepartment = rewardDepartment;
		reward.extendedRewardDepartment = extendedRewardDepartment;
		reward.manualReward = true;
		reward.skipDpItemizer = skipDpItemizer;
		reward.excludeFromIDC = excludeIDC;
		dp.proccessReward(reward,false);
		// Recomputing the totals before publishing makes the published DP.totalDiscount include
		// this reward; Math.abs turns the negative sum positive.
		dp.computeTotalDiscounts();
		dp.publishPropertyEvent("DP.totalDiscount", Long.valueOf(Math.abs(dp.totalDiscount+dp.totalNotAffected+dp.getTotalRewardModfier())).toString());
		dp.publishPropertyEvent("DP.messageRewards",dp.getMessageRewards(true));		
		// Itemizers receive the same negative amount stored on the reward, for example -250.
		if (incItemizers) 
			dp.incItemizers(-extendedRewardAmount, true, true, false);
	}
	
	public void deleteManualRewards(long promotionCode, boolean incItemizers) {
		// An entry id of 0 matches rewards with any entry id.
		deleteManualRewards(promotionCode, 0, incItemizers);
	}
	
	/** Delete all rewards based on the promotionCode */
	public void deleteManualRewards(long promotionCode, int dpEntryId, boolean incItemizers) {
		boolean publish = false;
		long totalDeleted = 0;
		// The list is walked from the end, so removing index j only shifts elements already
		// visited. For the same reason, size can safely be read once at the start.
		for (int i=0,size=dp.rewards.size(); i<size; i++) {
			int j = size-1-i;
			Reward reward = dp.rewards.get(j);
			// Only manual rewards match, and a dpEntryId of zero or less turns off the entry id
			// check.
			if (reward.manualReward && reward.promotionCode==promotionCode && (dpEntryId<=0 || reward.getEntryID()==dpEntryId)) {
				publish = true;
				// This sums the stored negative amounts; for example, two rewards of -250 give
				// -500.
				totalDeleted += reward.getExtendedRewardAmount();
				dp.rewards.remove(j);
			}
		}
		// Totals are recomputed even when nothing matched, but the events are published only after
		// at least one removal.
		dp.computeTotalDiscounts();
		if (publish) {
			dp.publishPropertyEvent("DP.totalDiscount", Long.valueOf(Math.abs(dp.totalDiscount+dp.totalNotAffected+dp.getTotalRewardModfier())).toString());
			dp.publishPropertyEvent("DP.messageRewards",dp.getMessageRewards(true));
		}
		// incItemizers is still called, with 0, when nothing was deleted.
		if (incItemizers) 
			dp.incItemizers(totalDeleted, true, false, true);
	}
	
	/**
	 * Item rewards queued by manualItemEntry wait here until the next itemEntryEvent attaches them
	 * to an item.
	 */
	private final List<Reward> additionalItemReward = new ArrayList<Reward>();
	/**
	 * Set by startManualDp, cleared by cancelTransaction and endTransaction, and read through
	 * isManualRewards.
	 */
	private boolean manualRewards = false;

	public void startManualDp() {
		manualRewards = true;
	}
	
	boolean isManualRewards() {
		return manualRewards;
	}

	public void clearAdditionalItemRewards() {
		additionalItemReward.clear();
	}
	
	/** Meant for manual transactions or non dp codes */
	public static class ManualReward implements Serializable {
		/**
		 * Immutable carrier for the arguments of one manualItemEntry call; discount is a positive
		 * amount that becomes a negative extended amount on the Reward.
		 */
		public final String promotionCode;
		public final String promotionDescription;
		public final long discount;
		public final int rewardDepartment;
		public final int extendedRewardDepartment;
		public final int rewardId;
		public final int quantity;
		public final boolean consolidate;

		public ManualReward(String promotionCode, String promotionDescription, long discount, int rewardDepartment, int extendedRewardDepartment, int rewardId, int quantity, boolean consolidate) {
			this.promotionCode = promotionCode;
			this.promotionDescription = promotionDescription;
			this.discount = discount;
			this.rewardDepartment = rewardDepartment;
			this.extendedRewardDepartment = extendedRewardDepartment;
			this.rewardId = rewardId;
			this.quantity = quantity;
			this.consolidate = consolidate;
		}
	}
	
	public void manualItemEntry(List<ManualReward> rewards) {
		// One entry id is taken for the whole list, so all of its rewards share it, while each
		// single-reward overload takes its own id.
		int id = dp.entryID++;
		for (ManualReward r : rewards) {
			manualItemEntry(id, r.promotionCode, r.promotionDescription, r.discount, r.rewardDepartment, r.extendedRewardDepartment, r.rewardId, r.quantity, r.consolidate, false);
		}
	}
	
	/** Meant for manual transactions or non dp codes */
	public void manualItemEntry(String promotionCode, String promotionDescription, long discount, int rewardDepartment, int extendedRewardDepartment, int rewardId, int quantity, boolean consolidate) {
		manualItemEntry(dp.entryID++, promotionCode, promotionDescription, discount, rewardDepartment, extendedRewardDepartment, rewardId, quantity, consolidate, false);
	}
	
	/** Meant for manual transactions or non dp codes */
	public void manualItemEntry(String promotionCode, String promotionDescription, long discount, int rewardDepartment, int extendedRewardDepartment, int rewardId, int quantity, boolean consolidate, boolean excludeIDC) {
		manualItemEntry(dp.entryID++, promotionCode, promotionDescription, discount, rewardDepartment, extendedRewardDepartment, rewardId, quantity, consolidate, excludeIDC);
	}
	
	/** Meant for manual transactions or non dp codes */
	private void manualItemEntry(int entryID, String promotionCode, String promotionDescription, long discount, int rewardDepartment, int extendedRewardDepartment, int rewardId, int quantity, boolean consolidate, boolean excludeIDC) {
		// Unlike manualTransactionReward, this only queues the reward, with an unknown type and
		// the given quantity. Nothing is processed or published until itemEntryEvent runs.
		Reward reward = dp.createReward(rewardDepartment);
		reward.entryID = entryID;
		reward.rewardID = rewardId;
		reward.promotionCode = Integer.parseInt(promotionCode.trim());
		reward.promotionDescription = promotionDescription;
		reward.rewardType = DPConst.DP_REWARD_UNKNOWN;
		reward.extendedRewardAmount = -discount;
		reward.extendedProratedRewardAmount = -discount;
		reward.baseRewardAmount = discount;
		reward.quantitySold = quantity;
		reward.weightSold = 1000;
		reward.dollarsSold = Struc.tra.amt;
		reward.quantityDiscounted = quantity;
		reward.weightDiscounted = 1000;
		reward.dollarsDiscounted = Struc.tra.amt;
		reward.detailedDataReward = 1;
		reward.summarizedActivityReward = 1;
		reward.manualReward = true;
		reward.rewardDepartment = rewardDepartment;
		reward.extendedRewardDepartment = extendedRewardDepartment;
		reward.consolidate = consolidate;
		reward.excludeFromIDC = excludeIDC;
		additionalItemReward.add(reward);
	}

	/** For non itemizer shared entries */
	public void itemEntryEvent(Item itm, boolean update, boolean setItemDPEntryID) {
		// Defaults sendTotals to false.
		itemEntryEvent(itm, update, setItemDPEntryID, false);
	}

	/** For non itemizer shared entries */
	public void itemEntryEvent(Item itm, boolean update, boolean setItemDPEntryID, boolean sendTotals) {
		boolean itemized = false;
		// Each queued reward is tied to the item by entry id. With setItemDPEntryID, the item
		// takes the reward's id, so after several rewards it holds the last one's id; otherwise
		// the reward takes the item's id. Null entries are skipped.
		for (int i=0; i<additionalItemReward.size();i++) {
			Reward manualItemReward = additionalItemReward.get(i);
			if (manualItemReward != null) {
				if (setItemDPEntryID)
					itm.DPEntryID = (int)manualItemReward.entryID;
				else
					manualItemReward.entryID= itm.DPEntryID;
				// The itemized flag limits the itemizer update to once per call, using the item
				// amount and its void state, however many rewards are queued.
				if (update && !itemized) {
					dp.incItemizers(itm.amt, true, false, itm.isVoid());
					itemized = true;
				}
				// Totals are recomputed after every reward rather than once at the end.
				dp.proccessReward(manualItemReward,false);
				dp.computeTotalDiscounts();
			}
		}
		// The item copy is added to the manager's item list whenever update is set, even when the
		// queue is empty.
		if (update) {
			Itemdata item = itm.copy();
			dp.items.add(item);
		}
		// Rewards are updated before the totals are sent.
		if (sendTotals) {
			dp.updateRewards();
			dp.sendTotals();			
		}
		// Emptying the queue means each queued reward is processed for one item only.
		additionalItemReward.clear();
	}

	/** For Shared Entries. */
	public void itemEntryEvent(Item itm, boolean update) {
		// Shared entries always stamp the item with the reward's entry id.
		itemEntryEvent(itm, update, true);
	}

}
