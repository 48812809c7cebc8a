// Replacement for the maker's library com.norsarel.jposservice (JavaPOS service helpers).
package com.norsarel.jposservice.utils;

/**
 * Constants of the fiscal printer service; the POS refers to none of them by name.
 */
public interface NCRFiscalPrinterConst {
}
