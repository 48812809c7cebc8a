package com.norsarel.asr;

import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Action that shows a plu search.
 * 
 * @see #configure(String, Attributes, String)
 */
public class ActionSearchPlu extends ActionStub implements IPOSConfigure, ISearchPlu.ICallback
{
	/** Default message for searching */
	private String configMessageSearching = "BUSCANDO";
	/** Default message for empty search */
	private String configMessageEmptySearch = "BUSQUEDA VACIA";
	/** Default message for next page */
	private String configMessageNext = ">";
	/** Default message for prev page */
	private String configMessagePrev = "<";
	/** Default message for not sold items */
	private String configItemNotSold = "ARTICULO NO VENDIDO";
	/** Default message for error */
	private String configMessageError = "ERROR REALIZANDO BUSQUEDA";
	
	/** Window size, default 10 */
	private int configSize = 10;


	/** Plu handler */
	private ISearchPlu handler;

	/** Is there a more pages */
	private boolean more;
	/** Current page */
	private int page;
	/** Internal search string */
	private String text;
	/** Has error in last page */
	private boolean error;
	/** Search type */
	private boolean searchType;


	/** 
	 * List of shown plus, this list contains the plus which are shown in vrtRender  
	 */
	private List<ISearchPlu.Plu> pluList = new ArrayList<ISearchPlu.Plu>();

	/* (non-Javadoc)
	 * @see com.norsarel.asr.ActionStub#action0(com.norsarel.asr.Event, com.norsarel.asr.RunTime, int)
	 */
	public ErrorCode action0(Event touchedEvent, RunTime rt, int arg)
	{
		return ErrorCode.ok();
	}

	/* (non-Javadoc)
	 * @see com.norsarel.asr.ActionStub#action1(com.norsarel.asr.Event, com.norsarel.asr.RunTime, int)
	 */
	public ErrorCode action1(Event touchedEvent, RunTime rt, int arg)
	{
		// Every entry point except action0 returns early while the handler is busy, so a running
		// search is never restarted or its page state changed under it.
		if (handler.isBusy())
			return ErrorCode.ok();
	
		// A null keyboard buffer leaves the current page and list untouched.
		String kbd = rt.getKeyboardBuffer();
		if (kbd == null)
			// No text in kbd buffer, stay in page
			return ErrorCode.ok();
		text = kbd;

		// Reinit actual page
		page = 0;
		// Init search type
		searchType = arg > 0;
		// Search first page
		search(arg > 0, text, false);

		return ErrorCode.ok();
	}

	/* (non-Javadoc)
	 * @see com.norsarel.asr.ActionStub#action2(com.norsarel.asr.Event, com.norsarel.asr.RunTime, int)
	 */
	public ErrorCode action2(Event touchedEvent, RunTime rt, int arg)
	{
		if (handler.isBusy())
			return ErrorCode.ok();

		Log.group(this.getClass()).info("Nextpage: " + arg);

		// Determines if there is toa search page
		boolean searchPage = false;
		// An arg of 1 pages backwards and any other value pages forward, so the page counter never
		// goes below zero.
		if (arg == 1 && page == 0)
		{
			// Already in the first page, cant page backwards
			searchPage = false;
		}
		else if (arg == 1)
		{
			// Can page backwards, Try last page
			searchPage = true;
			// The page is decremented before the search, so the handler receives the already moved
			// page number.
			page--;
			
			// last page is at least the fist one
			if (page < 0)
				page = 0;
		}
		else if (more)
		{
			// If there is more pages
			searchPage = true;
			// Forward paging happens only when the last result reported more pages; otherwise no
			// search is started.
			page++;
		}

		// Search new page		
		if (searchPage)
			search(searchType, text, arg == 1);
		
		return ErrorCode.ok();
	}

	/**
	 * Go next or prev the vector under construction
	 * 
	 * @param backwards <code>0</code> to go forward, other values to go backwards.
	 */
	public void roll(int backwards)
	{
		if (handler.isBusy())
			return;
			
		Log.group(this.getClass()).info("Roll: " + backwards);
		// If not busy, rolls
		Action.gui.panel.dataViewRoll(backwards == 0);

		int index = Action.gui.dataViewGetSelectedItem().position;
		if (index >= 0 && index < pluList.size())
		{
			// Update prompt line
			RunTime.get().displayDisplayLineTitle(pluList.get(index).text);
		}
	}

