package com.norsarel.asr.switch_bbr;

/**
 * PIN product of the switch: items of the item group are sold as PINs of the EPS code.
 */
public class EPSPin {

	private final int itemGroup;
	private final int epsCode;

	/**
	 * Immutable pair, read by SwitchPin.
	 */
	public EPSPin(int itemGroup, int epsCode) {
		this.itemGroup = itemGroup;
		this.epsCode = epsCode;
	}

	public int getItemGroup() {
		return itemGroup;
	}

	public int getEpsCode() {
		return epsCode;
	}
}
