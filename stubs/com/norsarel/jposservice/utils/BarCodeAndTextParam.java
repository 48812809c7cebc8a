// Replacement for the maker's library com.norsarel.jposservice (JavaPOS service helpers).
package com.norsarel.jposservice.utils;

import java.io.Serializable;

/**
 * A bar code with a text printed next to it, as a printer service hands it over serialized.
 */
public class BarCodeAndTextParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private BarCodeParam barCodeParam;
	private String text;

	public BarCodeParam getBarCodeParam() {
		return barCodeParam;
	}

	public String getText() {
		return text;
	}
}
