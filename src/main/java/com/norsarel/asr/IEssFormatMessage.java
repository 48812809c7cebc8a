/*
 * Builds a message string from an Authorization and an Item.
 */
package com.norsarel.asr;

public abstract interface IEssFormatMessage {
	public String getMessage(Authorization auth, Item item);
}
