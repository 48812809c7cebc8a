/*
 * Wraps an IDP that is either a local DP or one looked up as "DP" in the default RMI registry,
 * optionally wrapped in DPLogger. It forwards each call, turning exceptions into 0, null or false
 * returns. Lifecycle calls reconnect when dp is null, and on failure they null dp so the next such
 * call reconnects. Event calls made during a transaction never reconnect; on failure they call
 * lostConnectionInTrx, which flags the open transaction and warns the operator once.
 * StartTransaction sets trxStarted and clears the error flags; CancelTransaction, EndTransaction,
 * Close, Init and Open clear trxStarted.
 */
package com.norsarel.asr;

import com.norsarel.dp.IDP;
import com.norsarel.jutils.Log;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

import org.apache.log4j.Level;

public class DPClient implements IDP {

    /**
     * Null while disconnected or after a failure; lifecycle methods reconnect when they find it
     * null.
     */
    private IDP dp;

    private boolean rmi;

    /**
     * Limits the lost-connection messages to one pair per transaction; StartTransaction clears it.
     */
    private boolean messageErrorDisplayed;

    private boolean trxStarted;

    private boolean errorInTrx;

    /**
     * 1 means the extended item call is tried first; 0 means it is unavailable and only
     * ItemEntryEvent is used.
     */
    private int versionItemEntryEvent;

    /**
     * Same scheme as versionItemEntryEvent, for TenderEventExt1 versus TenderEvent.
     */
    private int versionTenderEntryEvent;

    /* CONSTRUCTOR */
    public DPClient(boolean service) {
        messageErrorDisplayed = false;
        trxStarted = false;
        errorInTrx = false;
        versionItemEntryEvent = 1;
        versionTenderEntryEvent = 1;
        rmi = service;

        // A failed RMI lookup does not throw out of the constructor; it leaves the client
        // inactive.
        connect();
    }

    /* MISC OPERATIONS */

    private void lostConnectionInTrx() {
        // Once dp is null, later event calls throw inside their own try blocks and come back here,
        // so the transaction stays marked as failed.
        dp = null;
        errorInTrx = true;
        Log.group(this.getClass()).info(
                "Lost connection In Transaction: " + trxStarted + ", " +
                        messageErrorDisplayed);
        // The operator sees the two messages only on the first failure of a transaction.
        if (!messageErrorDisplayed) {
            messageErrorDisplayed = true;
            Action.gui.clearLink("SE PERDIO LA CONEXION CON DP", 1);
            Action.gui.clearLink("DEBE CANCELAR LA TRX", 1);
        }

    }

    public boolean isErrorInOpenTrx() {
        // True only when a call failed after the last StartTransaction and no end, cancel, close,
        // Init or Open has cleared trxStarted.
        if (errorInTrx && trxStarted) {
            return true;
        }
        return false;
    }

    private void connect() {
        Object o = null;
        // If it is a local client, create the transaction processing
        // object

        if (rmi == false) {
            o = new DP();

        } else {
            // Create an RMI connection to the server
            try {
                // getRegistry() with no arguments uses the registry on the local host at the
                // default port.
                Registry registry = LocateRegistry.getRegistry();
                Log.group(this.getClass()).info("Looking for rmi: DP");
                o = (IDP) registry.lookup("DP");
            } catch (RemoteException e) {
                // On lookup failure o stays null, so dp ends up null unless Eris is enabled, in
                // which case DPLogger receives null.
                Log.group(this.getClass()).info(e);
            } catch (NotBoundException e) {
                Log.group(this.getClass()).info(e);
            }
        }

        if (Engine.isErisEnabled()) {
            Log.group(this.getClass()).info("DP is Eris Enabled");
            dp = new DPLogger((IDP) o);
        } else {
            dp = (IDP) o;
        }

    }

    public boolean isActive() {
        return dp != null;

    }

    @Override
    public boolean IsRestored() {
        try {
            if (dp == null) {
                connect();
            }
            // In local mode this always answers false without asking dp.
            if (rmi == false) {
                return false;
            }
            return dp.IsRestored();
        } catch (Exception e) {
            Log.group(this.getClass()).error(e);
            dp = null;
        }
        return false;

    }