	/* (non-Javadoc)
	 * @see com.norsarel.asr.ActionStub#action3(com.norsarel.asr.Event, com.norsarel.asr.RunTime, int)
	 */
	public ErrorCode action3(Event touchedEvent, RunTime rt, int arg)
	{
		// If greater or equal 10 it works as a roll
		if (arg >= 10)
		{
			// Values of 10 and above are roll commands whose last digit is the direction; for
			// example 10 rolls forward and 11 rolls backward.
			roll(arg % 10);
			return ErrorCode.ok();
		}
		// If busy, does nothing
		if (handler.isBusy())
			return ErrorCode.ok();

		// A negative position means no row is selected.
		int index = Action.gui.dataViewGetSelectedItem().position;
		Log.group(this.getClass()).info("Selected index = " + index);

		if (index >= 0)
		{
			// Reaching the last row going forward, or the first row going backward, turns the step
			// into a page change instead of a roll.
			if (arg == 0)
			{
				// If going forward and at the end, go to next page
				if (index == pluList.size() - 1)
					action2(touchedEvent, rt, arg);
				else
					roll(arg);
			}
			else
			{
				// If going backward and at the start, go prev page
				if (index == 0)
					action2(touchedEvent, rt, arg);
				else
					roll(arg);
			}
		} // If nothing is selected and there is nothing on the list, page again
		else if (pluList.size() == 0)
		{
			// With nothing selected and an empty list, the step falls through to paging so an
			// empty page can still be left.
			action2(touchedEvent, rt, arg);
		}

		return ErrorCode.ok();
	}

	/* (non-Javadoc)
	 * @see com.norsarel.asr.ActionStub#action4(com.norsarel.asr.Event, com.norsarel.asr.RunTime, int)
	 */
	public ErrorCode action4(Event touchedEvent, RunTime rt, int arg)
	{
		if (handler.isBusy())
			return ErrorCode.ok();

		int index = Action.gui.dataViewGetSelectedItem().position;
		Log.group(this.getClass()).info("Selected index = " + index);

		// The position is checked against the list because the view selection and pluList can
		// drift apart while results are replaced.
		if (index >= 0 && index < pluList.size())
		{
			// Add the selected item
			boolean rta = RunTime.get().transaction.addItemWithPrice(pluList.get(index).ean.trim(), 0, 0, 0, true);
			// On success the view is cleared and the event returns to the previous mode; on
			// failure the list stays so another item can be chosen.
			if (rta)
			{
				// End action
				action9(touchedEvent, rt, arg);
				// Return to previous mode
				touchedEvent.setGotoAlter();
			}
			else
			{
				// If item not added, display message
				RunTime.get().panel.clearLink(configItemNotSold, 1);
			}
		}

		return ErrorCode.ok();
	}

	/* (non-Javadoc)
	 * @see com.norsarel.asr.ActionStub#action5(com.norsarel.asr.Event, com.norsarel.asr.RunTime, int)
	 */
	public ErrorCode action5(Event touchedEvent, RunTime rt, int arg)
	{
		if (handler.isBusy())
			return ErrorCode.ok();
		
		int index = Action.gui.dataViewGetSelectedItem().position;
		Log.group(this.getClass()).info("Selected index = " + index);

		// Searching by the selected item's additional text restarts at page zero and switches the
		// search type to by-additional for later paging.
		if (index >= 0 && index < pluList.size())
		{
			// Search text
			String text = pluList.get(index).additionalText;
			
			// If there is text to search, 
			if (text != null && text.length() > 0)
			{
				// First page
				page = 0;
				// Search type is now from other plus
				searchType = true;
				this.text = text;
				// Search
				search(true, text, false);
			}
		}

		return ErrorCode.ok();
	}

