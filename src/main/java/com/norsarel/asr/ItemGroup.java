package com.norsarel.asr;

import java.util.ArrayList;
import java.util.List;

/**
 * Define el grupo de articulos basados en el grupo de jerarquias de categoria
 * de articulos y estructura de articulos.
 *
 */
public class ItemGroup{

	private List<String> itemList;
	private List<ItemStructure> structureList;
	/**
	 * When voidItem is null, void state is ignored. Otherwise the item's isVoid must equal it for
	 * a match by item list; structure matches ignore it.
	 */
	private final Boolean voidItem;
	private final int code;

	public int getCode(){
		return code;
	}

	public ItemGroup( int code, Boolean voidItem ){
		this.code = code;
		this.voidItem = voidItem;
		itemList = new ArrayList<String>();
		structureList = new ArrayList<ItemStructure>();
	}

	/**
	 * Proced a actualizar la lista de articulos usando el codigo de barras del articulo
	 * @param itemCode codigo de barras del articulo
	 */
	public void addItem( String itemCode ){
		itemList.add( itemCode.trim() );
	}

	public void addItemStructure( String structure, int level ){
		structureList.add( new ItemStructure( structure, level ) );
	}

	/**
	 * Verifica si el articulo pertenece al grupo de articulos
	 * @param item
	 * @return true si el articulo existe en el grupo.
	 */
	public boolean isItemInGroup( Itemdata item ){
		// The chain number is used first, and the scanned number is used when the chain number is
		// blank.
		String itemCode = item.chaino.trim();
		//if the item wasn't made of an gtin, uses the original code scanned on the item
		if( itemCode != null && itemCode.trim().length() == 0 ) {
			itemCode = item.number.trim();
		}
		//returns true if the item code is in this group's item list
		for( int i = 0; i < itemList.size(); i++ ){
			if( itemList.get( i ).equals( itemCode ) && (voidItem == null ||
					(voidItem.booleanValue() == item.isVoid())) )
				return true;
		}
		for( int i = 0; i < structureList.size(); i++ ){
			ItemStructure itemStructure = structureList.get( i );
			// An item matches by structure when the substring at the configured level equals the
			// stored value. Out-of-range levels give "" and so fail to match any non-empty value.
			String value = ItemStructureMgr.getInstance().getStructure( item.structure,
			                                                            itemStructure.
			                                                                     getLevel() );
			if( value.equals( itemStructure.getStructure() ) )
			{
				return true;
			}
		}

		return false;
	}
}
