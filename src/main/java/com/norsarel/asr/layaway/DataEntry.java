/*
 * Makes the core data-entry type available in this package with no added behavior.
 */
package com.norsarel.asr.layaway;

public class DataEntry extends com.norsarel.asr.layaway.core.DataEntry {
}
