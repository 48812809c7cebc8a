/*
 * Supplies a default value as a string.
 */
package com.norsarel.asr;

public interface IDefaultValueRoutine {
	String getDefaultValue();
}
