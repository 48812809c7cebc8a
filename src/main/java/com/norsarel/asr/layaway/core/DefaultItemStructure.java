/*
 * Decides whether an item can go on layaway. Group -1 admits every item, and a positive Group
 * admits only its members. Failing that, a positive ExclusionGroup admits everything except its
 * members, and with neither set no item qualifies.
 */
package com.norsarel.asr.layaway.core;

import com.norsarel.asr.Item;
import com.norsarel.asr.ItemMgr;

public class DefaultItemStructure
{

	public static boolean isLayaway(Item item)
	{
		if (Config.Group == -1)
			return true;
		else if (Config.Group > 0)
			return ItemMgr.getInstance().isItemInGroup(Config.Group, item);
		else if (Config.ExclusionGroup > 0)
		{
			if (ItemMgr.getInstance().isItemInGroup(Config.ExclusionGroup, item) == true)
				return false;
			return true;
		}
		return false;
	}
}
