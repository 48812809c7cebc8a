package com.norsarel.asr;

import com.norsarel.dp.IDP;

/**
 * Stand-in for the local digital-promotions engine that DPClient creates when no RMI engine is
 * configured. The engine itself is not part of this program: this stand-in keeps the engine's
 * call protocol (init, open, transactions, items, tenders, totals) and holds no promotions, so
 * every transaction ends with no rewards and no member is known.
 */
public class DP implements IDP {

    /** GetReward's result code for "no further reward". */
    static final String NO_MORE_REWARDS = "1";

    private boolean initialized;
    private boolean open;
    private boolean inTransaction;

    public boolean Init() {
        initialized = true;
        return true;
    }

    public void UnInit() {
        initialized = false;
        open = false;
    }

    public boolean IsRestored() {
        return false;
    }

    public void Reboot() {
        inTransaction = false;
    }

    /** 0 when the engine was initialized, 1 otherwise. */
    public long Open(long terminal, long options) {
        open = initialized;
        return open ? 0L : 1L;
    }

    public long Close() {
        open = false;
        return 0L;
    }

    public long StartTransaction(long transaction, boolean training) {
        if (!open)
            return 1L;
        inTransaction = true;
        return 0L;
    }

    public long ItemEntryEvent(int entryType, String code, int department, long price, long quantity, long weight,
            long amount, boolean voided, boolean weighed, boolean priceOverride, boolean noDiscount, long entryId,
            long linkedEntryId, long costCenter, String description) {
        return inTransaction ? 0L : 1L;
    }

    public long ItemEntryEventExt1(int entryType, String code, int department, long price, long quantity, long weight,
            long amount, boolean voided, boolean weighed, boolean priceOverride, boolean noDiscount, long entryId,
            long linkedEntryId, long costCenter, String description, long extra) {
        return ItemEntryEvent(entryType, code, department, price, quantity, weight, amount, voided, weighed,
                priceOverride, noDiscount, entryId, linkedEntryId, costCenter, description);
    }

    public long TenderEvent(int tenderType, int tenderSubType, int entryType, long amount, boolean voided, long entryId,
            long account, long change, int flags) {
        return inTransaction ? 0L : 1L;
    }

    public long TenderEventExt1(int tenderType, int tenderSubType, int entryType, long amount, boolean voided,
            long entryId, long account, long change, int flags, int extra) {
        return TenderEvent(tenderType, tenderSubType, entryType, amount, voided, entryId, account, change, flags);
    }

    public long TotalEvent(long total, long items, long flags) {
        return inTransaction ? 0L : 1L;
    }

    /** No promotion is held, so there is never a reward to give. */
    public String GetReward() {
        return NO_MORE_REWARDS;
    }

    /** No member data is held, so every member is unknown. */
    public String MemberIDEvent(String memberId) {
        return "ERROR: member " + memberId + " not found";
    }

    public String MemberDataEvent(String memberData) {
        return "ERROR: no member entered";
    }

    public String UpdateMember(boolean update) {
        return "";
    }

    public long EndTransaction() {
        boolean was = inTransaction;
        inTransaction = false;
        return was ? 0L : 1L;
    }

    public long CancelTransaction() {
        return EndTransaction();
    }
}
