/*
 * Supports adding an item with a price while a customized item's data is supplied. During the add,
 * it listens for item-search events that carry the same EAN with leading zeroes ignored. It
 * refuses a retried search for that EAN, and it copies the customized item's fields into a newly
 * created PLU with that EAN.
 */
package com.norsarel.asr;

public class PluCustomerAdd implements IEventListener
{
  private final Item item;
  private final String ean;

  public PluCustomerAdd(String ean, Item item)
  {
    this.item = item;
    // Stored cleaned so it can be compared with cleaned search keys.
    this.ean = clean(ean);
  }

  public boolean addItemWithPrice(String ean, int quantity, int price, int setFlag,
                                  boolean allowManualVoid, Item item,
                                  int priceUnitWeight, int motive)
  {
    try {
      // The listener is active only for this call. The finally block removes it even if the add
      // throws.
      Action.addEventListener(this);
      // The ean and item parameters are passed through. The EAN matched by onEvent is the one
      // given to the constructor.
      return RunTime.get().transaction.addItemWithPrice(
                 ean, quantity, price,
                 setFlag, allowManualVoid, item,
                 priceUnitWeight, motive);
    }
    finally {
      Action.removeEventListener(this);
    }
  }

  public EventResponse onEvent(RunTime runtime, Object source, ActionEvent event, Object value)
  {
    if (event == ActionEvent.RETRY_ITEM_SEARCH) {
      String key = (String)value;
      if (clean(key).equals(ean)) {
        // No retry of the search for the customized EAN.
        return EventResponse.failed(ErrorCode.invalidData());
      }
    }

    if (event == ActionEvent.SEARCH_ITEM_CUSTOMER_CREATED) {
      // The created PLU is changed in place, and ok is returned whether or not the EAN matched.
      Item plu = (Item)value;
      if (clean(plu.number).equals(ean)) {
        // Copy the data of the customized item (EAN compared without leading zeroes)
        // into the created PLU.
        plu.number = item.number;
        plu.dpt_nbr = item.dpt_nbr;
        plu.flag = item.flag;
        plu.originalFlag = item.originalFlag;
        plu.sit = item.sit;
        plu.vat = item.vat;
        plu.mmt = item.mmt;
        plu.ptyp = item.ptyp;
        plu.unit = item.unit;
        plu.link = item.link;
        plu.text = item.text;
        plu.xtra = item.xtra;
        plu.flg2 = item.flg2;
        plu.ages = item.ages;
        plu.spec = item.spec;
        plu.price = item.price;
      }
    }
    return EventResponse.ok();
  }

  private String clean(String key)
  {
    // Trims, then strips leading zeroes. For example, "  00123 " becomes "123". An all-zero key
    // becomes empty.
    key = key.trim();
    while (!key.isEmpty() && key.charAt(0) == '0')
      key = key.substring(1);
    return key;
  }
}
