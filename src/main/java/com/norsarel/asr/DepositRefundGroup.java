package com.norsarel.asr;

import com.norsarel.jutils.Util;

/**
 * This class holds the definition for each deposit/refund group.
 */
class DepositRefundGroup {
	private final int code;
	private final String itemCode;
	private final String name;
	private final int beginIndex;
	private final int endIndex;
	private boolean depositFound;
	private long priceRefund;

	/**
	 * Constructor.
	 * 
	 * @param code Deposit Refund group code. Normally will be from 0 to 9. It references how each
	 *        Refund item bar code is associated to a number of deposits.
	 * @param name Group Name.
	 * @param itemCode item code of the deposit item, padded to 16 characters. May be null.
	 * @param beginIndex 1 based beginning position of deposit quantity in a bar code. Ex. If all deposit
	 *        references start at zero, then beginIndex should be set to 1.
	 * @param endIndex Last index substring value on each deposit bar code that defines the number of deposit
	 *        for the deposit group.
	 */
	public DepositRefundGroup(int code, String name, String itemCode, int beginIndex, int endIndex) {
		this.code = code;
		this.name = name;
		// Stored padded to 16 characters so it matches codes padded the same way, as in
		// getOriginalBarCode.
		this.itemCode = itemCode != null ? FmtIo.editTxt(itemCode, 16) : null;
		this.beginIndex = beginIndex;
		this.endIndex = endIndex;
		this.depositFound = false;
	}

	/**
	 * Returns the Group code.
	 * 
	 * @return Deposit Refund group code. Normally will be from 0 to 9. It references how each Refund item
	 *         bar code is associated to a number of deposits.
	 */
	public int getCode() {
		return code;
	}

	/**
	 * Updates this class with a price found elsewhere and marks the deposit price as found.
	 * 
	 * @param price Money price found for the deposit group. It is stored as a negative refund price.
	 * @see DepositRefundGroupMgr#updatePrice(int, int)
	 */
	public void setDepositRefundPrice(int price) {
		// The sign of the input is ignored; 250 or -250 both store -250.
		this.priceRefund = Math.abs(price) * -1;
		this.depositFound = true;
	}

	/**
	 * Find out if a MFC price can be computed for this deposit group. If so, it will be used. If a
	 * MFC price cannot be found, the method <code>setDepositRefundPrice</code> can still be called.
	 * 
	 * @return <code>true</code> if a price has been found and computed.
	 */
	public boolean findPriceRefund() {
		// The found flag is cleared first, so a failed lookup also discards a price set earlier by
		// setDepositRefundPrice.
		this.depositFound = false;
		// The lookup result is read from the shared Action.plu, which is replaced here before the
		// search.
		Action.plu = Itemdata.create();
		if (GdPrice.src_plu(this.itemCode, false).isOk()) {
			this.priceRefund = Math.abs(Action.plu.price) * -1;
			this.depositFound = true;
		}
		return depositFound;
	}

	/**
	 * Extract from a bar code the number of deposits based on the deposit group range of indexes.
	 * 
	 * @param barCode bar code for which the number of deposit must be extracted.
	 * @return Number of deposit.
	 */
	public int getQuantityDeposits(String barCode) {
		int result = 0;
		try {
			// beginIndex is 1-based and endIndex inclusive: with 3 and 5 on "1200045..." this
			// parses "000" to 0. A short or non-numeric bar code yields 0.
			result = Integer.parseInt(barCode.substring(this.beginIndex - 1, this.endIndex));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Total refund price for this group. This price at this time will be for only one deposit.
	 * 
	 * @return refund price for one deposit.
	 */
	public long getPriceRefund() {
		return this.priceRefund;
	}

	/**
	 * Mfc itemCode for the deposit needed to create a refund item.
	 * 
	 * @return item code of the deposit, or null if none was defined.
	 */
	public String getItemCode() {
		return this.itemCode;
	}

	public String getName() {
		return this.name;
	}

	/**
	 * Indicates the deposit price for the group has been found.
	 * 
	 * @return true if the deposit price is known.
	 */
	public boolean isDepositFound() {
		return this.depositFound;
	}

	public int getMaxDepostis() {
		// One less than 10 to the number of digits: positions 3 to 5 give 10^3 - 1 = 999.
		return (int) Math.pow(10, endIndex - beginIndex + 1) - 1;
	}

	/**
	 * Creates a bar code for the requested quantity for this deposit group.
	 * 
	 * @param barCode base bar code of the group.
	 * @param quantity number of deposits to put into the bar code.
	 * @return Bar code with the quantity for this group.
	 */
	public String getBarCodeForQuantity(String barCode, int quantity) {
		// The pad width is endIndex - beginIndex + 1, the digit count read by
		// getQuantityDeposits, and beginIndex is 1-based as it is there.
		String qty = Util.padLeft("" + quantity, endIndex - beginIndex + 1, '0');
		barCode = barCode.substring(0, beginIndex - 1) + qty + barCode.substring(endIndex);
		// The check digit is recomputed because the quantity digits changed.
		barCode = FmtIo.cdgSetup(barCode, Struc.ean_weights, 10);
		return barCode;
	}
}
