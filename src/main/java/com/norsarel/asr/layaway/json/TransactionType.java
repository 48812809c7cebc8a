/*
 * Nine transaction kinds; their constant names are the text Transaction parses and writes for
 * trxType.
 */
package com.norsarel.asr.layaway.json;

import java.io.Serializable;

public enum TransactionType implements Serializable {
    CREATE,
    PAYMENT,
    VOID_PAYMENT,
    VOID,
    RESTORE_VOID,
    REIMBURSEMENT,
    DELIVERY,
    SALE,
    VOID_SALE
}
