/*
 * Static helpers that write amounts and device status messages into numbered shopper display slots
 * of the runtime panel; slots 0 to 3 carry status lines, and slots 1 to 11 are cleared with the
 * bill display.
 */
package com.norsarel.asr;

public class BillGuiHelper {
	
    private static final int DSP_SHOPPER_TRANSACTION_AMOUNT = 10;
    private static final int DSP_SHOPPER_TOTAL_AMOUNT = 11;

	/**
	 * A zero total clears slots 1 to 11 before the zero amount is written; the transaction amount
	 * is written only when positive, so with a non-zero total and no positive amount, slot 10
	 * keeps its previous text.
	 */
	public static void showAllBills(RunTime runtime, long billAcceptorTotalAmount) {
        if (billAcceptorTotalAmount==0) {
        	clearAllBills(runtime);
            runtime.panel.panel.dspShopper(DSP_SHOPPER_TOTAL_AMOUNT, "$ "+ FmtIo.editDec(0L,2));
        } else {
            runtime.panel.panel.dspShopper(DSP_SHOPPER_TOTAL_AMOUNT, "$ "+ FmtIo.editDec(billAcceptorTotalAmount,2));
        }
        if (runtime.transaction.amt > 0) {
            runtime.panel.panel.dspShopper(DSP_SHOPPER_TRANSACTION_AMOUNT, "$ "+ FmtIo.editDec(runtime.transaction.amt,2));
        }
	}
	
	public static void clearAllBills(RunTime runtime) {
        // i runs from 0 to 10, clearing slots 1 to 11; slot 0 is left alone.
        for (int i = 0; i < DSP_SHOPPER_TOTAL_AMOUNT; i++) {
        	runtime.panel.panel.dspShopper(i + 1,"");
        }
	}
	
	public static void rejectBill(RunTime runtime, String msg) {
		runtime.panel.showMessage(msg,2,true);
	}
	

	public static void clearStatus(RunTime runtime) {
		runtime.panel.panel.dspShopper(0, "");
		runtime.panel.panel.dspShopper(1, "");
		runtime.panel.panel.dspShopper(3, "");
		runtime.panel.panel.dspShopper(2, "");
	}
	
	
	public static String configMessageStatusAcceptorJam;
	public static String configMessageStatusAcceptorFull;
	public static String configMessageStatusDispenserJam;
	public static String configMessageStatusDispenserEmpty;
	
	/**
	 * Each of slots 0 to 3 gets its configured message when its condition holds and an empty
	 * string otherwise, so a cleared condition also clears its slot.
	 */
	public static void showStatus(RunTime runtime,ActionBillAcceptor billAcceptor, ActionBillDispenser billDispenser) {
		runtime.panel.panel.dspShopper(0, billAcceptor.isJam()?configMessageStatusAcceptorJam:"");
		runtime.panel.panel.dspShopper(1, billAcceptor.isFull()?configMessageStatusAcceptorFull:"");
		runtime.panel.panel.dspShopper(2, (billDispenser.isJam())?configMessageStatusDispenserJam:"");
		runtime.panel.panel.dspShopper(3, (billDispenser.isEmpty())?configMessageStatusDispenserEmpty:"");

	}
	
}
