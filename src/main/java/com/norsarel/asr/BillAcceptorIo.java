/*
 * Drives a JavaPOS bill acceptor. The constructor opens the device and enables it, then a deposit
 * runs as beginDeposit, a directIO accept or reject for each bill, and endDeposit. Each data event
 * turns the device's running deposit total into the value of the newest bill and posts it as
 * "BILL" input. Status updates become string codes that go to the registered listeners. Cash
 * counts are read, summed with additions and written back. Each JposException goes to jposError,
 * and after a failure the getters return 0 or null.
 */
package com.norsarel.asr;

import com.norsarel.asr.BillDispenserIo.CashCount;
import com.norsarel.jutils.Log;

import java.util.ArrayList;
import java.util.List;

import jpos.BaseJposControl;
import jpos.BillAcceptor;
import jpos.JposException;
import jpos.events.DataEvent;
import jpos.events.DataListener;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;

import org.apache.log4j.Level;

class BillAcceptorIo extends PosIo implements DataListener, StatusUpdateListener {
    private BillAcceptor billAcceptor;
    /**
     * Command numbers that acceptBill and rejectBill pass to directIO, with no data or object
     * argument.
     */
    private final static int DIRECT_IO_ACCEPT = 1000;
    private final static int DIRECT_IO_REJECT = 1001;
    public static final String S_FULLOK  = "FULLOK";
    public static final String S_FULL    = "FULL";
    public static final String S_NEARFULL= "NEARFULL";
    public static final String S_JAM     = "JAM";
    public static final String S_JAMOK   = "JAMOK";

    List<IEventListener> eventListeners;

    /**
     * Deposit total seen at the last data event. beginDeposit resets it to zero, so the first bill
     * of a deposit is measured from zero.
     */
    private int totalAmount = 0;

    BillAcceptorIo() {
        // Created before opening so addEventListener and publishEvent still work if opening
        // throws.
        eventListeners = new ArrayList<IEventListener>();
        try {
            billAcceptor = new BillAcceptor();
            // The device name is the asr.BillAcceptorBaseName property, or "BillAcceptor." if it
            // is unset, with "1" appended, giving e.g. "BillAcceptor.1".
            jposOpen(
                System.getProperty("asr.BillAcceptorBaseName", "BillAcceptor.") + "1",
                billAcceptor,
                true);
            billAcceptor.setDataEventEnabled(true);
            billAcceptor.addDataListener(this);
            billAcceptor.addStatusUpdateListener(this);
        } catch (JposException je) {
            jposError(je, billAcceptor, false);
        } catch (RuntimeException re) {
            Log.stackTrace(Level.ERROR, getClass(), re);
        }
    }

    public void addEventListener(IEventListener listener) {
        eventListeners.add(listener);
    }

    /**
     * Listeners are called in the order they were registered, each with the current RunTime and
     * this object as the source.
     */
    private void publishEvent(ActionEvent event, String value) {
        for (int i = 0; i < eventListeners.size(); i++)
            eventListeners.get(i).onEvent(RunTime.get(), this, event, value);
    }

    public void stop() {
        jposClose(billAcceptor);
    }

    public void beginDeposit() {
        try {
            Log.group(this.getClass()).info("BeginDeposit");
            totalAmount = 0;
            // Reset the local total first so the per-bill differences in dataOccurred start from
            // this deposit.
            billAcceptor.beginDeposit();
        } catch(JposException je) {
            jposError(je, billAcceptor);
        }
    }

    public void acceptBill() {
        try {
            Log.group(this.getClass()).info("AcceptBill");
            billAcceptor.directIO(DIRECT_IO_ACCEPT, null, null);
        } catch(JposException je) {
            jposError(je, billAcceptor);
        }
    }

    public void rejectBill() {
        try {
            Log.group(this.getClass()).info("RejectBill");
            billAcceptor.directIO(DIRECT_IO_REJECT, null, null);
        } catch(JposException je) {
            jposError(je, billAcceptor);
        }
    }

