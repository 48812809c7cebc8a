// Replacement for the maker's library com.norsarel.jposservice (JavaPOS service helpers).
package com.norsarel.jposservice.utils;

import java.io.Serializable;

/**
 * Bar code print parameters handed to a printer service through directIO (or serialized into a
 * print line with Base64Helper).
 */
public class BarCodeParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private int station;
	private String data;
	private int symbology;
	private int height;
	private int width;
	private int alignment;
	private int textPosition;

	public BarCodeParam() {
	}

	public void setStation(int station) {
		this.station = station;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public int getSymbology() {
		return symbology;
	}

	public void setSymbology(int symbology) {
		this.symbology = symbology;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getAlignment() {
		return alignment;
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public int getTextPosition() {
		return textPosition;
	}

	public void setTextPosition(int textPosition) {
		this.textPosition = textPosition;
	}
}
