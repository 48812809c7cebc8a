package com.norsarel.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Set;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * PLU search screen: ActionSearchPlu configured with SearchPluByHash scans the local PLU file for
 * the words keyed and fills the search table.
 */
public class PluSearchTest
{
	@BeforeClass
	public static void setUp() throws Exception
	{
		ItemRulesTest.configure("searchplu.xml");
		// Opened once for the class; every search scans this file.
		Table.lPLU = new HshIo("PLU", 16, 80, 0, false);
		Table.lPLU.open(ItemRulesTest.RES, "S_HSHPLU.DAT", 0);
	}

	/** Keys the text and runs action1 as the event table does; returns the eans of the last page shown. */
	static Set<String> search(String text, String lastStatus) throws Exception
	{
		ItemRulesTest.SHOWN.clear();
		// The words are placed in the input buffer as if keyed.
		Action.input.pb = text;
		assertTrue(Action.getByName("com.norsarel.asr.ActionSearchPlu").exec(0, 1).isOk());
		Set<String> eans = new TreeSet<String>();
		// Polls up to 100 × 50 ms = 5 s for the search to end.
		for (int i = 0; i < 100; i++)
		{
			Object last = ItemRulesTest.SHOWN.isEmpty() ? null : ItemRulesTest.SHOWN.get(ItemRulesTest.SHOWN.size() - 1);
			// A row with no cells and the expected status marks the end. A null status compares as
			// "null".
			if (last instanceof IGdPos.TableDataView && ((IGdPos.TableDataView) last).getRow().length == 0
					&& String.valueOf(lastStatus).equals(String.valueOf(((IGdPos.TableDataView) last).getStatus())))
			{
				for (Object o : ItemRulesTest.SHOWN)
					if (o instanceof IGdPos.TableDataView && ((IGdPos.TableDataView) o).getRow().length == 5)
						eans.add(((IGdPos.TableDataView) o).getRow()[0].toString().trim());
				return eans;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("search did not end: " + ItemRulesTest.SHOWN);
	}

	@Test
	public void wordsFindTheirItems() throws Exception
	{
		Set<String> eans = search("leche", null);
		assertEquals("[7790000000011, 7790000000035]", eans.toString());
		/* the configured empty-search message */
		assertTrue(search("ARROZ", "NADA").isEmpty());
	}
}
