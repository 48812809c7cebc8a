package com.norsarel.asr.layaway.json;

import java.io.Serializable;

/**
 * One key=value entry of a layaway's additional data.
 */
public class Data implements Serializable {
	public String key;
	public String value;

	/**
	 * Key and value are stored as given; neither is checked.
	 */
	public Data(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