    @Override
    public long CancelTransaction() {
        try {
            Log.group(this.getClass()).info("DP::CancelTransaction()");
            if (dp == null) {
                connect();
            }
            // trxStarted is cleared before the call, so the transaction counts as closed even if
            // the call then throws.
            trxStarted = false;

            return dp.CancelTransaction();
        } catch (Exception e) {
            Log.group(this.getClass()).error(e);
            dp = null;
        }
        return 0;
    }

    @Override
    public long Close() {
        try {
            Log.group(this.getClass()).info("DP::Close()");
            if (dp == null) {
                connect();
            }
            trxStarted = false;

            return dp.Close();
        } catch (Exception e) {
            Log.group(this.getClass()).error(e);
            dp = null;
        }
        return 0;
    }

    @Override
    public long EndTransaction() {
        try {
            Log.group(this.getClass()).info("DP::EndTransaction()");
            if (dp == null) {
                connect();
            }
            trxStarted = false;
            return dp.EndTransaction();
        } catch (Exception e) {
            Log.group(this.getClass()).error(e);
            dp = null;
        }
        return 0;
    }

    @Override
    public String GetReward() {
        try {
            Log.group(this.getClass()).info("DP::GetReward()");
            // No reconnect is attempted here; a null dp lands in the catch and marks the
            // transaction as failed.
            return dp.GetReward();
        } catch (Exception e) {
            Log.stackTrace(Level.ERROR, this.getClass(), e);
            Log.group(this.getClass()).error(e);
            lostConnectionInTrx();
        }

        return null;

    }

    @Override
    public boolean Init() {
        // Up to five attempts. The one-second pause follows every failed attempt, including the
        // last, so a full failure takes about five seconds plus call time.
        final int max = 5;
        for (int i = 0; i < max; i++) {
            try {
                Log.group(this.getClass()).info("DP::Init()");
                if (dp == null) {
                    connect();
                }
                trxStarted = false;

                // A false answer from dp is returned at once; only exceptions lead to a retry.
                return dp.Init();
            } catch (Exception e) {
                Log.group(this.getClass()).error(e);
                dp = null;
                try {
                    Thread.sleep(1000);
                } catch (final InterruptedException e1) {
                    // The interrupt flag is restored, so later sleeps in this loop throw at once
                    // and the remaining retries run without pausing.
                    Thread.currentThread().interrupt();
                }
            }
        }
        return false;

    }

    @Override
    public long ItemEntryEvent(int EntryID, String PLUNumber, int Dept,
            long PricePerWeight, long Weight, long Quantity,
            long ExtendedAmt, boolean ItemVoid, boolean Discountable,
            boolean MinimumOrder, boolean CalculatePromotions,
            long MinimumOrderItemizer, long DiscountableItemizer,
            long MainItemizer, String Structure) {

        try {

            Log.group(this.getClass()).info("DP::ItemEntryEvent()");
            return dp.ItemEntryEvent(EntryID, PLUNumber, Dept, PricePerWeight,
                Weight, Quantity, ExtendedAmt, ItemVoid, Discountable,
                MinimumOrder, CalculatePromotions, MinimumOrderItemizer,
                DiscountableItemizer, MainItemizer, Structure);

        } catch (Exception e) {
            Log.group(this.getClass()).error(e);
            lostConnectionInTrx();
        }
        return 0;
    }

