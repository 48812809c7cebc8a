package com.norsarel.asr.ppl;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes fixed-layout records, each one described by a column definition map,
 * to a file or to an in-memory string.
 */
class MultipleRecordWriter {
	private final String rowSeparator;
	private final Map<String, RecordHandler> recordMap;

	private Writer writer = null;
	private String currentRecord = null;

	public MultipleRecordWriter (String rowSeparator) {
		super ();
		this.rowSeparator = rowSeparator;
		recordMap = new HashMap<String, RecordHandler> ();
	}

	/**
	 *
	 * @param recordName
	 * @param definition Map <String, RecordHandler.Column.ColumnDefinition> definition
	 */
	public void addRecordDefinition (String recordName, Map definition) {
		recordMap.put (recordName, new RecordHandler (definition, rowSeparator));
	}

	public void open (File f, boolean append) throws IOException {
        writer = new FileWriter (f, append);
        currentRecord = null;
    }

	public void open () throws IOException {
        writer = new StringWriter ();
        currentRecord = null;
    }

	public void close () throws IOException {
		Writer w = writer;
		writer = null;
        w.close ();
        currentRecord = null;
    }

	public void setActiveRecord (String record) {
		currentRecord = record;
	}

	/**
	 *
	 * @param record record identifier.
	 * @param column column name.
	 * @return requested column handler.
	 */
	private RecordHandler.Column getColumn (String record, String column) {
		// Throws NullPointerException when the record has not been defined or no record is active,
		// and returns null for an unknown column.
		return (RecordHandler.Column)recordMap.get (record).getColumnMap ().get (column);
	}

	/**
	 *
	 * @param column columm name.
	 * @param value String, Integer, Boolean
	 */
	public void set (String column, Object value) {
		// Null values become a type default: Date columns are left unchanged, String becomes "",
		// Boolean becomes FALSE, and other types become "0", which is then parsed below.
		RecordHandler.Column c = getColumn (currentRecord, column);

		if (value == null) {
		    if (c.getDefinition ().getType ().equals (Date.class))
		        return;
			else
				if (c.getDefinition ().getType ().equals (String.class))
					value = "";
			    else if (c.getDefinition ().getType ().equals (Boolean.class))
			        value = Boolean.FALSE;
			    else
			        value = "0";
		}
		//Si es Double que explote
		if (value.getClass ().equals (Double.class))
		    throw new ClassCastException ("Column '"+column+"' is a Double class");
		else if (value.getClass ().equals (Float.class))
	        throw new ClassCastException ("Column '"+column+"' is a Float class");

		//String
		if (value.getClass ().equals (String.class) && !c.getDefinition ().getType ().equals (String.class)) {

		    // Strings aimed at non-String columns are converted here. Blank text becomes "0"
		    // before numeric parsing, so "  " on a Long column is stored as 0L, while non-numeric
		    // text throws NumberFormatException.
		    if (c.getDefinition ().getType ().equals (Boolean.class))
		        value = Boolean.valueOf ((String)value);

		    if (value.getClass ().equals (String.class) && value != null && ((String)value).trim ().length () == 0)
		        value = "0";

		    if (c.getDefinition ().getType ().equals (Long.class))
		        value = Long.valueOf ((String)value);

			else if (c.getDefinition ().getType ().equals (Integer.class))
			    value = Integer.valueOf ((String)value);

		    else if (c.getDefinition ().getType ().equals (Short.class))
		        value = Short.valueOf ((String)value);
		}

		// Values must match the declared column type exactly. No widening is done, so an Integer
		// sent to a Long column throws.
		if (!value.getClass ().equals (c.getDefinition ().getType ()))
		    throw new ClassCastException ("Column '"+column+"' wrong type, set("+value.getClass ()+") != "+c.getDefinition ().getType ());
		else
			c.setValue (value);
	}

	/**
	 * Sets a integer column to its correct type (integer or long)
	 * @param column column name.
	 * @param value integer value.
	 */
	public void set (String column, int value) {
	    RecordHandler.Column c = getColumn (currentRecord, column);
	    // An int goes in as a Long on any column that is not Integer, so a String column throws.
	    if (c.getDefinition ().getType ().equals (Integer.class))
	        set (column, new Integer (value));
	    else
	        set (column, new Long (value));
	}

	/**
	 * Sets a long column to its correct type (integer or long)
	 * @param column column name.
	 * @param value long value.
	 */
	public void set (String column, long value) {
	    RecordHandler.Column c = getColumn (currentRecord, column);
		// A long fits an Integer column only when the column is at most 8 characters wide; eight
		// digits always fit in an int. Wider Integer columns get a Long and so throw the type
		// mismatch.
		if (c.getDefinition ().getType ().equals (Integer.class) && c.getDefinition ().getLength () <= 8)
	    	set (column, new Integer ((int)value));
		else
			set (column, new Long (value));
	}

	public void set (String column, char value) {
		// Only succeeds when the column is declared as Character.
		set (column, new Character (value));
	}

	/**
	 * Write the current record to physical file.
	 * @see MultipleRecordWriter#open (File, boolean)
	 * @throws IOException
	 */
    public void write () throws IOException {
        // Unlike append, this keeps the values and the active record, so the same record can be
        // written again.
        writer.write (toString ());
    }

	/**
	 * Append to the end of file the current record.
	 * @see MultipleRecordWriter#open (File, boolean)
	 * @see MultipleRecordWriter#close()
	 * @throws IOException
	 */
    public void append () throws IOException {
        writer.write (toString ());
        // Clearing also drops the active record, so setActiveRecord must be called again before
        // the next set.
        clear ();
    }

    public String toString() {
    	StringBuffer str = new StringBuffer ();
    	RecordHandler.Column[] columns = recordMap.get (currentRecord).getColumns ();
    	for (int i=0; i<columns.length; i++) {
    		str.append (columns[i].toString ());
    	}
        // Each record ends with the row separator given to the constructor, which every
        // RecordHandler receives.
        return str.toString()+recordMap.get (currentRecord).getRowSeparator ();
    }

    /**
     * clear all current record values.
     */
    public void clear () {
    	RecordHandler.Column[] columns = recordMap.get (currentRecord).getColumns ();
    	for (int i=0; i<columns.length; i++) {
    		columns[i].setValue (null);
    	}
    	// After this, any call that needs the active record fails until setActiveRecord is called
    	// again.
    	currentRecord = null;
    }

    public boolean isOpen () {
	    return writer != null;
    }

    public String toString(String column) {
    	return getColumn (currentRecord, column).toString ();
    }

    public String[] getColumns () {
        return recordMap.get (currentRecord).getColumnNames ();
    }
}
