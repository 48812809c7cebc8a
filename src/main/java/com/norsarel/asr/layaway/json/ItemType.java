/*
 * Three item kinds; Item reads the name from its type attribute and defaults to NORMAL.
 */
package com.norsarel.asr.layaway.json;

public enum ItemType {

    NORMAL,

    CANCEL_FEE,

    OPEN_FEE;


}
