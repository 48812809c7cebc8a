package com.norsarel.asr;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Container of additional information in hash table
 */
public class EftAdditionalData extends Hashtable {
	private final static int MAX_FIELDS = 10240;

	/**
	 * Find out if there is a field.
	 * 
	 * @param field Field name. 
	 * @return true is found, false in other case. 
	 */
	public boolean findField(String field) {
		return containsKey(field);
	}
	
	/**
	 * Encode all fields in a string.
	 * Fields and values are separated by '=' symbol. Data are separated by '&' character.
	 * 
	 * @return Encoded data.
	 */
	public String encode() {
		return encode("&", "=", true, true);
	}
	
	/**
	 * Builds "key=value" pairs joined by the separator, in Hashtable enumeration order, so field
	 * order in the output is not fixed. With both flags true, {a=1} encodes as "&a=1&".
	 */
	private String encode(String separator, String keyValueSep, boolean hasSepStart, boolean hasSepTail) {
		StringBuffer ret = new StringBuffer(hasSepStart ? separator : "");
		String key;
		Enumeration e = keys();
		
		while(e.hasMoreElements()) {
			key = (String)e.nextElement();
			// A value that itself contains the separator or the key/value separator is written
			// unescaped, so decode will split it differently.
			ret.append(key).append(keyValueSep).append(get(key).toString()).append(separator);
		}
		
		// Dropping the tail assumes at least one field or a leading separator was written. An
		// empty table with no leading separator would make the substring end negative and throw.
		if(!hasSepTail)
			ret = new StringBuffer(ret.toString().substring(0, ret.length() - separator.length()));
		
		return ret.toString();
	}
	
	/**
	 * Load a string of encoded data to internal structure.
	 * Fields and values are separated by '=' symbol. Data are separated by '&' character.
	 * It is important to notice that data are cleared previously to be loaded.
	 * 
	 * @param src Source string to decode.
	 * @return Number of encoded fields.
	 */
	public int decode(String src) {
		return decode(src, "&", "=", true, true);
	}
	
	/**
	 * Clears existing fields before parsing, so the return value counts only fields from src.
	 * Tokens without the key/value separator are skipped and not counted. A repeated key keeps its
	 * last value but is counted each time.
	 */
	private int decode(String src, String separator, String keyValueSep, boolean hasSepStart, boolean hasSepTail) {
		int sepLen = separator.length();
		int keysLen = keyValueSep.length();
		int cnt = 0, i;
		
		String token, value;
	
		clearFields();
		// Surrounding whitespace is trimmed before the edge separators are checked, so " &a=1& "
		// still loses both separators.
		src = src.trim();
		
		if(hasSepStart)
			if(src.indexOf(separator) == 0)
				src = src.substring(sepLen);
		
		if(hasSepTail) {
			i = src.lastIndexOf(separator);
			
			if((i != -1) && (i == (src.length() - sepLen)))
				src = src.substring(0, i);
		}
		
		while(src.length() > 0) {
			i = src.indexOf(separator);
			
			if(i == -1) {
				token = src;
				src = "";
			}
			else {
				token = src.substring(0, i);
				src = src.substring(i + sepLen);
			}
			
			// Only the first key/value separator splits the token, so "a=b=c" stores key "a" with
			// value "b=c". An empty key from "=x" is still stored.
			i = token.indexOf(keyValueSep);
			if(i != -1) {
				value = token.substring(i + keysLen);
				token = token.substring(0, i);

				// Goes through setString, so decoding more than MAX_FIELDS distinct keys throws
				// partway, leaving the fields parsed so far.
				setString(token, value);
				cnt++;
			}
		}
		
		return cnt;
	}
	
	/**
	 * Clear all data fields.
	 */
	public void clearFields() {
		this.clear();
	}
	
	/**
	 * Query string value from a field.
	 * 
	 * @param field Field name to read.
	 * @return Field value. null if field not found.
	 */
	public String getString(String field) {
		Object value = this.get(field);
		return (value == null) ? null : value.toString();
	}
	
	/**
	 * Query integer value from a field.
	 * 
	 * @param field Field name to read.
	 * @return Field value. Zero if field not found.
	 */
	public int getInteger(String field) {
		// A missing field or a value of another type yields 0. A String that is not a valid
		// integer throws NumberFormatException.
		int ret = 0;
		Object value = this.get(field);
		
		if(value != null) {
			if(value instanceof Integer)
				ret = ((Integer)value).intValue();
			else if(value instanceof String)
				ret = Integer.parseInt(((String)value));
		}
		
		return ret;
	}

	/**
	 * Query float value from a field.
	 * 
	 * @param field Field name to read.
	 * @return Field value. Zero if field not found.
	 */
	public float getFloat(String field) {
		// A missing field or a value of another type yields 0. An unparsable String throws
		// NumberFormatException.
		float ret = 0;
		Object value = this.get(field);
		
		if(value != null) {
			if(value instanceof Float)
				ret = ((Float)value).floatValue();
			else if(value instanceof String)
				ret = Float.parseFloat((String)value);
		}
		
		return ret;
	}
	
	/**
	 * Set string value to a field.
	 * If field not found, a new one is created.
	 * 
	 * @param field Field name to set.
	 * @param value Value to set.
	 * @return Always 0
	 */
	public int setString(String field, String value) {
		// The limit is checked before put, so replacing an existing key also throws once the table
		// holds MAX_FIELDS entries.
		if(this.size() >= MAX_FIELDS)
			throw new RuntimeException("Maximum fields reached");

		this.put(field, value);
		return 0;
	}
	
	/**
	 * Set integer value to a field.
	 * If field not found, a new one is created.
	 * 
	 * @param field Field name to set.
	 * @param value Value to set.
	 * @return Always 0
	 */
	public int setInteger(String field, int value) {
		if(this.size() >= MAX_FIELDS)
			throw new RuntimeException("Maximum fields reached");
		
		this.put(field, new Integer(value));
		return 0;
	}

	/**
	 * Set float value to a field.
	 * If field not found, a new one is created.
	 * 
	 * @param field Field name to set.
	 * @param value Value to set.
	 * @return Always 0
	 */
	public int setFloat(String field, double value) {
		if(this.size() >= MAX_FIELDS)
			throw new RuntimeException("Maximum fields reached");
		
		// The double is narrowed to float on storage, so precision beyond float is lost.
		this.put(field, new Float(value));
		return 0;
	}
}
