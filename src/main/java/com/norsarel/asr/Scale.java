/*
 * Static front that delegates each weighing, unit and price-formatting call to GdScale without
 * adding logic.
 */
package com.norsarel.asr;

public class Scale {

	public static ErrorCode weight(final Itemdata ptr) {
			return GdScale.weight(ptr);
	}
	
        public static ErrorCode weight(final String scan_info, final boolean live) {
                return GdScale.get_weight(scan_info, live);
        }

	public static String getUnit() {
			return GdScale.getUnit();
	}
	
	    
        public static String unitPrice(long price) {
                return GdScale.unitPrice(price);

        }
                
	public static String editPrice(long price) {
			return GdScale.editPrice(price);
    }

}
