package com.norsarel.asr.switch_bbr;

import com.norsarel.asr.Item;

/**
 * PIN item sold or voided in the transaction, with whether the switch approved it.
 */
public class ItemPin {

	private final Item item;
	/**
	 * Stays false until setApproved(true). The item itself never changes.
	 */
	private boolean approved = false;

	public ItemPin(Item item) {
		this.item = item;
	}

	public Item getItem() {
		return item;
	}

	public boolean isApproved() {
		return approved;
	}

	public void setApproved(boolean approved) {
		this.approved = approved;
	}
}
