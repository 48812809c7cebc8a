/*
 * Describes a transaction kind by action code, sub-code and mode, and tests it against the
 * runtime's current transaction.
 */
package com.norsarel.asr;

public class TransactionType
{
    private final int ac;
    private final String subCode;
    private final int mode;

    public TransactionType(int ac, String subCode, int mode)
    {
        this.ac = ac;
        this.subCode = subCode;
        this.mode = mode;
    }

    public boolean isActive()
    {
        // Active only when all three match the transaction held by RunTime.get() at call time.
        Transaction tran = RunTime.get().transaction;
        return ac == tran.getCode() && tran.isTransactionMode(mode) && tran.isTransactionNumber(subCode);
    }

    public String toString()
    {
        return "(" + ac + "," + subCode + "," + mode + ")";
    }
}