	/**
	 * This code is used to stop the searching proccess or return to previous mode.  
	 * 
	 * @param touchedEvent An asr event.
	 * @param rt The runtime object.
	 * @param arg Not used.
	 * 
	 * @return Always return OK.
	 */
	public ErrorCode action8(Event touchedEvent, RunTime rt, int arg)
	{
		// While busy this only stops the search and leaves the mode; the view and paging state are
		// reset only when idle.
		if (handler.isBusy())
		{
			handler.stop();
			
			// Return to previous mode
			touchedEvent.setGotoAlter();
		}
		else
		{
			// Update prompt line
			RunTime.get().displayDisplayLineTitle(Mnemo.getInfo(ctl.mode > 0 ? ctl.mode + 17 : 53));
			// Print status
			updateStatus("");
			// Clear
			gui.dataViewClear(8, new IGdPos.TableDataView("table.plu", null, true));

			// Remove all objects from the global plu list
			pluList.clear();
			// reset search page
			more = false;
			// Resetting page and more makes the next page request start from the first page.
			page = 0;
			
			// Stop searching
			handler.stop();
		}
		
		return ErrorCode.ok();
	}

	/**
	 * Clears the search view and resets the paging state.
	 * 
	 * @param touchedEvent An asr event.
	 * @param rt The runtime object.
	 * @param arg Not used.
	 * 
	 * @return Always return OK.
	 * 
	 * @see Event
	 * @see RunTime
	 */
	public ErrorCode action9(Event touchedEvent, RunTime rt, int arg)
	{
		// Update prompt line
		RunTime.get().displayDisplayLineTitle(Mnemo.getInfo(ctl.mode > 0 ? ctl.mode + 17 : 53));
		// Print status
		updateStatus("");
		// Clear
		gui.dataViewClear(8, new IGdPos.TableDataView("table.plu", null, false));
		
		// Remove all objects from the global plu list
		pluList.clear();
		// reset search page
		more = false;
		// Differs from action8 only in the flag passed to the clear call and in always resetting,
		// busy or not.
		page = 0;

		// Stop searching
		handler.stop();
		
		return ErrorCode.ok();
	}

	/** 
	 * Adds the current status to the information window.
	 *
	 * @param status	The text to add.
	 */
	private void updateStatus(String status)
	{
		// An empty row array with a status text writes only the status line of view 8.
		gui.dataViewAddData(8, new IGdPos.TableDataView("table.plu", new String[0], status), true);
	}

	/* (non-Javadoc)
	 * @see com.norsarel.asr.ISearchPlu.ICallback#end(boolean)
	 */
	public void end(boolean firstRecord)
	{
		// Ignored after a reported error so the error status is not overwritten, and when no
		// search is running.
		if (!handler.isBusy() || error)
			return;
		
		int index = Action.gui.dataViewGetSelectedItem().position;
		if (index >= 0 && index < pluList.size())
			// Update prompt line
			RunTime.get().displayDisplayLineTitle(pluList.get(index).text);
		else
			RunTime.get().displayDisplayLineTitle(Mnemo.getInfo(ctl.mode > 0 ? ctl.mode + 17 : 53));
				
		// The page indicator is shown whenever paging is possible in either direction; a single
		// page shows no indicator.
		if (more || page > 0)
			updateStatus(getCurrentPage());
		else if (pluList.size() == 0)
			updateStatus(configMessageEmptySearch);
		else
			updateStatus(null);
	
		// Select the first row
		if (firstRecord)
			gui.dataViewSelectItem(0);
	}
	
	/**
	 * Returns the current page string.
	 * 
	 * @return The current page string.
	 */
	private String getCurrentPage()
	{
		// If not first page, add 'back' message
		if (page > 0)
		{
			// If there is more pages, add next
			if (more)
				return configMessagePrev + " " + Util.padLeft("" + (page + 1), 2, '0') + " " + configMessageNext;
			else
				// If this is the last page, add spaces to next
				return configMessagePrev + " " + Util.padLeft("" + (page + 1), 2, '0') + " " + Util.padLeft("", configMessageNext.length(), ' ');
		}
		else
		{
			// Pad left 'back' message	
			// Account for back message and two spaces
			return Util.padLeft("", configMessagePrev.length(), ' ') + " " + Util.padLeft("01", 2, ' ') + " " + configMessageNext;  
		}
	}

