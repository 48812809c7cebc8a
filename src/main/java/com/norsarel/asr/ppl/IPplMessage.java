/*
 * Package-private contract for objects that render themselves as a message String.
 */
package com.norsarel.asr.ppl;

interface IPplMessage {
	public abstract String toMessage ();
}
