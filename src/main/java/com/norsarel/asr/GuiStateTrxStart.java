/*
 * Transaction event with the id "Gui.StateTrxStart".
 */
package com.norsarel.asr;

public class GuiStateTrxStart extends GuiStateTrx {

   public GuiStateTrxStart(Transaction transaction) {
      super("Gui.StateTrxStart", transaction);
   }

}