	/* (non-Javadoc)
	 * @see com.norsarel.asr.ISearchPlu.ICallback#found(boolean, java.util.Collection)
	 */
	public void found(boolean more, Collection<ISearchPlu.Plu> plus)
	{
		// Clear the searching message
		gui.dataViewClear(8, new IGdPos.TableDataView("table.plu", configMessageSearching, true));

		// Creates pluList
		pluList.clear();
		// pluList mirrors the rows added to view 8 in the same order, so view positions index into
		// it.
		pluList.addAll(plus);
		
		// An empty result shows the empty-search message instead of rows.
		if (plus.size() == 0)
		{
			updateStatus(configMessageEmptySearch);
		}
		else
		{
			// Add searched plus
			for (ISearchPlu.Plu plu : plus)
				gui.dataViewAddData(8, new IGdPos.TableDataView("table.plu", 
						new Object[] {plu.ean, plu.additionalText.trim(), plu.department.trim(), plu.text.trim(), new Long(plu.price)}, configMessageSearching), true);
		}

		// Save more pages
		this.more = more;
	}

	/**
	 * Searches plus.
	 * 
	 * @param byAdditional	<code>true</code> to search by additional text.
	 * @param text The text to search for. The text is split in tokens. 
	 * @param selectFirst	<code>true</code> to select the first position.
	 */
	private void search(boolean byAdditional, String text, boolean selectFirst)
	{
		Log.group(this.getClass()).info("Search: " + text);
		// The error flag is cleared per search so end() reports the new result.
		error = false;
		
		// Clear selected items
		pluList.clear();

		// Reset selection
		gui.dataViewSelect(8, new IGdPos.TableDataView("table.plu", new String[] {}, null));
		// Clear
		gui.dataViewClear(8, new IGdPos.TableDataView("table.plu", null, true));

		// Add search message
		updateStatus(configMessageSearching);
	
		// Split the input and add those tokens to the the tokens list
		List<String> ls = new ArrayList<String>();
		// Splitting on runs of whitespace gives one token per word; a leading space yields an
		// empty first token.
		String[] tmp = text.split("\\s+");
		for (String string : tmp)
			ls.add(string);
		
		// Search for the plus
		handler.search(this, configSize, page, byAdditional, ls, selectFirst);
	}

	/* (non-Javadoc)
	 * @see com.norsarel.asr.IPOSConfigure#configure(java.lang.String, org.xml.sax.Attributes)
	 */
	public void configure(String name, Attributes attrs)
	{
		// Names with the SearchHandler. prefix are forwarded to the handler with the prefix
		// removed.
		if (name.startsWith("SearchHandler."))
		{
			name = name.substring("SearchHandler.".length());
			if (handler instanceof IPOSConfigure)
				((IPOSConfigure) handler).configure(name, attrs);
		}
	}

	/* (non-Javadoc)
	 * @see com.norsarel.asr.IPOSConfigure#configure(java.lang.String, org.xml.sax.Attributes, java.lang.String)
	 */
	public void configure(String name, Attributes attrs, String value)
	{
		if (name.startsWith("SearchHandler."))
		{
			name = name.substring("SearchHandler.".length());
			// ClassName must come before other handler settings, since they are only forwarded
			// once the handler exists.
			if (name.equals("ClassName"))
				handler = (ISearchPlu) Util.createInstance(value);
			
			if (handler instanceof IPOSConfigure)
				((IPOSConfigure) handler).configure(name, attrs, value);
		}

		// Search window size
		if (name.equals("WindowSize"))
			configSize = Util.parseInt(value);
		
		// Messages
		if (name.equals("MessageSearching"))
			configMessageSearching = value;
		if (name.equals("MessageEmptySearch"))
			configMessageEmptySearch = value;
		if (name.equals("MessageNext"))
			configMessageNext = value;
		if (name.equals("MessagePrev"))
			configMessagePrev = value;
		if (name.equals("ItemNotSold"))
			configItemNotSold = value;
		if (name.equals("MessageError"))
			configMessageError = value;
	}

	/* (non-Javadoc)
	 * @see com.norsarel.asr.ISearchPlu.ICallback#error()
	 */
	public void error()
	{
		// Plu retrival has failed
		updateStatus(configMessageError);
		// Set after the status is written so end() leaves the error message visible.
		error = true;
	}
}
