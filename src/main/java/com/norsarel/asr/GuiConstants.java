/*
 * Holds shared display targets for three loyalty message lines, each built from its own numeric
 * identifier.
 */
package com.norsarel.asr;

public class GuiConstants {
	
		public static final IGdPos.Display DSP_LOYALTY_MESSAGE_L1 = new IGdPos.Display(101);
		public static final IGdPos.Display DSP_LOYALTY_MESSAGE_L2 = new IGdPos.Display(102);
		public static final IGdPos.Display DSP_LOYALTY_MESSAGE_L3 = new IGdPos.Display(103);

}
