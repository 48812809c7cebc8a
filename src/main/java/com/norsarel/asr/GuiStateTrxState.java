/*
 * Transaction event that passes an empty id to its superclass.
 */
package com.norsarel.asr;

public class GuiStateTrxState extends GuiStateTrx {

   public GuiStateTrxState(Transaction transaction) {
      super("", transaction);
   }

}
