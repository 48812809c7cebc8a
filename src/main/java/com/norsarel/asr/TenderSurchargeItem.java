package com.norsarel.asr;

/**
 * Keeps an Itemdata object that defines how to charge surcharges for the tender.
 */
public class TenderSurchargeItem {

  /**
   * The code provided in the menu equivalent to the scanning the item.
   */
  private final String itemCode;

  /**
   * Indicates if the item has been found based on the itemCode argument.
   */
  private boolean found;

  /**
   * Item object for this surcharge object.
   */
  private Itemdata item;

  /**
   * Class constructor.
   *
   * @param itemCode to locate the item requested.
   * @param itemDescription to be displayed in the receipt line.
   */
  TenderSurchargeItem(final String itemCode, final String itemDescription) {
    // The code is trimmed and formatted to 16 characters before the lookup.
    this.itemCode = (itemCode != null ? FmtIo.editTxt(itemCode.trim(), 16) : null);
    // Without an item code there is nothing to look up, so an empty item counts as found at once.
    this.found = (itemCode != null ? false : true);
    this.item = (itemCode != null ? null : Item.create());
    // The item only exists yet when no item code has to be looked up.
    if (itemDescription != null && this.item != null) {
      this.item.text = itemDescription;
    }
  }

  /**
   * Accessor method to access a copy for the surcharge item.
   *
   * @return Itemdata for the surcharge.
   */
  public Itemdata getItemSurcharge() {
    // The lookup is retried lazily on every call until it succeeds once.
    if (!this.found) {
      findItemCode();
    }
    if (!this.found) {
      return null;
    }
    // A copy is returned, so callers cannot change the cached surcharge item.
    return this.item.copy();
  }

  /**
   * idendify the item and access all the required data,
   * just as scanning it do.
   */
  private void findItemCode() {
    // src_plu works on the shared Struc.plu, so it is saved and restored to leave any scan in
    // progress untouched.
    final Itemdata pluBackup = Struc.plu;
    Struc.plu = Item.create();
    if (GdPrice.src_plu(itemCode).isOk()) {
      this.found = true;
      this.item = Struc.plu;
    }
    Struc.plu = pluBackup;
  }

}
