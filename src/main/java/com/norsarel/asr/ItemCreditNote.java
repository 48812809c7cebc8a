/*
 * Represents one sale line as a credit-note entry: it copies barcode, signed quantity, absolute
 * price, weight and data-entry values from an Itemdata, and discounts then lower its price and
 * total. equals decides when two lines count as the same article. Unit lines compare by barcode,
 * primary data-entry keys and, when needed, price. Weighed lines compare by barcode, unit-price
 * availability, and original price or weight. A static counter, cleared by resetId, gives each
 * line built from an Itemdata a rising internalId.
 */
package com.norsarel.asr;

import java.util.List;

/**
 * Define los objetos relacionados con articulos para ser usados en la
 * administración de las notas de credito.
 *
 */
public class ItemCreditNote{

	private String barCode;
	private int quantity;
	private int weight;
	private int price;
	private int originalPrice;
	private int dpGroup;
	private long totalItem;
	private boolean itemWeight;
	private boolean unitPriceAvaliable;
	private List<InputResult> dataEntryValues;
	private boolean hasPriceOverride;
	private int internalId;
	/**
	 * Shared by all instances and pre-incremented in the Itemdata constructor, so after a reset
	 * the first id is 1. The no-argument constructor leaves internalId at 0.
	 */
	private static int id = 0;
	private final int reasonCodePriceOverride;
	private final int hashPrice;
	private final boolean agroupWeightItems;

	public ItemCreditNote(){
		reasonCodePriceOverride = 0;
		hashPrice = -1;
		agroupWeightItems = true;
	}

	public ItemCreditNote( Itemdata item, boolean agroupWeightItems ){
		// Quantity is scaled by dec; for example qty 2 and dec 1000 give 2000, which
		// getQuantityItems turns back into 2. Any of the low six bits of spf1 flips the sign.
		int quantity = item.qty * item.dec;
		totalItem = item.getPrice() * item.qty;
		//if the quantity is negative
		if( (item.spf1 & 0x3F) > 0 )
			quantity = -quantity;
		setBarCode( item.number.trim() );
		setQuantity( quantity );
		setPrice( item.getPrice() );
		// Copied after setPrice, so originalPrice holds the absolute value and stays fixed while
		// addDiscount lowers price.
		originalPrice = price;
		setWeight( item.dec );
		itemWeight = item.isWeight();
		unitPriceAvaliable = item.ext == 0;
		dataEntryValues = item.copyDataEntryList();
		hasPriceOverride = item.prcrd != 0;
		internalId = ++id;
		reasonCodePriceOverride = item.reasonCodePriceOverride;
		hashPrice = item.hashPrice;
		this.agroupWeightItems = agroupWeightItems;
	}

	public ItemCreditNote( Itemdata item ){
		this( item, true );
	}

	/**
	 * Retorna una cadena de texto relacionada con el articulo.
	 * @return Un representación en texto de este articulo.
	 */
	public String toString(){
		return "Barcode="+barCode+", Qty="+quantity+", price="+price;
	}

	public List<InputResult> getDataEntryValues(){
		return dataEntryValues;
	}

	public String getBarCode(){
		return this.barCode;
	}

	public void setBarCode( String barCode ){
		this.barCode = barCode.trim();
	}

	public int getQuantity(){
		return this.quantity;
	}
	
	/**
	 * Integer division truncates toward zero: 2500 gives 2, 999 gives 0, -2000 gives -2.
	 */
	public int getQuantityItems(){
		return this.quantity/1000;
	}

	public void setQuantity( int quantity ){
		this.quantity = quantity;
	}

	@Override
	public boolean equals( Object obj ){
		if( !(obj instanceof ItemCreditNote) )
			return false;
		ItemCreditNote other = ( ItemCreditNote )obj;
		// Unit lines need the same barcode, then matching data-entry values if either side has a
		// primary key, then equal prices if either side has a price override or a hashPrice of 0.
		if( !this.itemWeight ){
			boolean eq = other.getBarCode().equals( this.getBarCode() );
			if( eq && (this.hasAnyDataEntryKey() || other.hasAnyDataEntryKey()) )
				eq = this.equalsByDataEntry( other );
			if( eq && (this.hasPriceOverride || other.hasPriceOverride) )
				if( this.getPrice() != other.getPrice() )
					eq = false;
			if( eq && (this.hashPrice == 0 || other.hashPrice == 0) )
				if( this.getPrice() != other.getPrice() )
					eq = false;
			return eq;
		} else{
			// With grouping off, only lines sharing an internalId can match. Two lines without
			// unit price match on original price; two with unit price match on weight and, under a
			// price override, on price. A mixed pair is never equal.
			if( other.getBarCode().equals( this.getBarCode() ) ){
				if( !agroupWeightItems ){
					if( other.getInternalId() != this.getInternalId() )
						return false;
				}
				if( !other.isUnitPriceAvaliable() && !this.isUnitPriceAvaliable() ){
					if( other.getOriginalPrice() == this.getOriginalPrice() )
						return true;
				}
				if( other.isUnitPriceAvaliable() && this.isUnitPriceAvaliable() ){
					if( other.getWeight() == this.getWeight() ){
						boolean eq = true;
						if( this.hasPriceOverride || other.hasPriceOverride ){
							if( this.getPrice() != other.getPrice() )
								eq = false;
						}
						return eq;
					}
				}
			}
		}
		return false;
	}

