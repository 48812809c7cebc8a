/*
 * Extends IOptions with a validity check by index, menu and name.
 */
package com.norsarel.asr;

public interface IBoletin extends com.norsarel.asr.IOptions {
	boolean valido(int index, int menu, String name);
}
