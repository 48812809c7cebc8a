package com.norsarel.asr;

import java.util.ArrayList;
import java.util.List;

/**
 * Validates restriction to a tender code combine with a subset of articles.
 * E.g. if some articles are bought, you are not able to pay the rest of the
 *  transaction with the indicated tenderCode.
 *
 */
class TenderRestriction {

  /**
   * Structure to hold restricted tenders.
   */
  private final List tenderCodeList;

  /**
   * Structure to hold restricted SUBtenders.
   */
  private final List subTenderCodeList;

  /**
   * Group of articles to be validated if the tender is applied.
   */
  private final int itemGroupCode;

  /**
   * Message to be displayed if the restriction is reached.
   */
  private final String errorMessage;

  /**
   * Class constructor.
   *
   * @param itemGroupCode The group of items that are restricted.
   * @param errorMessage To be displayed to the cashier if the
   *    restriction is activated.
   */
  public TenderRestriction(final int itemGroupCode, final String errorMessage) {
    this.itemGroupCode = itemGroupCode;
    this.errorMessage = errorMessage;
    this.tenderCodeList = new ArrayList();
    subTenderCodeList = new ArrayList();
  }

  /**
   * Adds a tenderCode to the restricted list.
   *
   * @param tenderCode to restrict.
   * @param subTenderCode to restrict.
   */
  public void addTenderCode(final int tenderCode, final int subTenderCode) {
    // Both lists grow together, so index i of the tender list always pairs with index i of the
    // subtender list; lookups rely on that pairing.
    tenderCodeList.add(new Integer(tenderCode));
    subTenderCodeList.add(new Integer(subTenderCode));
  }

  /**
   * Checks if a combination of tender and model are restricted.
   *
   * @param tender The tender that is going to be applied.
   * @return TRUE if the restriction is activated subject to
   *   menu configuration.
   */
  public boolean isRestricted(final Itemdata tender) {
    // Only tenders covered by this restriction are checked; any other tender is never restricted
    // here.
    if (isTenderCodeInList(tender.tnd, tender.subTenderCode)) {
      final long limit = getTotalAmountGroup();
      long amount = tender.amt;

      // The new tender is added to every matching tender already applied, so several partial
      // payments cannot slip past the limit one by one.
      for (int j = 0; j < GdTndrs.getTenderSize(); j++) {
        if (isTenderCodeInList(GdTndrs.getTenderElement(j).tnd, GdTndrs.getTenderElement(j).subTenderCode)) {
          amount += GdTndrs.getTenderElement(j).amt;
        }
      }

      // Absolute values are compared so that negative amounts, as in returns, are measured the
      // same way as sales.
      if (Math.abs(amount) > Math.abs(limit)) {
        Action.gui.clearLink(errorMessage, 1);
        return true;
      }
    }
    return false;
  }

  /**
   * Checks if the tender is in the restriction list.
   *
   * @param tenderCode code of the tender.
   * @param subTenderCode code of the subtender.
   * @return TRUE subject to menu configuration.
   */
  private boolean isTenderCodeInList(final int tenderCode, final int subTenderCode) {
    // A configured subtender of 0 acts as a wildcard and matches every subtender of the same
    // tender code.
    for (int i = 0; i < tenderCodeList.size(); i++) {
      if (((Integer) tenderCodeList.get(i)).intValue() == tenderCode) {
        if ((((Integer) subTenderCodeList.get(i)).intValue() == 0) || (((Integer) subTenderCodeList.get(i)).intValue() == subTenderCode)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Calculates the total amount of items belonging to a specific group.
   *
   * @return The acumulated value of all the items that belong to the group.
   */
  private long getTotalAmountGroup() {
    long result = 0;
    final ItemGroup itemGroup = ItemMgr.getInstance().getItemGroup(itemGroupCode);
    // The clean item list is rebuilt before it is read, so the group total reflects the current
    // items.
    GdSales.processCleanItem();

    // If the group code is unknown the loop never runs and the limit stays 0, so any nonzero
    // matching tender amount counts as over the limit.
    for (int i = 0;
         i < GdSales.cleanItems.get(GdSales.ProcessCleanItemType.DEFAULT).size()
         && itemGroup != null;
         i++) {
      final Itemdata itm = GdSales.cleanItems
              .get(GdSales.ProcessCleanItemType.DEFAULT).get(i);
      if (itemGroup.isItemInGroup(itm)) {
        result += itm.amt;
      }
    }
    return result;
  }

}