    @Override
    public long ItemEntryEventExt1(int EntryID, String PLUNumber, int Dept,
            long PricePerWeight, long Weight, long Quantity,
            long ExtendedAmt, boolean ItemVoid, boolean Discountable,
            boolean MinimumOrder, boolean CalculatePromotions,
            long MinimumOrderItemizer, long DiscountableItemizer,
            long MainItemizer, String Structure, long ExtendedSecondAmt) {

        try {

            Log.group(this.getClass()).info("DP::ItemEntryEventExt1()");

            try {
                // UnsatisfiedLinkError is an Error, not an Exception, so it needs this inner
                // catch; the outer catch would not stop it.
                if (versionItemEntryEvent == 1) {
                    return dp.ItemEntryEventExt1(EntryID, PLUNumber, Dept,
                        PricePerWeight, Weight, Quantity, ExtendedAmt, ItemVoid,
                        Discountable, MinimumOrder, CalculatePromotions,
                        MinimumOrderItemizer, DiscountableItemizer,
                        MainItemizer, Structure, ExtendedSecondAmt);
                }
            } catch (UnsatisfiedLinkError e) {
                // dp doesn't have the method
                versionItemEntryEvent = 0;
            }

            // The fallback drops ExtendedSecondAmt, because ItemEntryEvent has no parameter for
            // it.
            return dp.ItemEntryEvent(EntryID, PLUNumber, Dept,
                PricePerWeight, Weight, Quantity, ExtendedAmt, ItemVoid,
                Discountable, MinimumOrder, CalculatePromotions,
                MinimumOrderItemizer, DiscountableItemizer,
                MainItemizer, Structure);

        } catch (Exception e) {
            Log.group(this.getClass()).error(e);
            lostConnectionInTrx();
        }
        return 0;
    }

    @Override
    public String MemberDataEvent(String XMLMember) {

        try {

            Log.group(this.getClass()).info("DP::MemberDataEvent()");
            return dp.MemberDataEvent(XMLMember);

        } catch (Exception e) {
            Log.group(this.getClass()).error(e);
            lostConnectionInTrx();
        }
        return null;
    }

    @Override
    public String MemberIDEvent(String MemberID) {

        try {

            Log.group(this.getClass()).info("DP::MemberIDEvent()");
            return dp.MemberIDEvent(MemberID);

        } catch (Exception e) {
            Log.group(this.getClass()).error(e);
            lostConnectionInTrx();
        }
        return null;

    }

    /**
     * Retries only on exceptions, up to three times, and answers 1 (failed) when all three throw.
     * A non-zero result is returned as is; the reboot happens only on the first attempt, when the
     * system property is YES.
     */
    @Override
    public long Open(long terminalNumber, long terminalType) {
        final int max = 3;
        long rta = 0;

        for (int i = 0; i < max; i++) {
            try {
                Log.group(this.getClass()).info("DP::Open()");
                if (dp == null) {
                    connect();
                }
                trxStarted = false;
                rta = dp.Open(terminalNumber, terminalType);
                // Example: if the first Open returns 5 with the property set to YES, Reboot runs,
                // there is a 200 ms pause, and 5 is returned. If Reboot throws, the catch nulls dp
                // and the loop calls Open again.
                if (rta != 0 && i == 0 &&
                        System.getProperty("REBOOT_DP_SERVER_ON_FAILED_OPEN",
                            "NO").equalsIgnoreCase("YES")) {
                    Log.group(this.getClass()).info(
                        "Trying to reboot DP Server");
                    dp.Reboot();
                    Thread.sleep(200);
                }
                return rta;
            } catch (Exception e) {
                Log.group(this.getClass()).error(e);
                dp = null;
            }
        }

        return 1;
    }

    @Override
    public long StartTransaction(long transactionNumber, boolean training) {

        try {

            Log.group(this.getClass()).info("DP::StartTransaction()");
            if (dp == null) {
                connect();
            }
            // Flags are reset before the call, so a new transaction starts with no recorded error
            // and the warning can show again.
            messageErrorDisplayed = false;
            trxStarted = true;
            errorInTrx = false;

            return dp.StartTransaction(transactionNumber, training);

        } catch (Exception e) {
            Log.group(this.getClass()).error(e);
            Log.group(this.getClass()).info("Try to re-open transaction");

            // Second attempt on a fresh connection.
            try {
                dp = null;
                connect();
                return dp.StartTransaction(transactionNumber, training);

            } catch (Exception e1) {
                Log.group(this.getClass()).error(e1);
                Log.group(this.getClass()).info("Try to re-open transaction");
                // Third and last attempt, again with a fresh connection.
                try {
                    dp = null;
                    connect();
                    return dp.StartTransaction(transactionNumber, training);
                } catch (Exception e2) {
                    Log.group(this.getClass()).error(e2);
                    Log.group(this.getClass()).info(
                        "No DP, lost connection");
                    // Reached only when all three attempts throw. trxStarted remains true, so
                    // isErrorInOpenTrx now reports true and 0 is returned.
                    lostConnectionInTrx();

                }

            }

        }
        return 0;
    }