    public void endDeposit() {
        try {
            Log.group(this.getClass()).info("EndDeposit");
            // UPOS requires the deposit to be fixed before endDeposit may be called, so this order
            // must be kept.
            billAcceptor.fixDeposit();
            billAcceptor.endDeposit(0);
        } catch(JposException je) {
            jposError(je, billAcceptor);
        }
    }

    public int getDepositAmount() {
        try {
            return billAcceptor.getDepositAmount();
        } catch(JposException je) {
            jposError(je, billAcceptor);
        }
        // Reached only after a failure, so the caller cannot tell it apart from an empty deposit.
        return 0;
    }

    public String getDepositCounts() {
        try {
            return billAcceptor.getDepositCounts();
        } catch(JposException je) {
            jposError(je, billAcceptor);
        }
        return null;
    }

    @Override
    public void dataOccurred(DataEvent event) {
        try {
            Log.group(this.getClass()).info("Bill Acceptor dataOccurred: " + billAcceptor.getDepositAmount());
            // The device reports a cumulative amount, so the bill is the growth since the last
            // event. For example, totals of 5000 and then 7000 yield bills of 5000 and 2000.
            int bill = billAcceptor.getDepositAmount()-totalAmount;
            totalAmount = billAcceptor.getDepositAmount();
            // The amount is posted as its decimal text, e.g. "2000".
            Device.postInput("BILL", ("" + bill).getBytes());
            // The device disables data events after each delivery, so enable them again.
            billAcceptor.setDataEventEnabled(true);
        } catch(JposException je) {
            jposError(je, billAcceptor);
        }
    }

    private String getStatus(int status) {
        // Codes not listed here yield null, and statusUpdateOccurred publishes that null as the
        // value.
        switch (status) {
            case 21: return S_FULL;
            case 22: return S_NEARFULL;
            case 23: return S_FULLOK;
            case 31: return S_JAM;
            case 32: return S_JAMOK;
        }
        return null;
    }

    @Override
    public void statusUpdateOccurred(StatusUpdateEvent event) {
        publishEvent(ActionEvent.BILL_ACCEPTOR_STATUS_EVENT, getStatus(event.getStatus()));
    }

    public void addAndAdjustCashCount(CashCount[] toAdd) {
        // Reads the current counts and adds toAdd into them. adjustCashCounts then receives the
        // summed totals rather than the increments.
        CashCount[] cashCounts = readCashCounts();
        CashCount.add(cashCounts, toAdd);
        try {
            String newCashCounts = CashCount.toString(cashCounts);
            Log.group(this.getClass()).debug("adjustCashCounts: " + newCashCounts);
            billAcceptor.adjustCashCounts(newCashCounts);
        } catch (JposException je) {
            jposError(je, billAcceptor);
        } catch (RuntimeException e) {
            Log.stackTrace(Level.ERROR, getClass(), e);
        }
    }

    public CashCount[] readCashCounts() {
        try {
            // One-element arrays serve as out parameters for readCashCounts.
            String[] cashCounts = new String[1];
            boolean[] discrepancy = new boolean[1];
            Log.group(this.getClass()).debug("Acceptor Read CashCount ");
            billAcceptor.readCashCounts(cashCounts, discrepancy);
            if (cashCounts[0] != null) {
                Log.group(this.getClass()).debug("ReadCashCounts Rta: " + cashCounts[0]);
                return CashCount.toCashCountArray(cashCounts[0]);
            } else Log.group(this.getClass()).error("ReadCashCounts is null");
        } catch (JposException je) {
            jposError(je, billAcceptor);
        } catch (RuntimeException e) {
            Log.stackTrace(Level.ERROR, getClass(), e);
        }
        // Returned when the device gives no count string or a call fails.
        return null;
    }

    @Override
    BaseJposControl getJposControl() {
        return billAcceptor;
    }
}