	public boolean equalsByDataEntry( ItemCreditNote item ){
		return DataEntryReceptor.validateItemDataEntryList( dataEntryValues,
		                                                    item.getDataEntryValues() );
	}

	/**
	 * Keyed on barcode only, since every branch of equals requires equal barcodes.
	 */
	@Override
	public int hashCode(){
		return getBarCode().hashCode();
	}

	public boolean isCodeBarEqual( String codeBar ){
		return FmtIo.leftFill( this.getBarCode(), 16, '0' ).equals(
		        FmtIo.leftFill( codeBar, 16, '0' ) );
	}

	public int getPrice(){
		return price;
	}

	public void setPrice( int price ){
		this.price = Math.abs( price );
	}

	public int getOriginalPrice(){
		return originalPrice;
	}

	public int getWeight(){
		return weight;
	}

	public void setWeight( int weight ){
		this.weight = weight;
	}

	public void setDPGroup( int dpGroup ){
		this.dpGroup = dpGroup;
	}

	public int getDPGroup(){
		return dpGroup;
	}

	public void setTotalItem( long totalItem ) {
		this.totalItem = totalItem;
	}

	public long getTotalItem(){
		return totalItem;
	}

	/**
	 * For unit lines the discount is spread over the item count: 100 over 3 items takes 33 off
	 * price and 100 off totalItem. When the count is 0 or less, only totalItem changes.
	 */
	public void addDiscount( long discount ){
		if( !itemWeight ){
			int qtyItems = getQuantityItems();
			int unitaryDiscount = 0;
			if( qtyItems > 0 )
				unitaryDiscount = ( int )(discount / qtyItems);
			this.price = this.price - unitaryDiscount;
			this.totalItem = this.totalItem - discount;
		} else{
			// For weighed lines with a unit price and nonzero weight, the discount is scaled per
			// 1000 of weight: 50 at weight 250 gives round(50000/250) = 200 off price. Otherwise
			// the full discount comes off price.
			long unitDiscount = discount;
			if( unitPriceAvaliable && weight != 0 ){
				unitDiscount = Math.round( ( (double )discount * 1000) / weight );
			}
			this.price = ( int )(this.price - unitDiscount);
			this.totalItem = this.totalItem - discount;
		}
	}

	/**
	 * Calcular y adiciona el descuento aplicables al articulo dependiendo si el articulo es
	 * por volumen o es un articulo por peso. 
	 */
	public void addDiscount( long discount , int quantity){
		if( !itemWeight ){
			// A nonzero quantity argument replaces the count from getQuantityItems.
			int qtyItems = (quantity != 0 ? quantity : getQuantityItems());
			int unitaryDiscount = 0;
			if( qtyItems > 0 )
				unitaryDiscount = ( int )(discount / qtyItems);
			this.price = this.price - unitaryDiscount;
			this.totalItem = this.totalItem - discount;
		} else{
			long unitDiscount = discount;
			if( unitPriceAvaliable && weight != 0 ){
				unitDiscount = Math.round( ( (double )discount * 1000) / weight );
			}
			this.price = ( int )(this.price - unitDiscount);
			this.totalItem = this.totalItem - discount;
		}
	}

	public boolean isUnitPriceAvaliable(){
		return unitPriceAvaliable;
	}

	/**
	 * Returns false for a null or empty list, and true at the first entry that is a primary key.
	 */
	public boolean hasAnyDataEntryKey(){
		if( dataEntryValues != null )
		{
			for( InputResult i : dataEntryValues )
			{
				if( i.isPrimaryKey() )
					return true;
			}
		}
		return false;
	}
	
	public int getInternalId(){
		return internalId;
	}
	
	static void resetId(){
		id = 0;
	}

	public boolean isPriceOverride(){
		return hasPriceOverride;
	}

	public void setHasPriceOverride(boolean hasPriceOverride){
		this.hasPriceOverride = hasPriceOverride;
	}

	public boolean isItemWeight(){
		return this.itemWeight;
	}

	public int getReasonCodePriceOverride(){
		return reasonCodePriceOverride;
	}
}
