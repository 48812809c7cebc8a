package com.norsarel.asr;

import com.norsarel.jutils.EqualsUtil;
import com.norsarel.jutils.HashCodeUtil;

/**
 * Item data.
 */
public class Item extends Itemdata {

	/** Negative sales. */
	public final static int F_NEGSLS = 0X80;
	/** Deposit. */
	public final static int F_DPOSIT = 0X40;
	/** Weight. */
	public final static int F_WEIGHT = 0X20;
	/** No promotion. */
	public final static int F_XPROMO = 0X10;
	/** Special sales. */
	public final static int F_SPCSLS = 0X08;
	/** "On the slip" sale. */
	public final static int F_ONSLIP = 0X04;
	/** Skip sku. */
	public final static int F_SKPSKU = 0X02;
	/** Decimal qty. */
	public final static int F_DECQTY = 0X01;
	
	public Item() {
		super("ITEM");
	}

	public static Item create() {
		// Relies on Itemdata.create returning an Item; otherwise the cast fails.
		return Itemdata.create();
	}

	public String toString() {
		return number + ", Amt=" + amt + ", Qty=" + qty + ", IsWeight="
				+ isWeight();
	}

	public boolean equals(Object o) {
		if (this == o)
			return true;

		if (!(o instanceof Item))
			return false;

		Item i = (Item) o;
		// Equality uses price, dec and number only; hashCode must hash the same three fields to
		// stay consistent.
		return this.getPrice() == i.getPrice() && this.dec == i.dec
				&& EqualsUtil.areEqual(this.number, i.number);
	}

	public int hashCode() {
		int result = 23;

		result = HashCodeUtil.hash(result, this.getPrice());
		result = HashCodeUtil.hash(result, this.dec);
		result = HashCodeUtil.hash(result, this.number);
		return result;
	}

	/**
	 * @return <code>true</code> if this item is a orginal deposit refund item
	 */
	public boolean isOriginalDepositRefund() {
		// Both the negative sales and deposit bits must be set. Example: originalFlag 0xC0
		// matches, 0x80 alone does not.
		return (originalFlag & (F_NEGSLS | F_DPOSIT)) == (F_NEGSLS | F_DPOSIT);
	}

	/**
	 * @return <code>true</code> if this item is a orginal negative sales item
	 */
	public boolean isOriginalNegativeSales() {
		return (originalFlag & F_NEGSLS) == F_NEGSLS;
	}

	/**
	 * Obtains the PLU position.
	 * 
	 * @return PLU position
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * Determines if this item is a deposit refund.
	 * 
	 * @return <code>true</code> if it's a deposit refund
	 */
	public boolean isDepositRefund() {
		return depositRefund;
	}
	
	/**
	 * Builds and returns a copy of this Item.
	 * @return <tt>Item</tt> The copied instance.
	 */
	public Item copyItem() {
		return  (Item)super.copy();
	}

	/**
	 * Return <code>true</code> if the Item was excluded from promotions.
	 * 
	 * @return <code>true</code> to indicate that no discounts will be applied.
	 */
	public boolean isPromoExcluded() {
		return (flag & Item.F_XPROMO) != 0;
	}
	
	/**
	 * Set the VAT in the item.
	 * @param vat VAT total to set.
	 */
	public void setVat(int vat) {
		this.vat = vat;
	}
	
	/**
	 * Set the OriginalPrice in the item.
	 * @param originalPrice old price.
	 */
	public void setOriginalPrice(int originalPrice) {
		this.originalPrice = originalPrice;
	}
	
	/**
	 * Set the Stock Keeping Unit in the item.
	 * @param sku stock keeping unit.
	 */
	public void setSKU(String sku) {
		SKU = sku;
	}
	
	/**
	 * Return <code>true</code> if this item has been entered manually
	 * @return <code>true</code> if this item has been entered manually
	 */
	public boolean isManualEntry(){
		// Manual entry means no stat bits at all, so a scanned or repeated item is never manual.
		return this.stat == 0;
	}

	/**
	 * Return <code>true</code> if this item has been scanned
	 * @return <code>true</code> if this item has been scanned
	 */
	public boolean isScanned(){
		// Only bit 0 of stat is tested; other bits may be set as well.
		return (stat & 1) == 1;
	}
	
	/**
	 * Indicates whether this item has been entered before
	 * @return <code>true</code> if this item has been entered before
	 */
	public boolean isRepetition(){
		// Only bit 2 (value 4) is tested, so a repetition may also be scanned.
		return (stat & 4) == 4;
	}
	
}
