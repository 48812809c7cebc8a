package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * this class storages the deposit refund group information and compute different deposits values
 */

public class DepositRefundGroupMgr {
	/**
	 * Lazily created without synchronization.
	 */
	private static DepositRefundGroupMgr instance;
	/**
	 * Group codes index arrays of this size, so a code outside 0 to 9 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final int MAX_GROUP = 10;

	/** configDepositRefundAsItemVoid is true when Item Void is used instead of transaction void */
	private boolean configDepositRefundAsItemVoid;

	private HashSet<DepositRefundGroup> depositRefundGroupList;

	/**
	 * Constructor.
	 */
	public DepositRefundGroupMgr() {
		super();
		this.configDepositRefundAsItemVoid = false;
		this.depositRefundGroupList = new HashSet<DepositRefundGroup>();
	}

	/**
	 * Updates only the price for a deposit refund group. This method can be called by an external source to
	 * update a price that may have been defined by other sources. The price is only set for groups whose
	 * deposit price has not been found yet.
	 * 
	 * @param depositGroup group for which the price must be set.
	 * @param price Money price for the group.
	 */
	public void updatePrice(int depositGroup, int price) {
		for (Iterator<DepositRefundGroup> itg = this.depositRefundGroupList.iterator(); itg.hasNext();) {
			DepositRefundGroup group = itg.next();
			// Only a group without a found price is updated, so a price from the item lookup is
			// not overwritten.
			if (group.getCode() == depositGroup && !group.isDepositFound()) {
				group.setDepositRefundPrice(price);
			}
		}
	}

	/**
	 * Singleton. Returns the instance of this class.
	 * 
	 * @return DepositRefundGroupMgr.
	 */
	public static DepositRefundGroupMgr getInstance() {
		if (instance == null) {
			instance = new DepositRefundGroupMgr();
		}
		return instance;
	}

	/**
	 * Finds the MFC price information for each deposit refund group. If configDepositRefundAsItemVoid is
	 * true, nothing is computed.
	 */
	public void initialize() {
		if (!this.configDepositRefundAsItemVoid) {
			// For a "Void Item" setup there is no need to compute
			Iterator<DepositRefundGroup> itg = this.depositRefundGroupList.iterator();
			while (itg.hasNext()) {
				itg.next().findPriceRefund();
			}
		}
	}

