/*
 * Shows a list of object-array rows in a JTable whose shown columns, widths, alignment, formatting
 * and sort order come from a table configuration. Rows live in the rows list and the inner model
 * reads straight from it, so every add, clear or sort fires a structure change to make the table
 * reload. Each column gets its own CellRenderer, which formats values by mask, prefix and suffix.
 * When painting, it looks up per-row flags by row index offset by getStartIndex, to draw red text,
 * a red line across the cell or a bottom grid line.
 */
package com.norsarel.asr.xui;

import com.norsarel.asr.xml.xgui.Xcolumn;
import com.norsarel.asr.xml.xgui.XpanelType;
import com.norsarel.jutils.Mask;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

class XTable extends XComponent
{
	@SuppressWarnings("serial")
	private class TableModel extends AbstractTableModel
	{
		public int getColumnCount()
		{
			return columns;
		}
		public int getRowCount()
		{
			return rows.size();
		}
		public Object getValueAt(int row, int col)
		{
			return getData(row, col);
		}
		public String getColumnName(int column)
		{
			// The sort column is 1-based, and the marker is added only when it lies from 1 to
			// columns-1; e.g. with 3 columns and sort column 2, column 1 shows its name followed
			// by " ^" when ascending or " v" when descending.
			if(config.getSortColumn() > 0 && config.getSortColumn() < columns && config.getSortColumn()-1 == column)
				return getColumnConfig(column).getName() + " " + (config.isSortAscending() ? "^" : "v");
			return getColumnConfig(column).getName();
		}
		public boolean isCellEditable(int row, int col)
		{
			return false;
		}
		public void setValueAt(Object aValue, int row, int column) {}
	}
	
/**
 * Offset added to a view row to get the key used in rowsProperties; here it is 0, so keys are
 * plain view rows.
 */
public int getStartIndex()
{
	return 0;
}
public int getEndIndex()
{
	return 0;
}

/**
 * Per-row drawing flags; a row with no entry paints in black and takes its bottom grid line from
 * the configuration.
 */
class RowProperties{
	boolean underLine = false;
	boolean fontRed = false;
	boolean gridLine = true;
	public void setFontRed(boolean fontRed){
		this.fontRed = fontRed;
	}
	public boolean getFontRed(){
		return fontRed;
	}
	
	public void setUnderLine(boolean underLine){
		this.underLine =  underLine;
	}
	public boolean getUnderLine(){
		return underLine;
	}
	public void setGridLine(boolean gridLine){
		this.gridLine =  gridLine;
	}
	public boolean getGridLine(){
		return gridLine;
	}
}

public void clearRowProperties(){
	rowsProperties = new HashMap<Integer,XTable.RowProperties>();
}
/**
 * Keys use the same numbering paint uses (view row plus getStartIndex); a row seen for the first
 * time gets a fresh entry whose other flags keep their defaults, gridLine true.
 */
public void setPropertyRowUnderLine(int index, boolean underLine){
	if(rowsProperties.containsKey(new Integer(index))){
		RowProperties rowProperties = rowsProperties.get(new Integer(index));
		rowProperties.setUnderLine(underLine);
	}else{
		RowProperties rowProperties = new RowProperties();
		rowProperties.setUnderLine(underLine);
		rowsProperties.put(new Integer(index), rowProperties);
	}
}
public void setPropertyRowRedFont(int index, boolean redFont){
	if(rowsProperties.containsKey(new Integer(index))){
		RowProperties rowProperties = rowsProperties.get(new Integer(index));
		rowProperties.setFontRed(redFont);
	}else{
		RowProperties rowProperties = new RowProperties();
		rowProperties.setFontRed(redFont);
		rowsProperties.put(new Integer(index), rowProperties);
	}
}

public void setPropertyRowGridLine(int index, boolean gridLine){
	if(rowsProperties.containsKey(new Integer(index))){
		RowProperties rowProperties = rowsProperties.get(new Integer(index));
		rowProperties.setGridLine(gridLine);
	}else{
		RowProperties rowProperties = new RowProperties();
		rowProperties.setGridLine(gridLine);
		rowsProperties.put(new Integer(index), rowProperties);
	}
}

