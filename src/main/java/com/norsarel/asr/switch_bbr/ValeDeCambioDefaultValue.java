/*
 * Supplies a date default under the due-date key, passing 3 to DateDefaultValue.
 */
package com.norsarel.asr.switch_bbr;

import com.norsarel.asr.DateDefaultValue;

public class ValeDeCambioDefaultValue extends DateDefaultValue
{
	public ValeDeCambioDefaultValue()
	{
		super("asr.ValeDeCambioDueDate", 3);
	}
}
