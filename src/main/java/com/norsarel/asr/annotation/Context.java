/*
 * Chooses whether a configured value is element text or an attribute.
 */
package com.norsarel.asr.annotation;

public enum Context
{
	ElementValue,
	Attribute
}
