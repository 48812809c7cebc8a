/*
 * Keeps named values, each backed by its own small text file and a default. initPersistentValue
 * registers an id with its file and default, which also becomes the current value; init then loads
 * every registered file, and set writes the file before updating the in-memory value. A file holds
 * the id padded to 20 characters, a colon and value.toString(); load takes the text after the
 * first colon and parses it by the class of the default: Long, Integer, or else String. A missing
 * or unparseable file is replaced by the default, which is written back.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Level;

public class PersistentMap {
	private final Map<String, String> persistentFileName = new HashMap<String, String>();
	private final Map<String, Object> persistentValue = new HashMap<String, Object>();
	private final Map<String, Object> persistentDefault = new HashMap<String, Object>();

	/**
	 * Loads only ids registered so far, so call it after all initPersistentValue calls.
	 */
	public void init() {
		Object[] keys = persistentFileName.keySet().toArray();
		for (int i = 0; i < keys.length; i++) {
			load((String) keys[i]);
		}
	}

	public void initPersistentValue(String id, String fileName, Object defaultValue) {
		persistentFileName.put(id, fileName);
		persistentValue.put(id, defaultValue);
		persistentDefault.put(id, defaultValue);
	}

	private Object getObject(String id) {
		return persistentValue.get(id);
	}

	/**
	 * A failed write is only logged; the in-memory value is still updated.
	 */
	public void set(String id, Object value) {
		try {
			File file = new File(persistentFileName.get(id));
			FileWriter fos = new FileWriter(file);
			fos.write(Util.pad(id, 20, ' ', false) + ":");
			fos.write(value.toString());
			fos.close();
			Log.group(getClass())
					.info("PersistentMap::" + persistentFileName.get(id) + "::Saving File Timestamp: "
							+ new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
									.format(new Date(new File(persistentFileName.get(id).toString()).lastModified())));
		} catch (Exception e) {
			Log.stackTrace(Level.ERROR, getClass(), e);
		}
		persistentValue.put(id, value);
	}

	private void load(String id) {
		FileReader fis = null;
		char[] buffer;
		try {
			Log.group(getClass())
					.info("PersistentMap::" + persistentFileName.get(id) + "::Loading File Timestamp: "
							+ new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
									.format(new Date(new File(persistentFileName.get(id).toString()).lastModified())));
			fis = new FileReader(persistentFileName.get(id));
			// At most 1000 characters come from one read call. On an empty file r is -1, the text
			// stays empty, and a Long or Integer default is then written back because parsing
			// fails.
			buffer = new char[1000];
			int r = fis.read(buffer);
			StringBuffer b = new StringBuffer();
			for (int i = 0; i < r; i++) {
				b.append(buffer[i]);
			}
			// With no colon, indexOf gives -1, so the whole text is kept.
			String i = b.toString().substring(b.toString().indexOf(":") + 1);
			// The default's class decides the parse, so a numeric value needs a Long or Integer
			// default.
			if (persistentDefault.get(id).getClass().equals(Long.class)) {
				persistentValue.put(id, new Long(i.trim()));
			} else if (persistentDefault.get(id).getClass().equals(Integer.class)) {
				persistentValue.put(id, new Integer(i.trim()));
			} else {
				persistentValue.put(id, i);
			}
			fis.close();
		} catch (FileNotFoundException e) {
			Log.group(getClass()).info("PersistentMap::Setting default value for value: " + id);
			if (fis != null)
				try {
					fis.close();
				} catch (IOException e1) {
				}
			set(id, persistentDefault.get(id));

		} catch (Exception e) {
			Log.group(getClass()).info("PersistentMap::Setting default value for value: " + id + ", " + e);
			if (fis != null)
				try {
					fis.close();
				} catch (IOException e1) {
				}
			set(id, persistentDefault.get(id));
		}
	}

	/**
	 * Casts to String, so a value stored as Long or Integer throws ClassCastException; getAsInt
	 * likewise needs an Integer.
	 */
	public String get(String id) {
		return (String) getObject(id);
	}

	public int getAsInt(String id) {
		return ((Integer) getObject(id)).intValue();
	}

	/**
	 * Boxes to Long, but load parses the value back as Long only if the default was a Long.
	 */
	public void set(String id, long value) {
		set(id, new Long(value));
	}

	public void set(String id, int value) {
		set(id, new Integer(value));
	}

}
