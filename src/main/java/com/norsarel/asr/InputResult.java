package com.norsarel.asr;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Represents the result od a data entry with a specific ID.
 */
public class InputResult implements Serializable, Cloneable {
	/** Data Entry ID */
	private transient String ID;
	/** Result of the data entry */
	private transient String result;
	/** Indicates if this result is going to be written to the IDC. */
	private transient boolean writeIDC;
	/** Indicates if this result has been written to the IDC. */
	private transient boolean idcWritten;
	/** Indicate if this input will allow to write/recover data on the IDC */
	private transient boolean primaryKey;

	public String getID() {
		return ID;
	}

	public String getResult() {
		return result;
	}

	public InputResult(String ID, Object result) {
		this(ID, result, true, false);
	}

	public InputResult(String ID, Object result, boolean writeIDC) {
		this(ID, result, writeIDC, false);
	}
	/**
	 * 
	 * @param ID
	 * @param result
	 * @param writeIDC <em>true</em> to indicate whether write to idc input result.</br>
	 * @param primaryKey <code>true</code> if this result will be the primary
	 *        key for objetification.<br>
	 */

	public InputResult(String ID, Object result, boolean writeIDC,
			boolean primaryKey) {
		this.ID = ID;
		// The result is stored as its string form; a null result is not accepted here.
		this.result = result.toString();
		this.writeIDC = writeIDC;
		this.primaryKey = primaryKey;
		this.idcWritten = false;
	}

	/**
	 * Overriden method in order to determine the attribute/covers that'll be
	 * expected to write/read in the remote application.
	 * 
	 * @param s
	 * @throws ClassNotFoundException
	 * @throws IOException
	 */
	private void readObject(ObjectInputStream s)
			throws ClassNotFoundException, IOException {
		// All fields are transient, so only the values written by writeObject travel; primaryKey
		// and idcWritten are always false after reading.
		s.defaultReadObject();
		ID = s.readUTF();
		result = s.readUTF();
		// writeIDC travels as text; any value other than "true" reads back as false.
		setWriteIDC("true".equals(s.readUTF()));
	}

	/**
	 * Overriden method in order to determine the attribute/covers that be
	 * written in the remote application.
	 * 
	 * @param s
	 * @throws IOException
	 */
	private void writeObject(ObjectOutputStream s) throws IOException {
		// The read order in readObject must match this write order exactly. writeUTF refuses null,
		// so ID and result must be set to serialize.
		s.defaultWriteObject();
		s.writeUTF(ID);
		s.writeUTF(result);
		s.writeUTF("" + isWriteIDC());
	}

	/**
	 * Sets if this input result will be written to the IDC or not.
	 * 
	 * @param writeIDC
	 */
	public void setWriteIDC(boolean writeIDC) {
		this.writeIDC = writeIDC;
	}

	/**
	 * Indicate if this input result will be written to the IDC or not.
	 * 
	 * @return <code>true</code> if this input result must be written to the IDC,
	 *         <code>false</code> otherwise.
	 */
	public boolean isWriteIDC() {
		return writeIDC;
	}

	/**
	 * @return <code>true</code> if this input will be the PrimaryKey,
	 *         <code>false</code> otherwise.
	 *
	 */
	public boolean isPrimaryKey() {
		return primaryKey;
	}

	/**
	 * Search an <code>ID</code> in a <code>List</code> of Inputs
	 * 
	 * @param id
	 *            ID to search
	 * @param list
	 *            List where to search
	 * @return The first Input in the list with the ID, otherwise
	 *         <code>null</code>
	 */
	public static InputResult search(String id, List list) {
		// Linear scan returning the first match, so with duplicate IDs earlier entries win.
		for (int i = 0; i < list.size(); i++) {
			InputResult input = (InputResult) list.get(i);
			// Every element must be an InputResult with a non-null ID.
			if (input.ID.equals(id)) {
				return input;
			}
		}
		return null;
	}
	
	/**
	 * Get the value specified by the <code>IDDataEntry</code> in a list of
	 * inputs.
	 * @param IDDataEntry Tag to read in the inputs list.
	 * @param list List of inputs where the <em>IdDataEntry</em> exists.
	 * @return Value associated to the tag in the inputs list. If a problem occurs, the result is the default value.
	 */
	public static String getValue(String IDDataEntry, List list, String defaultValue) {
		InputResult result = search(IDDataEntry, list);
		String intValue = defaultValue;
		try {
			if(result != null && result.result != null) {
				intValue =  result.result;
			}
		} catch (Exception e) {
			//remain the defaultValue if fail.
		}
		return intValue;
	}


	/**
	 * Get the value specified by the <code>IDDataEntry</code> in a list of
	 * inputs.
	 * @param IDDataEntry Tag to read in the inputs list.
	 * @param list List of inputs where the <em>IdDataEntry</em> exists.
	 * @return Integer value associated to the tag in the inputs list. If a problem occurs, the result is the default value.
	 */
	public static int getValueAsInt(String IDDataEntry, List list, int defaultValue) {
		InputResult result = search(IDDataEntry, list);
		int intValue = defaultValue;
		try {
			// An empty value, a missing entry or text that is not an integer all give the default.
			// Example: "12" gives 12, "1.5" gives the default.
			if(result != null && result.result!= null  && result.result.length() > 0) {
				intValue =  Integer.parseInt(result.result);
			}
		} catch (Exception e) {
			//remain the defaultValue if fail.
		}
		return intValue;
	}
	

	/**
	 * Get the value specified by the <code>IDDataEntry</code> in a list of
	 * inputs.
	 * @param IDDataEntry Tag to read in the inputs list.
	 * @param list List of inputs where the <em>IdDataEntry</em> exists.
	 * @return Value associated to the tag in the inputs list as <code>Date</code>. If a problem occurs, the result is <code>null</code>.
	 */
	public static Date getValueAsDate(String IDDataEntry, List list) {
		InputResult date = search(IDDataEntry, list);
		// The date pattern is read from the "_FORMAT" entry of the same list; without it no date
		// is returned.
		InputResult format = search("_FORMAT", list);

		try {
			if(format == null || format.result == null || date == null || date.result == null) {
				return null;
			}
			// A pattern invalid for SimpleDateFormat throws IllegalArgumentException, which is not
			// caught here.
			SimpleDateFormat sdf = new SimpleDateFormat(format.result);
			return sdf.parse(date.result);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Indicates if this input has been written to the IDC successfully.
	 * 
	 * @param idcWritten
	 *            <code>true</code> if this input written to the IDC. default is
	 *            <code>false</code>.
	 */
	public void setIdcWritten(boolean idcWritten) {
		this.idcWritten = idcWritten;
	}

	/**
	 * Indicates if this input has been written to the IDC.
	 * 
	 * @return <code>true</code> if this input has been written to the IDC.
	 */
	public boolean isIdcWritten() {
		return idcWritten;
	}

	public String toString() {
		return ID + "=" + result;
	}
	
	@Override
	protected InputResult clone() throws CloneNotSupportedException {
		// Shallow copy; the String fields are shared, which is harmless since strings are
		// immutable.
		return (InputResult) super.clone();
	}
}
