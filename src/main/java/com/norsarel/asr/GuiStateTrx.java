/*
 * Base for GUI events that refer to a Transaction. The caller supplies the event id.
 */
package com.norsarel.asr;

public class GuiStateTrx extends GuiEvent {

   private final Transaction transaction;

   public GuiStateTrx(String id, Transaction transaction) {
      super(id);
      this.transaction = transaction;
   }

   public Transaction getTransaction() {
      return transaction;
   }

}
