/*
 * Lazily created shared instance holding up to 20 levels, each an inclusive 1-based character
 * range used to cut one level out of a structure string.
 */
package com.norsarel.asr;

class ItemStructureMgr
{
	static ItemStructureMgr instance = null;

	static final int MAX_LEVELS = 20;

	private int levels = 0;

	private int[] beginIndex = new int[ MAX_LEVELS ];

	private int[] endIndex = new int[ MAX_LEVELS ];

	public ItemStructureMgr()
	{
	}

	public static ItemStructureMgr getInstance()
	{
		if( instance == null )
		{
			instance = new ItemStructureMgr();
		}
		return instance;

	}

	public void addLevel(int beginIndex, int endIndex)
	{
		// Levels added beyond MAX_LEVELS are silently dropped.
		if( levels < MAX_LEVELS )
		{
			this.beginIndex[ levels ] = beginIndex;
			this.endIndex[ levels ] = endIndex;
			levels++;
		}
	}

	public String getStructure( String structure , int level )
	{
		String result = "";
		if( level > 0  && level <= levels )
		{
			try
			{
				// Start becomes 0-based and end serves as the exclusive bound, so range 3 to 5 on
				// "ABCDEFG" gives "CDE". An unknown level or a failed substring yields an empty
				// string.
				result = structure.substring( this.beginIndex[ level - 1 ] - 1, this.endIndex[ level - 1 ] );
			}
			catch(Exception ex)
			{
				//a veces es posible que nos manden el atributo de estructura vacio
			}
		}
		return result;
	}
}
