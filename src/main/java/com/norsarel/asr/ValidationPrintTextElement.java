package com.norsarel.asr;

import java.io.Serializable;

/**
 * The actual text element to printed. This is contained on ValidationLine
 * container.
 */

class ValidationPrintTextElement implements IValidationPrintElement, Serializable {
	private String text;

	public ValidationPrintTextElement(String text) {
		this.text = text;
	}

	/**
	 * Returns the fixed text of this element
	 */
	@Override
	public String getText(Itemdata item) {
		return text;
	}
}