    @Override
    public long TenderEvent(int EntryID, int TenderID, int TenderSubID,
            long TenderAmount, boolean Void, long MinimumOrderItemizer,
            long DiscountableItemizer, long MainItemizer, int installments) {

        try {

            Log.group(this.getClass()).info("DP::TenderEvent()");
            return dp.TenderEvent(EntryID, TenderID, TenderSubID, TenderAmount,
                Void, MinimumOrderItemizer, DiscountableItemizer, MainItemizer,
                installments);

        } catch (Exception e) {
            Log.group(this.getClass()).error(e);
            lostConnectionInTrx();
        }
        return 0;
    }

    @Override
    public long TenderEventExt1(int EntryID, int TenderID, int TenderSubID,
            long TenderAmount, boolean Void, long MinimumOrderItemizer,
            long DiscountableItemizer, long MainItemizer, int installments,
            int bankCode) {

        try {
            Log.group(this.getClass()).info("DP::TenderEventExt1()");
            try {
                if (versionTenderEntryEvent == 1) {
                    return dp.TenderEventExt1(EntryID, TenderID, TenderSubID,
                        TenderAmount, Void, MinimumOrderItemizer,
                        DiscountableItemizer, MainItemizer, installments,
                        bankCode);
                }
            } catch (UnsatisfiedLinkError e) {
                // dp doesn't have the method
                versionTenderEntryEvent = 0;
            }

            // The fallback drops bankCode, because TenderEvent has no parameter for it.
            return dp.TenderEvent(EntryID, TenderID, TenderSubID,
                TenderAmount, Void, MinimumOrderItemizer,
                DiscountableItemizer, MainItemizer, installments);
        } catch (Exception e) {
            Log.group(this.getClass()).error(e);
            lostConnectionInTrx();

        }
        return 0;
    }

    @Override
    public long TotalEvent(long MinimumOrderItemizer,
            long DiscountableItemizer, long MainItemizer) {

        try {
            Log.group(this.getClass()).info("DP::TotalEvent()");
            return dp.TotalEvent(MinimumOrderItemizer, DiscountableItemizer,
                MainItemizer);
        } catch (Exception e) {
            Log.group(this.getClass()).error(e);
            lostConnectionInTrx();
        }
        return 0;
    }

    @Override
    public void UnInit() {
        try {
            Log.group(this.getClass()).info("DP::UnInit()");
            // Reconnects even for teardown, so a client that was disconnected still asks DP to
            // uninitialize.
            if (dp == null) {
                connect();
            }

            dp.UnInit();
        } catch (Exception e) {
            Log.group(this.getClass()).error(e);
            dp = null;
        }
    }

    @Override
    public String UpdateMember(boolean UpdateMembershipRecord) {

        try {

            Log.group(this.getClass()).info("DP::UpdateMember()");
            return dp.UpdateMember(UpdateMembershipRecord);

        } catch (Exception e) {
            Log.group(this.getClass()).error(e);
            lostConnectionInTrx();
        }
        return null;
    }

    @Override
    public void Reboot() {
        // A single attempt; an exception only nulls dp and is not logged.
        final int max = 1;

        for (int i = 0; i < max; i++) {
            try {

                Log.group(this.getClass()).info("DP::Reboot()");
                if (dp == null) {
                    connect();
                }

                dp.Reboot();
                return;

            } catch (Exception e) {
                dp = null;

            }
        }
    }

    /**
     * Returns null without contacting dp.
     */
    public String GetPromoRelated() throws Exception {
        return null;
    }

    public long ItemEntryPromoRelatedEvent(int EntryID, String PLUNumber,
            int Dept, long PricePerWeight, long Weight, long Quantity,
            long ExtendedAmt, boolean ItemVoid, boolean Discountable,
            boolean MinimumOrder, boolean CalculatePromotions,
            long MinimumOrderItemizer, long DiscountableItemizer,
            long MainItemizer, String Structure, long PromotionID)
            throws Exception {
        // Returns 0 without contacting dp.
        return 0;
    }

}
