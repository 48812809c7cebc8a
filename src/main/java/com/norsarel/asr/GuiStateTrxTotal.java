/*
 * Transaction event for the total. It can also give the transaction balance converted for a
 * tender.
 */
package com.norsarel.asr;

public class GuiStateTrxTotal extends GuiStateTrx {

   public GuiStateTrxTotal(Transaction transaction) {
      super("Gui.StateTrxTotal", transaction);
   }
   
   public long getBalanceInForeignCurrency(int tender) {
      // Reads the transaction's bal at call time and passes it through Tender.hc2fc together with
      // the tender argument.
      return Tender.hc2fc(tender, getTransaction().bal);
   }

}
