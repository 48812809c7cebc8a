/*
 * Shows a sliding window of at most windowSize rows from the content list in the inherited table.
 * startIndex and endIndex bound the half-open range that refresh copies into the table, and
 * selectedItem is the selected row within that window, not an index into content. Scrolling moves
 * the window one row; item scrolling moves the selection first and shifts the window only at its
 * edges.
 */
package com.norsarel.asr.xui;

import com.norsarel.asr.xml.xgui.XpanelType;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

public class XTableWindow extends XTable
{
	public final List<Object[]> content = new ArrayList<Object[]>();
	private final int windowSize;
	
	public XTableWindow(XPanel parent, XpanelType.XtableType config)
	{
		super(parent, config);
		// Window height comes from the configured row count, or 9 when none is positive.
		if(config.getRows() > 0) windowSize = config.getRows();
		else windowSize = 9;
		getJTable().addMouseListener(new MouseAdapter(){
			// Copies a mouse selection into selectedItem so later keyboard scrolling continues
			// from the clicked row.
			public void mouseClicked(MouseEvent e){
				int selectedRow = getJTable().getSelectedRow();
				if(selectedRow != -1){
					selectedItem = selectedRow;
					getJTable().getSelectionModel().setSelectionInterval(selectedItem, selectedItem);
				}
			}
		});
	}
	public int getStartIndex()
	{
		return startIndex;
	}
	public int getEndIndex()
	{
		return endIndex;
	}
	
	/**
	 * Only appends and resets the window to the first rows, without the parent's length check; the
	 * table shows the change after refresh is called.
	 */
	public void add(Object[] row)
	{
		content.add(row);
		startIndex = 0;
		endIndex = Math.min(content.size(), startIndex+windowSize);
	}
	public void clear()
	{
		super.clear();
		startIndex = 0;
		endIndex = 0;
		content.clear();
		// Row flags are keyed by content index (view row plus startIndex), so they are dropped
		// along with the content.
		clearRowProperties();
	}
	public void refresh()
	{
		super.clear();
		List<Object[]> rows = new ArrayList<Object[]>();
		for(int i=startIndex; i<endIndex; i++)
		{
			rows.add(content.get(i));
		}
		super.add(rows);
		super.getJTable().getSelectionModel().setSelectionInterval(selectedItem, selectedItem);
	}
	public void scroll(boolean down)
	{
		if(down)
		{
			if(endIndex < content.size())
			{
				startIndex++;
				endIndex++;
				refresh();
			}
		}
		else
		{
			if(startIndex > 0)
			{
				startIndex--;
				endIndex--;
				refresh();
			}
		}
	}
	public int selectedItem = 0;
	public void scrollByItem(boolean down){
	
		if(down)
		{
			// E.g. window 9 and 20 rows: with selectedItem 8 on the bottom row, a step down moves
			// the window to start 1, end 10 and keeps the selection on the bottom row.
			if(selectedItem < windowSize-1  && selectedItem < content.size()-1){
				selectedItem++;
				super.getJTable().getSelectionModel().setSelectionInterval(selectedItem, selectedItem);
			}else {
				if(endIndex < content.size()){
					startIndex++;
					endIndex++;
					refresh();
					super.getJTable().getSelectionModel().setSelectionInterval(selectedItem, selectedItem);
				}
			}
		}
		else
		{
			if(selectedItem > 0){
				selectedItem--;
				super.getJTable().getSelectionModel().setSelectionInterval(selectedItem, selectedItem);
			}else{ 
				if(startIndex > 0){
					startIndex--;
					endIndex--;
					refresh();
					super.getJTable().getSelectionModel().setSelectionInterval(selectedItem, selectedItem);
				} 
			}
		}
	}
	public void selectLastItem(){
		super.getJTable().getSelectionModel().setSelectionInterval(endIndex-1-startIndex,endIndex-1-startIndex );
		selectedItem = endIndex-1-startIndex;
	}
	public void scrollToEnd()
	{
		endIndex = content.size();
		// E.g. 20 rows and window 9 give start 11 and end 20, and selectLastItem then selects view
		// row 8.
		startIndex = endIndex - windowSize;
		if(startIndex < 0){
			startIndex = 0;
		}
		refresh();
		selectLastItem();
	}
	/**
	 * ind is an index into content; the window ends at the last row unless ind lies before it,
	 * in which case the window starts at ind.
	 */
	public void selectItem(int ind){
		endIndex = content.size();
		startIndex = endIndex - windowSize;
		if(startIndex < 0){
			startIndex = 0;
		}
		// E.g. 20 rows, window 9: ind 15 keeps start 11 and selects view row 4, while ind 5 moves
		// the window to start 5, end 14 and selects view row 0.
		if(ind < startIndex){
			startIndex = ind;
			endIndex = Math.min(content.size(), startIndex+windowSize);
		}
		refresh();

		super.getJTable().getSelectionModel().setSelectionInterval(ind-startIndex,ind-startIndex );
		selectedItem = ind-startIndex;
		
	}
	public int startIndex = 0; 
	public int endIndex = 0;	
}