	private final XpanelType.XtableType config;
	private final List<Object[]> rows = new ArrayList<Object[]>();
	private final int columns;
	private Map<Integer, RowProperties> rowsProperties = new HashMap<Integer, RowProperties>(); 
	public XTable(XPanel parent, XpanelType.XtableType config)
	{
		super(create(config), parent, XConfig.createDimension(config.getSize()), XConfig.createPoint(config.getPosition()), null);
		this.config = config;
		getJTable().setName(config.getName());
		getJTable().setFocusable(false);
		// Only the leading run of visible columns is shown: counting stops at the first invisible
		// one, so visibility flags true, true, false, true give 2 columns and the fourth is never
		// shown.
		int columns = config.getXcolumn().size();
		for(int i=0; i<config.getXcolumn().size(); i++)
		{
			if(!config.getXcolumn().get(i).isVisible())
			{
				columns = i;
				break;
			}
		}
		this.columns = columns;
		if(config.getBackgroundColor() != null)
		{
			getJTable().setBackground(XTemplates.getInstance().getColor(config.getBackgroundColor()));
		}
		else if(config.isTransparent())
		{
			getJTable().setOpaque(false);
			((DefaultTableCellRenderer)getJTable().getDefaultRenderer(Object.class)).setOpaque(false);
		}
		if(config.getPosition() != null) getJTable().setLocation(getPosition());
		if(config.getSize() != null) getJTable().setSize(getSize());
		if(config.getFont() != null) getJTable().setFont(XTemplates.getInstance().getFont(config.getFont()));
		if(config.getGridColor() != null) getJTable().setGridColor(XTemplates.getInstance().getColor(config.getGridColor()));
		if(config.getBorder() != null) getJTable().setBorder(XConfig.createBorder(config.getBorder()));
		if(config.getBorder() != null) getJTable().getTableHeader().setBorder(XConfig.createBorder(config.getBorder()));
		if(config.getRowHeight() > 0) getJTable().setRowHeight(config.getRowHeight());
		// With zero spacing and horizontal lines off, the only horizontal rules are the ones
		// CellRenderer.paint draws per row.
		getJTable().setIntercellSpacing(new Dimension(0,0));
		getJTable().setShowHorizontalLines(false);
		getJTable().setShowVerticalLines(config.isShowVerticalGrid());
		int selectionMode = ListSelectionModel.SINGLE_SELECTION;
		if(config.getSelectionMode() != null) selectionMode = XConfig.createSelectionMode(config.getSelectionMode());
		ListSelectionModel listMod = getJTable().getSelectionModel();
		listMod.setSelectionMode(selectionMode);
		listMod.addListSelectionListener(getJTable());
		// Installing the model lets JTable build its TableColumns from the column count, which the
		// loop below then configures.
		getJTable().setModel(new TableModel());

		if(config.getHeaderColor() != null) 
		{
			JTableHeader header = getJTable().getTableHeader();
			header.setBackground(XTemplates.getInstance().getColor(config.getHeaderColor()));
		}
		// Turned off after setModel has created the columns, so later fireTableStructureChanged
		// calls keep the widths and renderers set below instead of rebuilding the columns.
		getJTable().setAutoCreateColumnsFromModel(false);
		for(int j=0; j<columns; j++)
		{
			TableColumn col = getJTable().getColumnModel().getColumn(j);
			col.setMaxWidth(getColumnConfig(j).getWidth());
			col.setPreferredWidth(getColumnConfig(j).getWidth());
			col.setWidth(getColumnConfig(j).getWidth());
			getJTable().getColumnModel().getColumn(j).setCellRenderer(new CellRenderer(
				getColumnConfig(j).getAlignment() != null ? XConfig.createAlignment(getColumnConfig(j).getAlignment()) : JLabel.CENTER, 
				getColumnConfig(j).getMask(),
				getColumnConfig(j).getPrefix(),
				getColumnConfig(j).getSufix(),
				getColumnConfig(j).getDecimalDigits()
			));
			if(config.isTransparent())
			{
				((CellRenderer)getJTable().getColumnModel().getColumn(j).getCellRenderer()).setOpaque(false);
			}
		}
	}

	class CellRenderer extends DefaultTableCellRenderer
	{
		private final String mask;
		private final String prefix;
		private final String sufix;
		private final int decimalDigits;
		public CellRenderer(int alignment, String mask, String prefix, String sufix, int decimalDigits)
		{
			this.mask = mask;
			this.prefix = prefix != null ? prefix : "";
			this.sufix = sufix != null ? sufix : "";
			this.decimalDigits = decimalDigits;
			setHorizontalAlignment(alignment);
		}
		@Override
		public void paint(Graphics g)
		{
			// Each cell is one row high, so its y divided by its height is its view row; e.g. row
			// height 20 and y 60 give row 3, plus the start index.
			int xrow = getY()/getHeight() + getStartIndex();
			RowProperties properties = rowsProperties.get(new Integer(xrow));
			if(properties != null && properties.getFontRed()){
				// The colour must be set on every paint, since one renderer instance paints every
				// cell of the column.
				setForeground(new Color(255,0,0));
			}else{
				setForeground(new Color(0,0,0));
			}
			super.paint(g);
			if(properties != null && properties.getUnderLine()){
				g.setColor(new Color(255,0,0));
				// Red line across the middle of the cell, drawn after the text so it lies over it.
				g.drawLine(0, this.getHeight()/2, this.getWidth(), this.getHeight()/2);
			}
			
			// Reduces to: with an entry, its gridLine flag decides; without one, the
			// configuration's horizontal-grid setting decides. The line sits on the cell's bottom
			// pixel row in the grid colour, or mid grey.
			if(((config.isShowHorizontalGrid() && (properties == null || properties.getGridLine())) || (properties!=null && properties.getGridLine() ))){
				if(config.getGridColor()!=null){
					g.setColor(XConfig.createColor(config.getGridColor()));
				}else{
					g.setColor(new Color(127, 127, 127));	
				}
				g.drawLine(0, this.getHeight()-1, this.getWidth(), this.getHeight()-1);
			} 
		}
		@Override
		public void setValue(Object value)
		{
			String newText = "";
			if(value == null)
			{
				setText("");
				return;
			}
			// No mask shows the value's toString; with a mask, Integer and Long go through a
			// DecimalFormat (the default number format for an empty mask), Strings through
			// Mask.applyStringMask and Dates through a SimpleDateFormat, and any other type shows
			// only prefix and suffix.
			if(mask == null) newText = value.toString();
			else if(value instanceof Integer || value instanceof Long)
			{
				NumberFormat df = DecimalFormat.getInstance();
				if(mask.length() != 0) df = new DecimalFormat(mask);
				long v = 0;
				if(value instanceof Long) v = ((Long)value).longValue();
				else v = ((Integer)value).longValue();
				// A positive decimalDigits is used as a divisor, e.g. value 1234 with
				// decimalDigits 100 formats the double 12.34.
				if(decimalDigits > 0) newText = df.format(((double)v /(double) decimalDigits));
				else newText = df.format(v);
			}
			else if(value instanceof String) newText = Mask.applyStringMask(value.toString(), mask);
			else if(value instanceof Date) newText = new SimpleDateFormat(mask).format((Date)value);
			setText(prefix + newText + sufix);
		}
	}
	