	/**
	 * Returns true if all the defined deposits are available to be computed. If so, a Deposit Refund
	 * transaction will be able to proceed.
	 * 
	 * @return boolean : true if the deposits are available. False otherwise.
	 */
	public boolean isDepositsAvailable() {
		if (this.configDepositRefundAsItemVoid) {
			return true;
		} else {
			Iterator<DepositRefundGroup> itg = this.depositRefundGroupList.iterator();
			while (itg.hasNext()) {
				DepositRefundGroup group = itg.next();
				// findPriceRefund is retried only for groups still missing a price; one missing
				// price blocks the transaction.
				if (!group.isDepositFound() && !group.findPriceRefund()) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * Adds a deposit refund group to the list.
	 * 
	 * @param group deposit definition to add.
	 */
	public void addDepositRefundGroup(DepositRefundGroup group) {
		this.depositRefundGroupList.add(group);
	}

	/**
	 * Deconstructs a deposit refund bar code into the different deposit refund groups and computes the
	 * quantity for each deposit. This information can then be used by <code>printDepositRefund</code> before
	 * requesting the total refund value that will be printed.
	 * 
	 * @param depositRefundList list of deposit refund bar codes that will create the deposit refund
	 *        transaction. The array returned is an int[] with a fixed maximum group of MAX_GROUP (10) items.
	 *        A non zero entry indicates that deposits at that group code index are found in a bar code and
	 *        the quantities are computed from each bar code, and added for each group.
	 * @return int[10] the total deposits per group found for all the bar codes.
	 */
	public int[] computeQuantityDepositRefund(List depositRefundList) {
		int[] result = new int[MAX_GROUP];
		for (Iterator it = depositRefundList.iterator(); it.hasNext();) {
			DepositRefund refund = (DepositRefund) it.next();
			for (Iterator<DepositRefundGroup> itg = this.depositRefundGroupList.iterator(); itg.hasNext();) {
				DepositRefundGroup group = itg.next();
				// Groups sharing a code add into the same slot.
				result[group.getCode()] += group.getQuantityDeposits(refund.getBarCode());
			}
		}
		return result;
	}

	/**
	 * Returns the total refund price for all the deposit groups.
	 * 
	 * @param quantityByGroup int[] array of quantities for each deposit group. Each different deposit group
	 *        range is used as the index for an array position that holds the number of deposits found for
	 *        the bar code for that group. This method simply adds the refund amount for each group multiplied
	 *        by the quantity requested on each group.
	 * @return total refund amount, negated for a void transaction.
	 */
	public long getTotalRefund(int[] quantityByGroup) {
		long result = 0;
		for (Iterator<DepositRefundGroup> itg = this.depositRefundGroupList.iterator(); itg.hasNext();) {
			DepositRefundGroup group = itg.next();
			// getPriceRefund is negative, so the sum is a negative refund unless a void
			// transaction flips it.
			result += group.getPriceRefund() * quantityByGroup[group.getCode()];
		}
		if (Struc.tra.isAnyVoidTransaction()) {
			result = -result;
		}
		return result;
	}

	/**
	 * Sends to <code>action2</code> each item bar code that requires a number of deposits. Normally the
	 * quantity argument will have a set of numbers from the method <code>computeQuantityDepositRefund</code>.
	 * For each quantity that is not zero, the respective groupCode index of the defined deposit group is
	 * found and processed. This also handles the processing of passing Item Void or Transaction Void commands
	 * depending on the configuration.
	 * 
	 * @param originalQuantityByGroup Each different deposit group range is used as the index for an array
	 *        position that holds the number of deposits found for that deposit group. For each quantity that
	 *        is not zero, the deposit group is found, and processed against each respective quantity.
	 * @return int[] numbers of deposits printed for all the groups.
	 */
	public int[] printDepositRefund(int[] originalQuantityByGroup) {
		// Store the next and alt event values so they can be restored after printing.
		int next = Action.event.nxt;
		int alt = Action.event.alt;
		Iterator<DepositRefundGroup> itg = this.depositRefundGroupList.iterator();
		// Working on a copy leaves the caller's quantities untouched while they are counted down.
		int[] quantityByGroup = originalQuantityByGroup.clone();
		int[] printed = new int[MAX_GROUP];
		if (this.configDepositRefundAsItemVoid) {
			Log.group(this.getClass()).info("QuantityByGroup Before Print: " + toString(quantityByGroup));

		}
		Item item = null;
		while (itg.hasNext()) {
			DepositRefundGroup group = itg.next();
			if (quantityByGroup[group.getCode()] > 0) {
				if (this.configDepositRefundAsItemVoid) {
					final RunTime runtime = RunTime.get();
					while (quantityByGroup[group.getCode()] > 0) {
						String ean = null;
						if (group.getItemCode() == null) {
							// Without a configured item code, the item to void is looked up in the
							// transaction by deposit group.
							item = runtime.transaction.getItemByDepositGroup(group.getCode());
							if (item != null) {
								ean = item.getEanupc().trim();
							}
						} else {
							ean = group.getItemCode().trim();
						}
						if (ean == null) {
							// No item to void for this group; the remaining quantity stays
							// unprinted.
							break;
						}
						int quantity = 0;
						if (runtime.transaction.getCleanItemQuantity(ean) <= 0) {
							// The first item has no quantity left to void, so later items of the
							// same group are tried. If none is found, quantity stays 0 and the
							// outer loop ends.
							while (item != null) {
								item = runtime.transaction.getNextItemByDepositGroup(group.getCode());
								if (item != null) {
									ean = item.getEanupc().trim();
									if (runtime.transaction.getCleanItemQuantity(ean) <= 0) {
										continue;
									}
									quantity = runtime.transaction.voidItem(ean, quantityByGroup[group.getCode()],
											0, 16);
									break;
								}
							}
							if (quantity == 0) {
								break;
							}
						} else {
							quantity = runtime.transaction.voidItem(ean, quantityByGroup[group.getCode()], 0,
									16);
							// Stops the loop instead of retrying forever when nothing could be
							// voided.
							if (quantity == 0) {
								// Error encountered Abort.
								break;
							}
						}
						quantityByGroup[group.getCode()] -= quantity;
						printed[group.getCode()] += quantity;
					}
				} else {
					// The item is sold through the normal pricing action with the full group
					// quantity as a refund, and printed is not updated on this path.
					Basis.input.reset(group.getItemCode());
					Struc.itm = Itemdata.create();
					Struc.itm.qty = quantityByGroup[group.getCode()];
					Struc.itm.setEnableAskForSupervisor(false);
					Struc.itm.setComputeAsDeposit(false);
					Struc.itm.depositRefund = true;
					Action.get(GdPrice.class).action2(0);
				}
			}
		}
		if (this.configDepositRefundAsItemVoid) {
			Log.group(this.getClass()).info("QuantityByGroup: " + toString(quantityByGroup));
		}
		// action2 may change the event routing; the values saved on entry are restored.
		Action.event.nxt = next;
		Action.event.alt = alt;
		return printed;
	}

	public static String toString(int[] as) {
		// Each value is followed by ", ", including the last one.
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < as.length; i++) {
			buffer.append(as[i] + ", ");
		}
		return buffer.toString();
	}

	/**
	 * Returns the group name for a deposit group code. If the requested group code has not been defined, an
	 * empty string is returned.
	 * 
	 * @param groupCode deposit group code.
	 * @return group name or an empty string.
	 */
	public String getGroupName(int groupCode) {
		for (Iterator<DepositRefundGroup> itg = this.depositRefundGroupList.iterator(); itg.hasNext();) {
			DepositRefundGroup group = itg.next();
			if (group.getCode() == groupCode) {
				return group.getName();
			}
		}
		return "";
	}

	/**
	 * Returns the iterator for the deposit refund definitions.
	 * 
	 * @return iterator over the deposit refund groups.
	 */
	public Iterator<DepositRefundGroup> getDepositRefundGroupIterator() {
		return this.depositRefundGroupList.iterator();
	}

	/**
	 * Returns the maximum number of deposits that is possible for a deposit group. Ex. For a deposit type
	 * defined from index 3 to 5, the maximum will be 999. For 3 to 4 the maximum will be 99.
	 * 
	 * @param groupCode deposit group code.
	 * @return maximum number of deposits, or 0 if the group is not defined.
	 */
	public int getMaxDepositsInGroup(int groupCode) {
		for (Iterator<DepositRefundGroup> itg = this.depositRefundGroupList.iterator(); itg.hasNext();) {
			DepositRefundGroup group = itg.next();
			if (group.getCode() == groupCode) {
				return group.getMaxDepostis();
			}
		}
		return 0;
	}

	/**
	 * Returns how many deposit refund groups have been defined.
	 * 
	 * @return int number of groups defined.
	 */
	public int getGroupCount() {
		return this.depositRefundGroupList.size();
	}

	/**
	 * Indicate if this configuration indicates Deposit Refund as Item Void.
	 * 
	 * @param depositRefundAsItemVoid true to use Item Void.
	 */
	public void setDepositRefundAsItemVoid(boolean depositRefundAsItemVoid) {
		this.configDepositRefundAsItemVoid = depositRefundAsItemVoid;
	}

	/**
	 * Returns true if deposits deposit refund are configured with Item Void instead of transaction void.
	 * 
	 * @return boolean
	 */
	public boolean isConfigDepositRefundAsItemVoid() {
		return configDepositRefundAsItemVoid;
	}

	/**
	 * Method that will take a base itemCode, get the respective deposit group definition for that itemCode, and use the definition to create a 
	 * bar code string with the numbers of deposits required for a quantity defined by the <code>depositsToAdd</code> argument.   
	 * @param depositItemCode itemCode that matches an existing deposit group definition.
	 * @param depositsToAdd	number of deposits that must be recorded in the bar code definition.
	 * @return base bar code changed to have a deposit quantity based on the  <code>depositsToAdd</code> argument.
	 */
	public String getOriginalBarCode(String depositItemCode, int depositsToAdd) {
		if (!this.configDepositRefundAsItemVoid) {
			String barCode = depositItemCode;
			// Padded to 16 characters
			String code = FmtIo.editTxt(depositItemCode, 16);
			for (Iterator<DepositRefundGroup> itg = this.depositRefundGroupList.iterator(); itg.hasNext();) {

				DepositRefundGroup depositRefundGroup = itg.next();
				// getItemCode may be null for a group, so equals is called on the padded code. The code
				// is padded to 16 characters to match the stored item code.
				if (code.equals(depositRefundGroup.getItemCode())) {
					barCode = depositRefundGroup.getBarCodeForQuantity(depositItemCode, depositsToAdd);
					break;
				}
			}
			// An unmatched code is returned unchanged.
			depositItemCode = barCode;
		}
		return depositItemCode;
	}
}
