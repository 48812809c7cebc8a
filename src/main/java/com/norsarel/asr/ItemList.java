/*
 * Keeps Itemdata entries in order, stamping each with a one-character id and its list position,
 * and searches from a position by id.
 */
package com.norsarel.asr;

import java.util.ArrayList;

/**
 * <p>Description: ListaArticulos donde los numeros son codigo de articulos.</p>
 */
class ItemList extends ArrayList<Itemdata>
{

	void addElement( char id, Itemdata ptr )
	{
		ptr.id = id;
		ptr.index = this.size();
		add( ptr );
	}

	Itemdata getElement( int ind )
	{
		return get( ind );
	}

	Itemdata getElement( char id, int ind, int step )
	{
		// The search starts one step past ind, so ind -1 with step 1 scans from 0. '*' matches any
		// id, and step 0 checks only that one slot.
		ind += step;
		while( ind >= 0 && ind < this.size() )
		{
			Itemdata ptr = getElement( ind );
			if( id == '*' || ptr.id == id )
			{
				return ptr;
			}
			if( step == 0 )
			{
				break;
			}
			ind += step;
		}
		return null;
	}
}