	/**
	 * Comparable values use compareTo, others their toString, with the arguments swapped for
	 * descending order.
	 */
	private static class ColumnSorter implements Comparator<Object[]>
	{
		int colIndex;
		boolean ascending;
		ColumnSorter(int colIndex, boolean ascending)
		{
			this.colIndex = colIndex;
			this.ascending = ascending;
		}
		public int compare(Object[] row1, Object[] row2)
		{
			Object o1 = row1[colIndex];
			Object o2 = row2[colIndex];
			
			// Treat empty strings like nulls
			if (o1 instanceof String && ((String) o1).length() == 0)
			{
				o1 = null;
			}
			if (o2 instanceof String && ((String) o2).length() == 0)
			{
				o2 = null;
			}

			// Sort nulls so they appear last, regardless
			// of sort order
			if (o1 == null && o2 == null)
			{
				return 0;
			}
			else if (o1 == null)
			{
				return 1;
			}
			else if (o2 == null)
			{
				return -1;
			}
			else if (o1 instanceof Comparable)
			{
				if (ascending)
				{
					return ((Comparable) o1).compareTo(o2);
				}
				else
				{
					return ((Comparable) o2).compareTo(o1);
				}
			}
			else
			{
				if (ascending)
				{
					return o1.toString().compareTo(o2.toString());
				}
				else
				{
					return o2.toString().compareTo(o1.toString());
				}
			}
		}
	}
	/**
	 * colIndex is 0-based here, unlike the 1-based sort column in the configuration.
	 */
	public void sortAll(int colIndex, boolean ascending)
	{
		Collections.sort(rows, new ColumnSorter(colIndex, ascending));
		refresh();
	}
	
	public JTable getJTable()
	{
		return (JTable)super.getComponent();
	}
	private static JComponent create(XpanelType.XtableType config)
	{
		return new JTable();
	}
	public XpanelType.XtableType getConfig()
	{
		return config;
	}
	
	public void refresh()
	{
		((AbstractTableModel)getJTable().getModel()).fireTableStructureChanged();	
	}
	private Xcolumn getColumnConfig(int j)
	{
		return config.getXcolumn().get(j);
	}
	private Object getData(int i, int c)
	{
		return rows.get(i)[c];
	}
	public void add(Object[] row)
	{
		// Rows shorter than the shown column count are rejected; longer ones are accepted and
		// their extra cells are never shown.
		if(row.length < columns)
		{
			throw new RuntimeException("Column Size Does Not Match: " + row.length + " != " + columns);
		}
		rows.add(row);
		// Each insert re-sorts the whole list when a sort column is configured, so the new row
		// lands at its sorted place, not at the end.
		if(config.getSortColumn() > 0) sortAll(config.getSortColumn()-1, config.isSortAscending());
		((AbstractTableModel)getJTable().getModel()).fireTableStructureChanged();	
	}
	/**
	 * Adds the rows without the length check done for a single row.
	 */
	public void add(List<Object[]> rows)
	{
		this.rows.addAll(rows);
		if(config.getSortColumn() > 0) sortAll(config.getSortColumn()-1, config.isSortAscending());
		((AbstractTableModel)getJTable().getModel()).fireTableStructureChanged();	
	}
	public void clear()
	{
		rows.clear();
		((AbstractTableModel)getJTable().getModel()).fireTableStructureChanged();
	}
	public void addHeaderComponent(JPanel foreground)
	{
		// The header goes into the north area of the caller's panel rather than into a
		// JScrollPane, and only when the configuration shows it.
		if(config.isShowHeader()) foreground.add(getJTable().getTableHeader(), BorderLayout.NORTH);
	}
}
