/*
 * Transaction event that also names the single Item concerned.
 */
package com.norsarel.asr;

public class GuiStateTrxItem extends GuiStateTrx {

   private final Item item;

   public GuiStateTrxItem(Transaction transaction, Item item) {
      super("Gui.StateTrxItem", transaction);
      this.item = item;
   }

   public Item getItem() {
      return item;
   }

   @Override
   public String toString() {
      // Calls item.getEanupc(), so a null item makes toString throw.
      return super.toString() + ", EanUpc=" + item.getEanupc();
   }

}
