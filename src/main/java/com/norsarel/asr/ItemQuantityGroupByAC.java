package com.norsarel.asr;

/**
 * Grupo de articulos por Action Code que acumula dependiendo del tipo de
 * agrupamiento especificado (peso o cantidad).
 *
 */
class ItemQuantityGroupByAC extends ItemGroupByAC{

	private final int quantity;
	private final int type;
	private static final int TYPE_WEIGHT=1;
	private static final int TYPE_QUANTITY=2;

	public ItemQuantityGroupByAC( int actionCode, int mode, int groupNumber, String subCode,
			int quantity, int type, String errorMessage ){
		super( actionCode, mode, groupNumber, subCode, errorMessage );
		this.quantity = quantity;
		this.type = type;
	}
	
	public static int getTypeFromString(String type){
		if( type!=null && type.trim().equalsIgnoreCase( "weight" ) )
			return TYPE_WEIGHT;
		if( type!=null && type.trim().equalsIgnoreCase( "quantity" ) )
			return TYPE_QUANTITY;
		// Any other or null text gives 0, which makes getAccumulated return null.
		return 0;
	}

	/**
	 * Metodo que acumula dependiendo del tipo de agrupamiento
	 * TYPE_WEIGHT : acumula pesos
	 * TYPE_QUANTITY : acumula cantidades
	 */
	public Integer getAccumulated(Itemdata itm){
		// Weight accumulation only applies when the incoming item is itself weighed. Otherwise
		// null is returned.
		if (type == TYPE_WEIGHT && itm.isWeight()){
			return new Integer( getTotalQuantityInGroup(super.getGroupNumber(), itm)[0] );
		}
		else if ( type == TYPE_QUANTITY ){
			return new Integer( getTotalQuantityInGroup(super.getGroupNumber(), itm)[1] );
		}
		return null;
	}

	/**
	 * Metodo utilizado para obtener la cantidad total y el peso total de un
	 * grupo especifico, sumando el articulo dado y los articulos de la transaccion.
	 * quantity[0] = peso
	 * quantity[1] = cantidad
	 */
	private int[] getTotalQuantityInGroup( int groupNumber, Itemdata itm ){

		RunTime runtime = RunTime.get();
		runtime.transaction.getCleanItems();
		int[] quantity = new int[2];
		
		// The incoming item adds its dec as weight without multiplying by qty, whereas items in
		// the transaction add dec times qty.
		quantity[0] = itm.getDec();
		quantity[1] = itm.getQty();
		for( int i = 0; i < runtime.transaction.getCleanItemsSize(); i++ ){
			if( isInGroup( runtime.transaction.getCleanItems( i ) ) ){
				quantity[1] += runtime.transaction.getCleanItems( i ).getQty();
				if( runtime.transaction.getCleanItems( i ).isWeight() )
					quantity[0] += runtime.transaction.getCleanItems( i ).getDec() *
							runtime.transaction.getCleanItems( i ).getQty();
			}
		}
		
		return quantity;
	}
	
	public boolean isQualified( int accumulated ){
		
		// A configured quantity of 0 never qualifies.
		if( quantity != 0 && quantity <= accumulated ) { 
			return true;
		}
		return false;
	}
}
