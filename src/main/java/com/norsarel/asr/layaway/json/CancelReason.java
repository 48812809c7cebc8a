/*
 * Enum with two cancellation origins, CUSTOMER and RETAILER, serializable by name.
 */
package com.norsarel.asr.layaway.json;

import java.io.Serializable;

public enum CancelReason implements Serializable {

    CUSTOMER,

    RETAILER;

}
