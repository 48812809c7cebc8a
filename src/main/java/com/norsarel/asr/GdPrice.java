/*
 * Looks up, validates, prices and registers sale items for scanned codes, typed PLU numbers,
 * department keys, component labels, quick-sale boxes and resumed transactions. A scanned code
 * normally flows from scan_ean (normalises input.pb into plu.number and plu.eanupc) to src_plu
 * (memory, primary and secondary PLU sources, split records, department merge), then chk_pluspc
 * (barcode-embedded price, quantity or weight), chk_flags and chk_extend (restrictions and
 * limits), and finally action7NotEvent, which starts the transaction if needed and calls
 * GdSales.itm_register. The steps share static slots such as plu, dlu, itm, dci, ref and the lPLU
 * record cursor, and each one overwrites them, so they must run in this order and callers restore
 * itm on failure. Resuming (action9 and resumeItems) replays journal records through the same
 * action2, action5 and action7NotEvent path.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Each actionN override serves one kind of key event and returns an ErrorCode. A failed code stops
 * the current item. The overrides pass work to each other through the shared item slots rather
 * than through parameters.
 */
public class GdPrice extends Action {

  // 1 = local PLU file, 2 = PLU server
  static int src_primary_plu = 1;
  /**
   * Set by initSrcPlu from TIMEOUT_SERVER_PLU, defaulting to 1000. It is handed to the server
   * price thread and to every server lookup made in src_server_plu.
   */
  static int timeoutServerPlu = 0;

  /**
   * Its availability flag gates every server PLU lookup. src_server_plu clears the flag when a
   * lookup returns a negative status, and server lookups are then skipped until the flag is set
   * again.
   */
  static final ServerPriceThread serverPriceThread = new ServerPriceThread();

  static final LUUpdateThread luUpdateThread = new LUUpdateThread();

  /** Config flag to indicate that when resuming items in a transaction the DP records must be reimported */
  public static boolean configInResumeItemsImportDpRecords = false;

  /**
   * Set to true on entry to action2 and cleared by action7NotEvent or by the deposit-refund path.
   * After calling action2, action8 and resumeItems read it: if it is still true, action2 stopped
   * before registering, so they call action7NotEvent themselves.
   */
  public static boolean needItemPriceAction7 = false;
  /**
   * When true, chk_flags asks for the customer's birth date on every age-restricted item, even
   * after tra.age has been set. Otherwise the prompt appears only while tra.age is zero.
   */
  private static boolean alwaysAskAge = false;

  /**
   * Optional hook that src_plu calls after a record has been parsed from the PLU file. A failed
   * status from parse rejects the item, and the parser's class name is logged.
   */
  public static IPluParser pluParser;

  /**
   * When true, src_plu records the price as it was before computeFinalPrice under ORIPRI, and
   * chk_pluspc records the barcode amount under ORIAMT. In both cases the data entry is added only
   * when the value differs from the final price.
   */
  static boolean configWriteOriginalPriceToIDC = false;

  /**
   * Read by chk_pluspc when the price comes from an amount barcode, and by chk_extend to decide
   * whether to prompt for an amount. When true, a zero or negative barcode amount leaves the
   * looked-up price in place instead of replacing it.
   */
  static boolean configNotAssignPriceLabelWhenZero = false;

  /**
   * When true, filterBarcode drops every non-digit character from the scanned text before scan_ean
   * pads it into plu.number.
   */
  static boolean configOnlyNumbersInScannedBarcode = false;

  /**
   * Must run before any lookup, because the timeout is copied into the thread only here. A
   * non-numeric property value makes new Integer throw NumberFormatException.
   */
  static void initSrcPlu() {
    String source = System.getProperty(
        "PRIMARY_SOURCE_PLU",
        "0");
    // PRIMARY_SOURCE_PLU set to 0 (the default) makes the local file primary (1). Any other
    // number, for example 3, makes the server primary (2).
    if (new Integer(source).intValue() == 0) {
      src_primary_plu = 1;
    } else
      src_primary_plu = 2;
    timeoutServerPlu = new Integer(System.getProperty(
        "TIMEOUT_SERVER_PLU",
        "1000")).intValue();
    serverPriceThread.setPriceTimeout(timeoutServerPlu);
    serverPriceThread.setInterval(new Integer(System.getProperty(
        "INTERVAL_SERVER_PLU",
        "10000")).intValue());

  }

  //  Find department record and return error code.
  static int src_dlu(int key) {
    // The key is edited to four characters before the search, and a find result below 1 gives
    // error 28. The scan calls consume the fixed-width record in field order, so reordering them
    // would misread every field after the change.
    if (lDLU.find(editKey(key, 4)) < 1)
      return 28;
    try {
      dlu.dpt_nbr = lDLU.skip(4).scanKey(4);
      dlu.flag = lDLU.scanHex(2);
      dlu.sit = lDLU.scanNum(1);
      dlu.vat = lDLU.scanNum(1);
      dlu.cat = lDLU.scanNum(2);
      // The compatibility-2 record has no halo, flag-2, age or type fields and no extra text.
      // Those fields get fixed defaults, with xtra set to ten blanks, so later code can read them
      // without checks.
      if (Engine.isVersionCompatibility2()) {
        dlu.halo = 0;
        dlu.flg2 = 0;
        dlu.ages = 0;
        dlu.type = 0;
        dlu.text = lDLU.scan(20);
        dlu.xtra = "          ";
      } else {
        dlu.halo = lDLU.scanHex(4);
        dlu.flg2 = lDLU.scanHex(2);
        dlu.ages = lDLU.scanNum(1);
        dlu.type = lDLU.scanNum(1);
        dlu.text = lDLU.scan(20);
        dlu.xtra = lDLU.scan(10);
      }
      return 0;
    } catch (NumberFormatException e) {
      lDLU.error(e, false);
      return 28;
    }
  }

  //  Find department record and return error code.
  static ErrorCode src_dpt(int key) {
    // When no DLU record exists, the key itself is used as the department number. When a record is
    // found, its department number must be positive. In both cases dpt.find then has to locate
    // that number.
    if (src_dlu(key) > 0)
      dlu.dpt_nbr = key;
    else if (dlu.dpt_nbr < 1)
      return ErrorCode.deparmentInvalid();
    // dpt.find returns the index of the department in memory. This index is stored in dlu.dpt and
    // later copied into plu.dpt by src_plu.
    if ((dlu.dpt = dpt.find(dlu.dpt_nbr)) < 1)
      return ErrorCode.deparmentInvalid();
    // A DLU record may map one key to another department. For example, key 12 mapped to department
    // 5 looks up department 5, then restores dlu.dpt_nbr to 12 and skips getMemdpt. Only a key
    // that maps to itself loads the memory department.
    if (key == dlu.dpt_nbr) // not default
      getMemdpt(dlu.dpt);
    else
      dlu.dpt_nbr = key;
    return ErrorCode.ok();
  }

  // Find PLU locally. Return error code.
  static int src_local_plu(String key) { // PLU code
    // On success the record stays in the lPLU cursor, where src_plu parses it next. A result below
    // 1 gives error 27.
    if (lPLU.find(key, -1) < 1)
      return 27;
    return 0;
  }

  // Find PLU in the host and return error code.
  static int src_server_plu(String key) { // PLU code
    //check whether the server lookup is possible
    if (ctl.lan <= 2 && serverPriceThread.getServerPriceAvailable()) {
      // A lookup happens only while ctl.lan is at most 2 and the thread reports the server as
      // available. A negative result marks the server unavailable and gives 16, zero gives 27 (not
      // found), and any positive result gives 0.
      int sts = lPLU.find(key, 0, timeoutServerPlu);
      if (sts < 0) {
        serverPriceThread.setServerPriceAvailable(false);
      }
      if (sts < 1) {
        return sts < 0 ? 16 : 27;
      } else
        return 0;
    } else {
      return 27;
    }
  }

  // Find PLU according to src_primary_plu and return error code.
  static int src_primary(String key) { // PLU code:
    // plu.source records which source answered: 1 for the local file and 2 for the server. For
    // example, with src_primary_plu set to 2, this method queries the server and leaves source 2,
    // and src_secondary then queries the local file with source 1.
    int sts = 0;
    plu.source = 1;
    if (src_primary_plu == 1) {
      sts = src_local_plu(key);
    } else {
      plu.source = 2;
      sts = src_server_plu(key);
    }
    return sts;
  }

  // Find PLU according to src_primary_plu and return error code.
  static int src_secondary(String key) { // PLU code:
    // Tries the source that src_primary skipped, so a failed primary lookup falls back to the
    // other one. plu.source is overwritten to match.
    int sts = 0;
    plu.source = 2;
    if (src_primary_plu == 1) {
      sts = src_server_plu(key);
    } else {
      plu.source = 1;
      sts = src_local_plu(key);
    }
    return sts;
  }

  // Find PLU and return error code.
  static ErrorCode src_plu(String key) {
    // Equivalent to src_plu(key, true, true, false): it publishes SEARCH_ITEM, enforces item
    // availability and allows a memory lookup.
    return src_plu(key, true);
  }

  // Find PLU and return error code.
  static ErrorCode src_plu(String key, boolean publish) {
    // Keeps the availability check and the memory lookup; only publishing is chosen by the caller.
    return src_plu(key, publish, true, false);

  }

  // Find PLU and return error code.
  static ErrorCode src_plu(String key, boolean publish, boolean checkAvailableItem, boolean noMemoryLookup) { // PLU code:

    /* Reformat the bar code when fill with 0 or discard left 0 is enabled */

    if (ItemMgr.getInstance().isFillBarCodeWith0() || ItemMgr.getInstance().isDiscardLeft0BarCode()) {
      // The first two characters are kept, and only the remaining code is reformatted. The key
      // must therefore have at least two characters; callers pass 16-character padded numbers.
      String key1 = key.substring(0, 2);
      String key2 = Itemdata.getBarCodeFormatted(key.substring(2));

      key = key1 + key2;
    }

    // Code and sub-code are read once. Code 4 with sub-code 3 disables both the memory lookup and
    // the Itmdc.chk_local step further down.
    int subCode = tra.getSubCode();
    int code = tra.getCode();
    Itemdata item = null;

    /** Search item in memory unless the transaction is code 4 / sub-code 3
     *  or the memory lookup is disabled
     */
    if ((code != 4 || subCode != 3) &&
        !noMemoryLookup)
      item = GdSales.findItem(key);

    // A hit copies the attributes of an item already held by GdSales. Source becomes 0, and the
    // price is reset to originalPrice, which is the final price stored at the end of an earlier
    // file lookup.
    if (item != null) {//Item is in memory

      plu.copyAttributes(item);

      plu.source = 0;
      plu.price = plu.originalPrice;

      // The department is re-read into a fresh dlu, so that dlu matches this item, before the
      // SEARCH_ITEM event is published.
      if (plu.dpt_nbr > 0) {
        dlu = Itemdata.create();
        if (src_dpt(plu.dpt_nbr).isFailed())
          return ErrorCode.deparmentInvalid();
      }

      // A subscriber can veto the item. The failed code is returned unchanged to the caller.
      if (publish) {
        ErrorCode rta = publishEvent(null,
                                     ActionEvent.SEARCH_ITEM,
                                     plu);
        if (rta.isFailed()) {
          Log.group(GdPrice.class).info("Reject Item, by event");
          return rta;
        }
      }
      return ErrorCode.ok();

    } else {
      //Item is not in memory

      boolean searchPlu = true;

      // chaino holds the requested key object. The split-record check below compares the current
      // key to it by reference.
      plu.chaino = key;

      // Each pass tries both sources. On failure without publishing, the raw status becomes the
      // error. With publishing, RETRY_ITEM_SEARCH decides the outcome: unavailable loops again,
      // invalidData creates a customer item (source 3) that skips record parsing, and anything
      // else returns the lookup status.
      for (;;) {
        // get PLU primary record:
        int sts = src_primary(key);
        if (sts != 0)
          sts = src_secondary(key);

        if (sts != 0) {
          if (!publish)
            return ErrorCode.create(sts);

          ErrorCode rta = Action.publishEvent(Action.get(GdPrice.class),
                                              ActionEvent.
                                              RETRY_ITEM_SEARCH,
                                              key.trim());
          if (rta.getCode() ==
              ErrorCode.unavailable().getCode()) {
            continue;
          } else
          if (rta.getCode() == ErrorCode.invalidData().getCode()) {
            // Create an item with the department text
            Action.publishEvent(Action.get(GdPrice.class),
                                ActionEvent.
                                SEARCH_ITEM_CUSTOMER_CREATED,
                                plu);
            plu.source = 3;
            searchPlu = false;

          } else
            return ErrorCode.create(sts);
        }

        Log.group(GdPrice.class).info("Found Record in PLU: " + plu.source);

        // A record with '@' at position 36 redirects to a child code. Because key is replaced by a
        // newly scanned string, a second redirect no longer matches chaino by reference and
        // returns linkItemIncorrect, so only one level of redirection is followed.
        if (plu.source != 3 && lPLU.pb.charAt(36) == '@') { // record split
          if (key != plu.chaino)
            return ErrorCode.linkItemIncorrect();
          // The three-digit pack count multiplies the quantity unless a transaction is being
          // resumed or an authorization reverted. For example, with qty 0 and pack 6, qty becomes
          // 1 × 6 = 6; with qty 2 it becomes 12. setQtyFromPlu also records the pack count.
          int qty = lPLU.skip(28).scanNum(3);
          if (qty > 1 && !tra.isResumingTransaction() &&
              !tra.isAuthorizationRevert()) {
            if (plu.qty == 0)
              plu.qty = 1;
            plu.qty *= qty;
            plu.quantityEntered = true;
            plu.setQtyFromPlu(qty);
          }
          // The 16-character child code becomes the new key, and the loop repeats the two-source
          // lookup with it.
          key = lPLU.skip(9).scan(16);

          // With the DUN14 setting on, eanupc is replaced by the child code, so later barcode
          // rules see the child's code instead of the scanned case code.
          if (ItemMgr.configDUN14UseEANFromChild) {
            plu.eanupc = key;
          }
          continue;
        }
        break;
      }

      if (searchPlu) {
        // Fields are read strictly in record order. Record parsing is skipped for customer-created
        // items (searchPlu false), which keep the attributes set by the event subscriber.
        try {
          plu.number = lPLU.scan(16);
          plu.dpt_nbr = lPLU.scanKey(4);
          plu.flag = lPLU.scanHex(2);
          plu.originalFlag = plu.flag;
          plu.sit = lPLU.scanNum(1);
          plu.vat = lPLU.scanNum(1);
          plu.mmt = lPLU.scanNum(2);
          plu.ptyp = lPLU.scan(2);
          plu.unit = lPLU.scanNum(4);
          plu.link = lPLU.scanNum(4);
          plu.text = lPLU.scan(20);

          // In the compatibility-2 layout, skip(13) passes over the same width that the other
          // branch reads as xtra (10), flg2 (2) and ages (1).
          if (Engine.isVersionCompatibility2()) {
            lPLU.skip(13);
          }
          else {
            plu.xtra = lPLU.scan(10);
            plu.flg2 = lPLU.scanHex(2);
            plu.ages = lPLU.scanNum(1);
          }

          plu.spec = lPLU.scan();
          plu.price = lPLU.scanNum(8);

          /* Update item with price from Item Credit note */
          if(ItemMgr.getInstance().assignPriceItemCreditNote(plu).isAnyError()) {
              return ErrorCode.cancelled();
          }
        } catch (NumberFormatException e) {
          lPLU.error(e, false);
          return ErrorCode.itemNotOnFile();
        }
      }

      // get department record:
      if (plu.dpt_nbr > 0) {
        // Department values override the item's dpt, halo, cat and type, so the item always
        // carries the limits of its department.
        dlu = Itemdata.create();
        if (src_dpt(plu.dpt_nbr).isFailed())
          return ErrorCode.deparmentInvalid();
        plu.dpt = dlu.dpt;
        plu.halo = dlu.halo;
        plu.cat = dlu.cat;
        plu.type = dlu.type;
      }
      // When the key's second character is not a blank, the lookup ends here with ok. The tare,
      // spec, extended record, parser, availability and price steps below are then skipped.
      if (key.charAt(1) != ' ')
        return ErrorCode.ok();
      // process item records:
      if ( (plu.flag & (byte)0x21) == 33) {
        // The check needs both bits 0x20 and 0x01 set, which is what the value 33 (0x21) means.
        // For example, flag 0x61 passes the check and flag 0x60 does not. The mmt value then
        // becomes the tare and mmt is cleared.
        plu.tare = plu.mmt;
        plu.mmt = 0;
      }
      // Items with spec 'G' must also pass Match.byLane, and a failure there rejects the item.
      if (plu.spec == 'G') {
        ErrorCode sts = Match.byLane(plu.spec);
        if (sts.isFailed())
          return sts;
      }
      // The extended record is read only for file items when options[20] is positive. src_pluex
      // moves the lPLU cursor to that record.
      if (searchPlu && options[20] > 0) {
        ErrorCode sts = src_pluex(key);
        if (sts.isFailed())
          return sts;
      }
      // Only priced, non-weight items go through Itmdc.chk_local, and the same code-4/sub-code-3
      // exclusion used for the memory lookup applies.
      if (plu.price != 0 && !plu.isWeight()) {
        if (code != 4 ||
            subCode != 3) {
          Itmdc.chk_local(plu);
        }
      }

      /** Apply custom plu parser */
      if (searchPlu && pluParser != null) {
        ErrorCode sts = pluParser.parse(lPLU, plu,
                                        key);
        if (sts.isFailed()) {
          Log.group(GdPrice.class).info("PluParser " +
                                        pluParser.
                                        getClass() +
                                        " rejected plu");
          return sts;
        }
      }
      // Unavailable items are accepted only in a void transaction with asr.SupportDisabledItemsNC
      // set to true. In every other case message 76 is shown and the lookup fails.
      if (checkAvailableItem && !plu.isAvailable()) {
        // Supports Disabled items for NC
        boolean supportDisabledItemsNC = Boolean.
            valueOf(System.
                    getProperty("asr.SupportDisabledItemsNC",
                                "false")).booleanValue();
        if (!tra.isAnyVoidTransaction() ||
            !supportDisabledItemsNC) {
          gui.clearLink(Mnemo.getInfo(76), 1);
          return ErrorCode.unavailable();
        }
      }

      // Assign original price
      plu.hashPrice = plu.price;

      // hashPrice keeps the raw file price, and a positive unitPriceToSet replaces the working
      // price. The local originalPrice captures the value before computeFinalPrice, so that it can
      // be compared with the final price afterwards.
      if (plu.unitPriceToSet > 0) {
        plu.price = plu.unitPriceToSet;
      }

      long originalPrice = plu.price;

      // After computeFinalPrice and the optional tax-driven credit-note repricing,
      // plu.originalPrice stores the final price. A later memory hit restores exactly this value.
      plu.computeFinalPrice();

      if(ItemMgr.configUpdateTaxesInNewPrice &&
        ItemMgr.getInstance().assignPriceItemCreditNote(plu).isAnyError()) {
            return ErrorCode.cancelled();
      }

      plu.originalPrice = plu.price;

      if (publish) {
        ErrorCode rta = publishEvent(null,
                                     ActionEvent.SEARCH_ITEM,
                                     plu);
        if (rta.isFailed()) {
          Log.group(GdPrice.class).info("Reject Item, by event");
          return rta;
        }
      }

      // For example, a file price of 1000 raised to 1100 by computeFinalPrice stores ORIPRI "1000"
      // when the setting is on. Equal prices add nothing.
      if (originalPrice != plu.price) {
        if(configWriteOriginalPriceToIDC) {
          plu.addDataEntryValue(new InputResult("ORIPRI", ""+originalPrice));
        }
      }

      return ErrorCode.ok();
    }
  }

  // Read extended item data. Return error code.
  static ErrorCode src_pluex(String key) {
    // The extended record key replaces the first two characters of the item key with " E". When
    // the record is missing and options[20] is below 2, the item is accepted without it. Otherwise
    // a nonzero status with ctl.lan at most 2 gives lanOffLine, and anything else gives
    // itemNotOnFile.
    int sts = lPLU.find(" E" + key.substring(2), rMNT.recno > 0);
    if (sts < 1) {
      if (options[20] < 2)
        return ErrorCode.ok();
      return sts != 0 && ctl.lan <= 2 ? ErrorCode.lanOffLine() : ErrorCode.itemNotOnFile();
    }
    try {
      // The record layout is 16 skipped characters, pack (4), reference unit (4), unit of measure
      // (2), family (3), extra line (40), one filler character and promo (8).
      plu.ePack = lPLU.skip(16).scanNum(4);
      plu.eUref = lPLU.scanNum(4);
      plu.eUofm = lPLU.scan(2);
      plu.eFamily = lPLU.scanNum(3);
      plu.eXline = lPLU.scan(40);
      plu.eFiller = lPLU.scan();
      plu.ePromo = lPLU.scanNum(8);
    } catch (NumberFormatException e) {
      lPLU.error(e, false);
      return ErrorCode.itemNotOnFile();
    }
    return ErrorCode.ok();
  }



  // Find SAR and return error code.
  static ErrorCode src_sar(String nbr,
                           char stat) { // reference number
			   										// reference status
    if (ctl.mode > 0)
      return ErrorCode.ok();
    // Nothing is checked when ctl.mode is positive. Otherwise the requested status and the current
    // register, transaction, cashier, date and time are placed in rSAR before the record keyed 'S'
    // + nbr is searched.
    rSAR.stat = stat;
    rSAR.reg = ctl.reg_nbr;
    rSAR.tran = ctl.tran;
    rSAR.ckr = ctl.ckr_nbr;
    rSAR.date = ctl.date;
    rSAR.time = ctl.time;
    int sts = rSAR.find('S' + nbr);
    // A missing record (status 0) fails only for a 'W' request, with invalidData. A negative
    // status, or a missing record for any other request, is accepted.
    if (sts < 1)
      return sts >= 0 && stat == 'W' ? ErrorCode.invalidData() : ErrorCode.ok();
    if (stat == 'W' && rSAR.stat == 'S')
      return ErrorCode.ok();
    if (stat == rSAR.stat && rSAR.reg == ctl.reg_nbr)
      return ErrorCode.ok();
    // A record held with a different status or by another register is reported on display 2 as
    // register/transaction/status, and the request is refused as unavailable.
    stsLine.init(Mnemo.getText(3)).onto(10, editKey(rSAR.reg, 3) + '/' + editNum(rSAR.tran, 4) + '/').push(rSAR.stat).show(
        IGdPos.DSP_DISPLAY_2);
    return ErrorCode.unavailable();
  }

  // Copy component code and return prefix length.
  static int chk_plumsk(String rule) { // EAN rule
    // The rewrite runs only when the number is still the one that was scanned, not a split child.
    // Mask character '%' writes '0', '#' and '+' copy the scanned digit from eanupc, and any other
    // mask character keeps the lookup digit. The rule must be at least 20 characters long, and
    // eanupc at least as long as the number.
    if (plu.number.equals(plu.chaino)) { // not split record
      StringBuilder sb = new StringBuilder(plu.number);
      for (int ind = 0; ind < sb.length(); ind++) {
        char c = plu.eanupc.charAt(ind);
        switch (rule.charAt(4 + ind)) {
        case '%': // (5) key
          c = '0';
        case '#': // (5) scale
        case '+': // (5) auto
          sb.setCharAt(ind, c);
        }
      }
      plu.number = sb.toString();
      if (rule.charAt(19) == '%') // (5) check digit
        plu.number = cdgSetup(plu.number, ean_weights, 10);
    }
    return getPluMskInfo(rule, plu.eanupc);
  }

  /**
   * Digits at '+' or '-' mask positions are joined into one integer, which is then scaled by ten
   * to the power of the low nibble of rule character 2. For example, digits 0,1,2,3 with rule
   * character '2' give 123 × 100 = 12300.
   */
  static int getPluMskInfo(String rule, String eanupc) {
    int info = 0;
    int ind;
    for (ind = 0; ind < eanupc.length(); ind++) {
      switch (rule.charAt(4 + ind)) {
      case '+': // (5) auto
      case '-': // (5) number
        info = info * 10 + (eanupc.charAt(ind) - '0');
      }
    }
    ind = rule.charAt(2) & 0xF; // (5) length
    while (ind-- > 0) {
      info *= 10;
    }
    return info;
  }

  // Verify GS1 date prefixes and return error code.
  static ErrorCode chk_databar() {
    // input.parseGS1 fills the application identifier, its value and a third field, and returns
    // the next position; zero or less ends the loop. GS1 identifiers 15 and 17 carry dates and 21
    // carries a serial number.
    String[] ai = new String[3];
    int ind = 0;

    while ( (ind = input.parseGS1(ai, ind)) > 0) {
      // An identifier 15 date on or before ctl.date sets flag bit 0x02, which action2 later turns
      // into a price confirmation with message 30. A non-numeric date throws from
      // Integer.parseInt.
      if (ai[0].equals("15") && cmpDates(Integer.parseInt(ai[1]), ctl.date) <= 0) {
        plu.flag |= (byte)0x02;
      }
      // An identifier 17 date on or before ctl.date rejects the item as outOfDate. A later date
      // clears flg2 bit 0x08, so chk_flags does not ask for confirmation message 65.
      if (ai[0].equals("17")) {
        if (cmpDates(Integer.parseInt(ai[1]), ctl.date) <= 0) {
          return ErrorCode.outOfDate();
        }
        plu.flg2 &= ~(byte)0x08;
      }
      if (ai[0].equals("21"))
        plu.serial = ai[2];
    }
    return ErrorCode.ok();
  }

  // Scan serial number and return error code.
  static ErrorCode chk_serial() { // Serial number
    // A serial number already present, for example one taken from GS1 identifier 21 by
    // chk_databar, skips the prompt.
    if (plu.serial != null && plu.serial.length() > 0)
      return ErrorCode.ok();
    // The item text and the department picture are shown before the prompt. If acceptNbr returns
    // false, the item fails with inputError and plu.serial is left unchanged.
    gui.panel.dspDisplay(1, plu.text);
    gui.panel.dspPicture("DPT_" + editKey(plu.dpt_nbr, 4));
    if (acceptNbr(Mnemo.getInfo(64),
                  76, 1, 20,
                  0, 0) == false)
      return ErrorCode.inputError();
    plu.serial = input.pb;
    return ErrorCode.ok();
  } // chk_serial

  // Verify EAN special type and return error code.
  static ErrorCode chk_pluspc() {
    // With disableScanRule, no barcode rule is applied at all. A special barcode recognised by
    // ItemMgr is processed entirely by ItemMgr and returns its own result.
    if(plu.disableScanRule)
      return ErrorCode.ok();

    if (ItemMgr.getInstance().isSpecialBarCode(plu)) {
      return ItemMgr.getInstance().proccessSpecialBarCode(plu);
    }

    // The 'P' rule is looked up on eanupc, which still holds the embedded digits that scan_ean
    // masked out of plu.number. GS1 data is parsed for key code 20303 even when no rule matches.
    String rule = ean_special('P', plu.eanupc);
    ErrorCode sts;
    if (input.getKey() == 20303 &&
        (sts = chk_databar()).isFailed())
      return sts;
    if (rule == null) {
      return ErrorCode.ok();
    }
    // The item check digit is verified only when rule position 19 is '%'. The price check digit is
    // verified at the last '%' up to position 18, counted from the start of the mask at position
    // 4, and only when that offset is positive.
    if (rule.charAt(19) == '%' && cdgCheck(plu.eanupc, ean_weights, 10) > 0) // (5) check digit
      return ErrorCode.readError();
    int ind = rule.lastIndexOf('%', 18) - 4; // (5) key
    if (ind > 0 && cdgPrice(plu.eanupc, ind) != 0) // (5) ppp
      return ErrorCode.readError();
    // chk_plumsk copies the embedded digits back into plu.number and returns the embedded value.
    // When a transaction is being resumed or tra.code is 7, the rule stops here and leaves
    // quantity and price untouched.
    int info = chk_plumsk(rule);
    if (tra.res > 0 || tra.code == 7)
      return ErrorCode.ok();
    char ruleType = rule.charAt(1); // (5) rule type
    // '?' resolves to an amount ('$') for weighted items (flag bit 0x20) and to a quantity ('*')
    // otherwise. '#' resolves to a weight ('.') or a quantity in the same way. The resolved type
    // is stored in plu.ruleType for isUnitPriceOverriteInWeightItems.
    if (ruleType == '?') { // random weight price or quantity
      if ( (plu.flag & (byte)0x20) > 0)
        ruleType = '$';
      else
        ruleType = '*';
    }
    if (ruleType == '#') {
      if ( (plu.flag & (byte)0x20) > 0)
        ruleType = '.';
      else
        ruleType = '*';
    }
    plu.ruleType = ruleType;
    switch (ruleType) {
    case '&': // (5) foreign currency amount
      // A foreign-currency amount is converted into home currency through the first tender entry
      // and then falls through to the amount case.
      info = (int) tnd[tnd_tbl[0]].fc2hc(info);
    case '$': // (5) amount
      // When bits 0x20 and 0x01 are not both set, the amount is either a priced quantity or the
      // new price. With the quantity setting, price 250 and amount 1000 multiply qty by 4; amount
      // 1100 leaves a remainder and is rejected.
      if ( (plu.flag & (byte)0x21) != 33) {
        if (GdTrans.configComputeQuantityinRandomPrice) {
          // A zero plu.price is rejected as invalid data before the modulo.
          if (plu.price == 0 || (info % plu.price) > 0) {
            return ErrorCode.invalidData();
          }
          if (plu.qty == 0)
            plu.qty = 1;
          plu.qty *= (info / plu.price);
          plu.quantityEntered = true;
        }
        else {
          // Without the quantity setting, both the label price and the working price become the
          // final price derived from the barcode amount.
          plu.prlbl = plu.price = plu.getFinalPrice(info);
          if(ItemMgr.configUpdateTaxesInNewPrice)
            plu.computeFinalTaxes(plu.price);
        }
        break;
      }

      // A weighted currency-style item takes its amount from the barcode, so an earlier decimal
      // entry or a quantity above 1 is rejected.
      if (plu.prm > 0)
        return ErrorCode.decimalPlaces();
      if (plu.qty > 1)
        return ErrorCode.inputError();
      // When assignPrlbl allows it, the looked-up price becomes the label (unit) price, and a zero
      // label is invalid. With configNotAssignPriceLabelWhenZero and a non-positive amount, the
      // item is refused only when both the label and the price are zero. chk_extend later divides
      // the price by this label to derive the weight.
      if (plu.assignPrlbl()) {
        if (configNotAssignPriceLabelWhenZero
            && (info <= 0)) {
          if ( (plu.prlbl == 0) && (plu.price == 0)) {
            return ErrorCode.invalidData();
          }
        }else {
          if ( (plu.prlbl = plu.price) == 0)
            return ErrorCode.invalidData();
        }
      }
      else if (plu.prlbl == 0)
        return ErrorCode.invalidData();

      // The barcode amount replaces the price unless the setting is on and the amount is zero or
      // negative.
      if (!configNotAssignPriceLabelWhenZero
          || (info > 0)) {
        plu.price = plu.getFinalPrice(info);
      }

      if(ItemMgr.configUpdateTaxesInNewPrice)
        plu.computeFinalTaxes(plu.price);

      // When the setting is off and the barcode amount differs from the resulting price, the
      // amount is kept as ORIAMT, provided configWriteOriginalPriceToIDC is also on.
      if (!configNotAssignPriceLabelWhenZero
          && info != plu.price)
        if(configWriteOriginalPriceToIDC) {
          plu.addDataEntryValue(new InputResult("ORIAMT",info+""));
        }
      break;
    case '*': // (5) quantity
      // An embedded quantity cannot be combined with a keyed multiplier above 1. A generated item
      // keeps its own quantity when the barcode carries zero.
      if (plu.qty > 1)
        return ErrorCode.inputError();
      if (!plu.isGeneratedItem() || info != 0)
        plu.qty = info;
      if (plu.qty > 0)
        plu.quantityEntered = true;
      break;
    case '.': // (5) weight
      // A positive embedded weight counts as the decimal entry: a second one fails. It also clears
      // bit 0x20, so chk_extend does not weigh the item again. A zero weight is accepted only when
      // a decimal entry was already made.
      if (info > 0) { // currency style
        if (plu.prm++ > 0)
          return ErrorCode.decimalPlaces();
        if (GdTrans.disableMultiplicationInDecimalItems && plu.qty > 1)
          return ErrorCode.inputError();
        plu.dec = info;
        plu.flag &= ~(byte)0x20;
      } else if (plu.prm < 1)
        return ErrorCode.decimalPlaces();
    }
    // The cast makes the product long, so a large quantity times a large weight cannot wrap as an
    // int. For example, qty 3 × dec 4000000 = 12000000, which exceeds 9999999 and gives
    // tooManyDigits.
    if ((long) plu.qty * plu.dec > 9999999L)
      return ErrorCode.tooManyDigits();
    return ErrorCode.ok();
  } // chk_pluspc

  /**
   * True only when the unit-price override setting is on, the barcode rule resolved to an amount,
   * and a price override (prpos) exists.
   */
  public static boolean isUnitPriceOverriteInWeightItems(Itemdata ptr) {
    return GdTrans.unitPriceOverriteInWeightItems && ptr.ruleType == '$' && ptr.prpos != 0;
  }

  // Process extended item flags and return error code.
  static ErrorCode chk_extend(Itemdata ptr) { // Item in transit
    // The item's line direction bits are combined with the transaction's. The item and transaction
    // amount limits are replaced by the terminal's configured values right away; the count and
    // gross limits stay fixed.
    int spf1 = tra.spf1 | ptr.spf1; // amount * ( 1,-1)
    int clim = 100000; // count * (+/-) >= clim
    long ilim = 100000000L; // qty * price >= ilim
    long tlim = 1000000000L; // amt + tot >= tlim
    long lim = 10000000000L; // gross    >= lim

    ilim = Terminal.getTransactionLineLimitAmount();
    tlim = Terminal.getTransactionLimitAmount();

    // Bit 0x20 marks an item that still needs its weight or quantity resolved. This block derives
    // it from the price, from list selection or from the scale.
    if ( (ptr.flag & (byte)0x20) > 0) {
      // verify weight structure:
      if (!itm.isGeneratedItem() && !configNotAssignPriceLabelWhenZero
          && ptr.prlbl == 0 && ItemMgr.getInstance().askAmountInRandomWeightItem()) {
        // The current price becomes the label (unit) price, and the cashier types the amount. The
        // digit count is 8 minus the tender decimals, so 6 digits with 2 decimals. A cancelled
        // prompt returns tooManyDigits, and generated items skip the prompt.
        ptr.prlbl = ptr.price;
        int digits = 8 - Tender.getTenderDecimals(0);
        DataEntryKeyInput priceInput = DataEntryUtils.createAmountInput("", ptr.text,
            Mnemo.getText(36),
            digits , Tender.getTenderDecimals(0));
        if (!ptr.generatedItem) {
          if (priceInput.execute(null, ptr) == false)
            return ErrorCode.tooManyDigits();
          ptr.price = Integer.parseInt(priceInput.getResult());
          ptr.computeFinalPrice();
        }
      }
      // The weight is derived as price × 100000 / unit / label price. For example, price 450, unit
      // 10 and label 300 give 450 × 100000 / 10 / 300 = 15000 before rounding.
      if (ptr.prlbl > 0) {
        // calculate quantity from price:
        long dec = ptr.price * 100000L / ptr.unit / ptr.prlbl;

        // When the unit-price override applies, the override (prpos) is saved and becomes the
        // label price. prpos is then recomputed from the weight, rounded, and prpov is cleared
        // before the final price is computed again.
        if (isUnitPriceOverriteInWeightItems(ptr)) {
          ptr.savePrPos(ptr.prpos);
          ptr.prlbl = ptr.prpos;
          ptr.prpos = (int) Math.round(dec * ptr.prlbl / 10000.0);
          ptr.prpov = 0;
          ptr.computeFinalPrice();
        }

        if ( (ptr.flag & (byte)0x1) > 0) // currency style
        {
          // A weight that rounds to zero on a positive price is raised to 1, so a priced line
          // never carries zero weight. Quantity-style items round the derived value into qty
          // instead.
          ptr.dec = (int) roundBy(dec, 10);
          ptr.prm++;

          //Toma en cuenta los decimas despues del redondeo a 2 decimas
          if (ptr.dec == 0 &&
              ptr.price > 0)
            ptr.dec = 1;
        } else {
          ptr.qty = (int) roundBy(dec, 10000);
        }
        // ext = 1 marks the price as already covering the quantity, and clearing 0x20 stops the
        // weight block from running a second time.
        ptr.ext = 1;
        ptr.flag &= ~(byte)0x20;
      } else if (ItemMgr.getInstance().
                 isNcWeightItemWhenChosenByList(ptr)) {
        ErrorCode sts;
        if ( (sts = ItemMgr.getInstance().
              assignQtyToNcWeightItemWhenChosenByList(ptr)).isAnyError()
            )
          return sts;
      } else {
        ErrorCode sts;
        if (!itm.isGeneratedItem() && !WghIo.useKeyScale
            && (sts = GdScale.weight(ptr)).isFailed())
          return sts;
      }

      // An assigned unit price sets the label price, and the amount is rounded from weight × unit
      // price through roundBy with 1000. That amount becomes the working price before the final
      // price is computed.
      if (ptr.assignUnitPrice > 0) {
        ptr.prlbl = ptr.assignUnitPrice;
        ptr.amt = roundBy(ptr.dec * ptr.prlbl, 1000);
        ptr.price = (int) ptr.amt;
        ptr.computeFinalPrice();
      }
    }

    // extend quantity price:
    int cnt = ptr.qty;
    // An extended item multiplies by 1, because its price already covers the quantity, while cnt
    // still counts the units. For example, price 199 × qty 3 = 597 is checked against the line
    // limit, and so are the prpos and prpov overrides.
    int qty = ptr.ext > 0 ? 1 : cnt;
    long amt = set_price(ptr, ptr.price) * qty;
    if (amt >= ilim)
      return ErrorCode.storageOverflow();
    if (ptr.prpos != 0 && set_price(ptr, ptr.prpos) * qty >= ilim)
      return ErrorCode.tooManyDigits();
    if (ptr.prpov != 0 && set_price(ptr, ptr.prpov) * qty >= ilim)
      return ErrorCode.tooManyDigits();

    // process line direction:
    while ( (spf1 >>= 1) > 0)
      if ( (spf1 & 1) > 0) // next bit
      {
        // The shift runs before each test, so bit 0 is ignored, and every higher set bit flips the
        // sign. For example, spf1 = 6 flips twice and leaves the line positive; spf1 = 2 flips
        // once.
        amt = 0 - amt;
        cnt = 0 - cnt;
      }

    // verify transaction limits:
    if ( (cnt += tra.cnt) >= clim)
      return ErrorCode.storageOverflow();
    if (cnt <= 0 - clim)
      return ErrorCode.storageOverflow();
    if ( (amt += tra.amt) >= tlim)
      return ErrorCode.storageOverflow();
    if (amt <= 0 - tlim)
      return ErrorCode.storageOverflow();

    if ( (amt += ctl.gross) >= lim)
      return ErrorCode.storageOverflow();
    if (amt <= 0 - lim)
      return ErrorCode.storageOverflow();

    // match quantities and amounts:
    Boolean dataEntryProcessed = false;
    // For items with spf1 bit 0x02 that are not generated, data entry with a primary key runs
    // before Itmdc.chk_void. The flag stops that data entry from being processed a second time
    // below.
    if ( (ptr.spf1 & (byte)0x02) > 0 && !ptr.generatedItem) {
      if(ItemMgr.getInstance().isAnyDataEntryPrimaryKey()) {
        dataEntryProcessed = true;
        if (!ItemMgr.getInstance().proccessDataEntry(ptr)) {
          return ErrorCode.invalidData();
        }
      }
      if (Itmdc.chk_void(false, ptr))
        return ErrorCode.unavailable(); // Void limit exceeded
    }
    ErrorCode sts;
    if ( (sts = Match.chk_quali(ptr)).isFailed())
      return sts;

    if(!dataEntryProcessed && !ItemMgr.getInstance().proccessDataEntry(ptr)) {
      return ErrorCode.invalidData();
    }
    return ErrorCode.ok();
  } // chk_extend

  // Check if quantity is zero. return 0 or error
  static ErrorCode chk_quantity(Itemdata ptr) { // Item in transit

    // The weight bit is toggled here, and since chk_flags calls this only when it is set, this
    // clears it; the item is also marked for no memory lookup. The prompt appears only when no
    // quantity was entered.
    if ( (ptr.flag & (byte)0x20) > 0)
      ptr.noMemoryLookup = true;
    ptr.flag ^= (byte)0x20;
    if (ptr.qty > 0)
      return ErrorCode.ok();
    DevIo.alert(0);
    gui.dspDisplay(IGdPos.DSP_DISPLAY_1, ptr.text);
    gui.dspPicture("DPT_" + editKey(ptr.dpt_nbr, 4));
    do {
      int sts;
      input.setPrompt(Mnemo.getText(35));
      input.init(0, 3, 3, 0);
      Modal dlg = Action.gui.modalFactory.createModal(
          "com.norsarel.asr.PwdDlg", new Object[] {Mnemo.getInfo(43)},
          GuiModalId.QUANTITY_REQUIRED);
      oplToggle(2, Mnemo.getInfo(43));
      dlg.show("QTY");
      oplToggle(0, null);
      // Key code 11, which is also substituted when no key was recorded, ends with
      // quantityRequired. Only key 13 with at least one digit is adjusted and scanned. A zero
      // result shows message 8, and the dialog repeats until a positive quantity or key 11.
      if ( (sts = dlg.code) <= 0) {
        if (input.getKey() == 0)
          input.setKey(11);
        if (input.getKey() == 11)
          return ErrorCode.quantityRequired();
        if (input.getNum() < 1 || input.getKey() != 13)
          sts = 5;
        else
          sts = input.adjust(input.getPnt()).getCode();
        if (sts <= 0) {
          if ( (ptr.qty = input.scanNum(input.getNum())) > 0)
            return ErrorCode.ok();
          sts = 8;
        }
      }
      gui.clearLink(Mnemo.getInfo(sts), 1);
    } while (true);
  } // chk_quantity

  // Verify item flags and return error code.
  static ErrorCode chk_flags(Itemdata ptr) { // Item in transit
    // While a transaction is being resumed, items that are not link references (stat 2) take their
    // unit from the journal record dci. In voids they also take spec, tax, flags, mmt and age from
    // it, and flag keeps only bits 0x51.
    if (tra.res > 0 && ptr.stat != 2) {
      if (tra.spf1 > 0) {
        ptr.spec = ' ';
        ptr.sit = dci.sit;
        ptr.vat = dci.vat;
        ptr.flag = dci.flag;
        ptr.flg2 = dci.flg2;
        ptr.mmt = dci.mmt;
        ptr.ages = dci.ages;
      }
      ptr.flag &= (byte)0x51;
      ptr.unit = dci.unit;

      // The labelled block lets each price rule leave with break check. Only one of the
      // reference-void rules below applies, tested in order: an existing override first, then an
      // unlabelled zero price, an unlabelled or non-extended price change, a labelled weight
      // change and finally a labelled item.
      check: {
        //In void reference transaction and referencing a price update use
        //price at time of warranty to calculate warranty base price, instead
        //of using actual plu price.
        if (!dct.resumingSuspended && tra.isReferencedVoidTransaction() && tra.isResumingTransaction() && Terminal.isUsePriceChangeUpdateInReference()) {
          int decCurrent = 0;

          if (dci.prlbl != 0 && dci.ext == 1) {
            // For a labelled extended item, the current weight is derived as 1000 × journal price
            // / file price. For example, 750 and 500 give 1500; it is compared with the journal
            // weight dci.dec.
            decCurrent = (int) Math.round(1000.0 * dci.price / ptr.price);
          }else {
            decCurrent = ptr.dec;
          }

          if (dci.prpos != 0) {
            ptr.prpos = dci.prpos;
            break check;
          }
          if ( (ptr.price == 0) && (dci.price != 0) && (dci.prlbl == 0) ) { // Cuando no hay etiqueta de precio
            ptr.price = dci.price;
            break check;
          }

          // A changed price on an unlabelled or non-extended item keeps the file price and stores
          // the journal price as the override. The reason code from the terminal is put into
          // rcd_tbl[0].
          if (ptr.price != dci.price && (dci.prlbl == 0 || dci.ext == 0)) {
            ptr.prpos = dci.price;
            // motivo de change price en reference void modo como habia
            GdRegis.rcd_tbl[0] = Terminal.getMotivePriceChangeUpdateInReference();
            break check;
          }

          // A labelled item whose weight changed is repriced as file price × journal weight /
          // 1000, rounded. For example, 500 × 1200 / 1000 = 600, with the journal price as the
          // override.
          if (dci.prlbl != 0 && dci.dec != decCurrent) {
            ptr.price = (int) Math.round((double) ptr.price * dci.dec / 1000.0);
            ptr.prpos = dci.price;

            // motivo de change price en reference void modo como habia
            GdRegis.rcd_tbl[0] = Terminal.getMotivePriceChangeUpdateInReference();
            break check;
          }

          if (dci.prlbl != 0) {//Cuando hay etiqueta de precio
            ptr.price = dci.price;
            break check;
          }
          break check;
        }

        // A suspended transaction resumed with the new-prices setting keeps file prices, except
        // for extended weight items, which take the journal price. Every other resume takes the
        // journal price.
        if(dct.resumingSuspended && Terminal.isUseNewPricesInResume()){
          if (dct.resumingSuspended && dci.isWeight() && dci.ext == 1)
            ptr.price = dci.price;
        }else{
        ptr.price = dci.price; // Normal reference void
        }
      }

      if(ItemMgr.configUpdateTaxesInNewPrice)
        ptr.computeFinalTaxes(ptr.price);
    }
    if (!ptr.isProcessLink()) {
      ptr.clearLinks();
    }
    // A zero unit, a missing rebate text (outside compatibility 2), or a tax index outside the vat
    // table or without text all reject the item as invalidData.
    if (ptr.unit == 0)
      return ErrorCode.invalidData();
    if (!Engine.isVersionCompatibility2() && rbt[ptr.sit].text == null)
      return ErrorCode.invalidData();
    if (ptr.vat >= vat.length || vat[ptr.vat].text == null)
      return ErrorCode.invalidData();
    if (tra.code == 7) // cash up
      ptr.ext = 1;
    // verify quantity flags:
    if ( (ptr.flag & (byte)0x20) > 0) {
      // ask weight price amount:
      if ( (ptr.flag & (byte)0x01) > 0) { // currency style
        // A weighted currency-style item cannot take a keyed quantity. prm++ > 0 passes on the
        // first decimal entry (prm goes from 0 to 1) and fails on any later one.
        if (ptr.qty > 0)
          return ErrorCode.inputError(); // Quantity not allowed
        if (ptr.prlbl == 0 && ( (tra.spf1 | ptr.spf1 | ptr.ext) > 0 || ctl.mode == 4)) {
          if (!ItemMgr.getInstance().askAmountInRandomWeightItem()) {
            if (tra.res <= 0 && (Engine.isVersionCompatibility2() || Terminal.isAskWeightAfterItemInVoids())) { // Compatibility2 asks for weight after item price in voids
              if ( (tra.spf1 | ptr.spf1) > 0 && ptr.prm++ > 0)
                return ErrorCode.inputError(); // Decimal places not allowed
            }
            else {
              // When neither the resume flag is clear nor the ask-after setting holds, a decimal
              // entry must already exist. Toggling 0x20 then clears the weight bit, so chk_extend
              // treats the item as resolved.
              if (ptr.prm < 1)
                return ErrorCode.quantityRequired();
              ptr.flag ^= (byte)0x20;
            }
          }
        }
        else if (ptr.prm++ > 0)
          return ErrorCode.inputError(); // Decimal places not allowed
      } else if (Engine.isVersionCompatibility2()) { // quantity style
        // Quantity-style weighted items require a quantity: compatibility 2 rejects a missing
        // quantity, while other layouts prompt for it through chk_quantity.
        if (ptr.qty == 0)
          return ErrorCode.quantityRequired();
        ptr.flag ^= (byte)0x20;
      }
      else
      if (chk_quantity(ptr).isFailed())
        return ErrorCode.quantityRequired();
    }
    // The quantity defaults to 1. With a decimal entry, only currency-style items with unit 10 are
    // allowed, and the quantity folds into the weight. For example, qty 2 and dec 1500 become dec
    // 3000 and qty 1.
    if (ptr.qty == 0)
      ptr.qty = 1;
    if (ptr.prm > 0)
      if ( (ptr.flag & (byte)0x1) == 0 || ptr.unit != 10)
        return ErrorCode.decimalPlaces(); // Decimal places not allowed
      else {
        ptr.dec *= ptr.qty;
        ptr.qty = 1;
      }
    // determine credit circle:
    if ( (ptr.flag & (byte)0x80) > 0) {
      // Items with flag 0x80 are refused when the item has spf1 bit 0x10 or the transaction has
      // bit 8. Otherwise the register entry for sc must exist, and spf1 toggles bit 256 >> sc; for
      // example, sc 3 toggles 0x20.
      if ( (ptr.spf1 & (byte)0x10) > 0 || (tra.spf1 & (byte)8) > 0)
        return ErrorCode.unavailable(); // Item not available
      int sc = sc_value( (ptr.flag & (byte)0x40) > 0 ? 64 : 128);
      if (reg.find(2, sc) == 0)
        return ErrorCode.unavailable(); // UNAVAILABLE;
      ptr.spf1 ^= 256 >> sc;
    }
    //check if item quantity is available:
    if ( (ptr.flg2 & (byte)0x40) > 0 && ptr.qty != 1)
      return ErrorCode.quantityInhibited();

    // verify item sale restrictions:
    if (tra.code == 0 && tra.res == 0) {
      // These sale restrictions apply only to code-0 transactions that are not being resumed. flg2
      // 0x80 makes the item unavailable, 0x20 limits it to members, and 0x08 requires confirmation
      // of message 65.
      if ( (ptr.flg2 & (byte)0x80) > 0)
        return ErrorCode.unavailable(); // Item not availabl
      if ( (ptr.flg2 & (byte)0x20) > 0)
        return ErrorCode.membersOnly();
      if ( (ptr.flg2 & (byte)0x08) > 0)
        if (gui.clearLink(Mnemo.getInfo(65), 3) < 2)
          return ErrorCode.unavailable();
    }
    // When ckr_age is set and the age threshold for the item's age class is not met, the cashier
    // must get remote authorization before the item continues.
    if (ctl.ckr_age > 0 && ctl.tooYoung(ckr_age[ptr.ages], ctl.ckr_age)) {
      // get cashier authorization:
      gui.dspDisplay(IGdPos.DSP_DISPLAY_2, ptr.text);
      ErrorCode sts;
      if ( (sts = GdSigns.chk_autho_remote("---- unknown ----", Mnemo.getInfo(57))).isFailed())
        return sts;
    }

    if (cus_age[ptr.ages] > 0) {
      // ask for customer birthday:
      if (alwaysAskAge == true || tra.age == 0)
        DevIo.alert(0);

      while (alwaysAskAge == true || tra.age == 0) {
        gui.dspDisplay(IGdPos.DSP_DISPLAY_1, Mnemo.getInfo(57));
        input.setPrompt(Mnemo.getText(72));
        input.init(0, 6, 6, 0);
        Modal dlg = gui.modalFactory.createModal("com.norsarel.asr.PwdDlg",
            new Object[] {ptr.text
        }, GuiModalId.BIRTH_DATE_REQUIRED);

        // The dialog hint adds (100 − required age) × 10000 to ctl.date. For example, a required
        // age of 18 adds 820000, and the result is formatted with editDate.
        int xtmp = ctl.date + (100 - cus_age[ptr.ages]) * 10000;
        dlg.setAttribute("number.text", "< " + editDate(xtmp) + "  ");
        oplToggle(2, ptr.text);
        dlg.show("AGE");
        oplToggle(0, null);

        ErrorCode sts;
        // A failing dialog code repeats the prompt with its message. Key code 11 refuses the item.
        // At least five digits with key code 13 are scanned as a date into cus.age; an invalid
        // date shows invalidData and the prompt repeats.
        if (! (sts = ErrorCode.create(dlg.code)).isFailed()) {
          sts = ErrorCode.inputError();

          if (input.getKey() == 0)
            input.setKey(11);
          if (input.getKey() == 11)
            return ErrorCode.unavailable(); // unavailable / age restriction
          if (input.getNum() >= 5 && input.getKey() == 13 && ! (sts = input.adjust(input.getPnt())).isFailed()
              ) {
            if (dat_valid(cus.age = input.scanDate(input.getNum()))) {
              dspLine.show(IGdPos.DSP_DISPLAY_1);
              break;
            }

            sts = ErrorCode.invalidData(); // invalid data
          }
        }
        gui.clearLink(Mnemo.getInfo(sts.getCode()), 1);
      }
      // The birth date entered above, or the one kept in cus.age from an earlier item, is compared
      // against the threshold for the item's age class.
      if (ctl.tooYoung(cus_age[ptr.ages], cus.age)) {
        gui.dspDisplay(IGdPos.DSP_DISPLAY_2, ptr.text);
        return ErrorCode.ageRestriction();
      }
    }
    //verify if item return is enable
    if (ptr.returnForbidden() && tra.isAnyVoidTransaction()) {
      Action.gui.clearLink(Mnemo.getInfo(71),
                           1);
      return ErrorCode.unavailable();
    }
    // A mandatory quantity is asked for unless one was already entered or the transaction is being
    // recovered or resumed. Only a positive entry is accepted; a cancel or zero shows message 70
    // and refuses the item.
    if (ptr.quantityMandatory() && !ptr.quantityEntered &&
        !tra.isRecoveringTransaction() && !tra.isResumingTransaction()) {
      DataEntryKeyInput qtyInput = new DataEntryKeyInput("", new Integer(1), "",
          ptr.text,
          "CANTIDAD", 1, 4,
          false);

      qtyInput.setGuiModalId(GuiModalId.QUANTITY_MANDATORY);

      boolean itemQtyEntered = false;

      if (qtyInput.execute(null, ptr)) {
        int itemQty = Integer.parseInt(qtyInput.getResult());
        if (itemQty > 0) {
          ptr.qty = itemQty;
          ptr.quantityEntered = true;
          itemQtyEntered = true;
        }
      }

      if (!itemQtyEntered) {
        Action.gui.clearLink(Mnemo.getInfo(70),
                             1);
        return ErrorCode.unavailable();
      }
    }
    //verify if item quantity is enable
    if (ptr.quantityForbidden() && ptr.qty > 1) {
      Action.gui.clearLink(Mnemo.getInfo(69),
                           1);
      return ErrorCode.unavailable();
    }
    //AC to prevents how many items can be greater than this value to fiscal receipt
    if (ItemMgr.getInstance().isItemExcludedByAC(ptr)) {
      return ErrorCode.invalidData();
    }
    //check whether the Item class is per brand basis Exclusive Item
    if (!ItemMgr.getInstance().isItemExclusiveSale(ptr)) {
      return ErrorCode.invalidData();
    }

    // When a salesman is required and none is selected yet, selection runs first. The salesman's
    // employee number is attached to the item as SALMAN.
    if(ItemMgr.getInstance().allowSalesmanRequirement()) {
      if(ptr.isSalesmanRequired()) {
        if(!tra.isSalesmanSelected() && !tra.selectItemSalesman()) {
          return ErrorCode.invalidData();
        }
        ptr.addDataEntryValue(new InputResult("SALMAN",
                                   new Long(tra.getSalesmanEmployeeNumber())));
      }
    }

    if (!Engine.isVersionCompatibility2() && (ctl.mode == 4 || tra.code > 4))
      return ErrorCode.ok();


    return ErrorCode.ok();
  } // chk_flags

  // Ask confirmation of the item price. Return true when not confirmed.
  static boolean chk_verify(int txt) {
    // Returns true when the price was not confirmed, which makes callers stop and redisplay the
    // item. Resumes, zero prices and labelled prices are never asked.
    if (tra.res > 0)
      return false;
    if (itm.price == 0 || itm.prlbl > 0)
      return false;
    gui.panel.dspPicture("DPT_" + editKey(itm.dpt_nbr, 4));
    gui.panel.dspDisplay(1, itm.text);
    // The price is shown with the decimals of the first tender, and clearLink below 2 counts as a
    // refusal.
    stsLine.init(Mnemo.getText(36)).upto(20, editDec(itm.price, tnd[0].dec)).show(IGdPos.DSP_DISPLAY_2);
    return gui.clearLink(Mnemo.getInfo(txt), 35) < 2;
  } // chk_verify

  // Find EAN code and return error code.
  static ErrorCode scan_ean() {
    // Equivalent to scan_ean(true), which publishes ENTERED_ITEM.
    return scan_ean(true);
  }

  // Find EAN code and return error code.
  static ErrorCode scan_ean(boolean publishEvents) {
    // top is 16 minus the count of entered digits, for example 3 for a 13-digit scan. The
    // substring calls below treat it as the offset of the first entered digit inside the
    // 16-character number.
    int top = 16 - input.getNum();

    /** Verify custom barcode */
    if(ItemMgr.getInstance().analizeSpecialBarCode(input.pb, plu)) {
        return ErrorCode.ok();
    }

    plu.number = editTxt(
      filterBarcode(input.pb), 16);

    // A subscriber can reject the entry before any rule is applied.
    if (publishEvents) {
      ErrorCode sts = Action.publishEvent(null, ActionEvent.ENTERED_ITEM,
                                            plu);
        if (sts.isAnyError()) {
          return sts;
        }
    }

    // With scan rules disabled, eanupc equals the padded number and no mask or check digit is
    // applied.
    if(plu.disableScanRule) {
      plu.eanupc = plu.number;
      return ErrorCode.ok();
    }

    String rule;

    // A UPC special drops the first character, appends '0' and moves top by one. An 8-digit E rule
    // expands the code, and the check digit is recomputed. The original input followed by that
    // check digit becomes the number.
    if ( (rule = ean_special('U', plu.number)) != null) { // UPC special
      plu.number = plu.number.substring(1) + '0';
      if (--top == 8 && rule.charAt(1) == 'E') // (5) conversion
        plu.number = editTxt(upcSpreadE(plu.number.substring(top)), 16);
      plu.number = cdgSetup(plu.number, ean_weights, 10);
      plu.number = editTxt(input.pb + plu.number.charAt(15), 16);
    }
    int ind;
    // Each 'S' rule strips a prefix of (top + rule character 2) & 0xF characters, but only while
    // the result is below 15. For example, top 3 with character '2' (0x32) gives 0x35 & 0xF = 5.
    while ((rule = ean_special('S', plu.number)) != null && // EAN special
           (ind = (top + rule.charAt(2)) & 0xF) < 15) { // skip quantity or amount prefix
      top = ind;
      plu.number = editTxt(plu.number.substring(ind), 16);
    }
    // eanupc keeps the code after prefix stripping, before zero filling and masking; chk_pluspc
    // reads embedded values from it. The key code is saved and restored around input.reset.
    plu.eanupc = plu.number;
    ind = input.getKey();
    input.reset(plu.number.trim());
    input.setKey(ind);
    while ( (rule = ean_special('Z', plu.number)) != null) { // trailing zeros
      if (top == 8 && rule.charAt(1) == 'E') // (5) conversion
        plu.number = editTxt(upcSpreadE(plu.number.substring(8)), 16);
      // Starting at top minus the rule length, blanks are turned into '0' up to the first
      // non-blank character. A negative start ends the loop.
      ind = top - (rule.charAt(2) & 0xF); // (5) length
      if (ind < 0)
        break;
      StringBuffer sb = new StringBuffer(plu.number);
      while (sb.charAt(ind) == ' ')
        sb.setCharAt(ind++, '0');
      plu.number = sb.toString();
    }
    // Mask characters between ' ' and '0' (such as '#', '%', '+' and '-') zero the embedded
    // digits, so the lookup key is the same for every embedded price or weight. The check digit is
    // recomputed when rule position 19 is '%'.
    if ( (rule = ean_special('P', plu.number)) != null) { // persistent mask
      StringBuffer sb = new StringBuffer(plu.number);
      for (ind = 0; ind < sb.length(); ind++) {
        char c = rule.charAt(4 + ind); // (5) mask
        if (c > ' ' && c < '0')
          sb.setCharAt(ind, '0');
      }
      plu.number = sb.toString();
      if (rule.charAt(19) == '%') // (5) check
        plu.number = cdgSetup(plu.number, ean_weights, 10);
    }
    return ErrorCode.ok();
  }

  /**
   * A null barcode is returned as null. With the digits-only setting, "12-34A5" becomes "12345".
   */
  private static String filterBarcode(String barcode) {

    if(barcode == null)
      return null;

    if(configOnlyNumbersInScannedBarcode) {
      StringBuilder sb = new StringBuilder();
      for(int i = 0; i < barcode.length(); i++) {
        if(Character.isDigit(barcode.charAt(i)))
          sb.append(barcode.charAt(i));
      }
      return sb.toString();
    }

    return barcode;
  }


  // Find Link code and return error code.
  static ErrorCode scan_ref() {
    // Walks ean_16spec from the end and uses only the first non-null 'L' rule it finds. The mask
    // is filled right to left: punctuation becomes '0', and characters above '9' take entered
    // digits from the right end of the input, or '0' once the input is used up. For example,
    // "AAAA" with input "12" gives "0012".
    int ind = 16;
    int nbr = ean_16spec.length;
    plu = Itemdata.create();
    plu.number = editTxt(input.pb, 16);
    while (nbr > 0) {
      String rule;
      if ( (rule = ean_16spec[--nbr]) == null || rule.charAt(0) != 'L')
        continue;
      StringBuffer sb = new StringBuffer(rule.substring(4));
      while (ind > 0) {
        char c = sb.charAt(--ind);
        if (c > ' ' && c < '0')
          c = '0';
        if (c > '9')
          c = input.getNum() > 0 ? input.pb.charAt(input.setNum(input.getNum() - 1)) : '0';
        sb.setCharAt(ind, c);
      }
      plu.number = sb.toString();
      if (rule.charAt(19) == '%')
        plu.number = cdgSetup(plu.number, ean_weights, 10);
      input.reset(plu.number.trim());
      break;
    }
    // stat 2 marks the link reference, so chk_flags skips the resume overrides for it. Every
    // lookup, department or flag failure is reported as linkItemIncorrect, and on success ref
    // holds the item; plu is replaced in both cases.
    plu.stat = 2;
    scan_ean();
    if (src_plu(plu.number).isFailed())
      return ErrorCode.linkItemIncorrect();
    if (plu.dpt_nbr < 1)
      return ErrorCode.linkItemIncorrect();
    if (chk_flags(plu).isFailed())
      return ErrorCode.linkItemIncorrect();
    ref = plu;
    return ErrorCode.ok();
  } // scan_ref

  /**
   * The hundreds digit of spec asks for a scale weight, and the remainder selects a box inquiry.
   * For example, spec 101 weighs the item and takes the box path. With no input, trailer 2 is
   * printed instead.
   */
  @Override
  ErrorCode action0(int spec) { // SCANNER INPUT
    // enter price inquiry mode:
    boolean askForWeight = (spec / 100) == 1;
    spec = spec % 100;

    String barcode = input.pb;

    if (input.getNum() == 0)
      return GdRegis.prt_trailer(2);
    plu = Itemdata.create();
    // Key code 20303, the same code that makes chk_pluspc parse GS1 data, sets bit 1 of plu.stat.
    if (input.getKey() == 20303)
      plu.stat |= 1;
    ErrorCode sts;
    scan_ean();
    if ( (sts = src_plu(plu.number)).isFailed())
      return sts;
    dspLine.init(plu.text);
    // A box inquiry stores the raw barcode in itm.number and puts the price on the operator line
    // without showing the dialog.
    if (spec > 0) { // from box inquiry
      itm.number = barcode;
      oplLine.init(Mnemo.getText(36)).upto(20, editDec(plu.price, tnd[0].dec));
      return ErrorCode.ok();
    }
    if ( (sts = chk_pluspc()).isFailed())
      return sts;

    if (askForWeight && (plu.flag & (byte)0x20) > 0) {
      GdScale.weight(plu);
      plu.amt = set_price(plu, plu.price);
    }

    // Inside an active transaction, each inquiry counts toward the terminal limit, and a limit of
    // 0 means unlimited. Reaching the limit shows message 72.
    if (tra.isActive()) {
      if (Terminal.getPriceInquiryLimit() != 0 &&
          tra.priceInquiryCount >=
          Terminal.getPriceInquiryLimit()) {
        Action.gui.clearLink(Mnemo.getInfo(72),
                             1);

        return ErrorCode.unavailable();
      }
      tra.priceInquiryCount++;
    }


    if (plu.qty == 0)
      plu.qty = 1;
    itm = plu;
    if (itm.spec > ' ' && itm.prlbl == 0 && (sts = Match.scan_pov(itm.spec)).isFailed())
      return sts;
    oplLine.init(Mnemo.getText( (itm.flag & (byte)0x08) > 0 || itm.prpov > 0 ? 41 : 36));
    // A promotional item shows its override price, and the text comes from register entry 21 +
    // spf3 when that entry exists.
    if (itm.spf3 > 0) {
      // promotional item price:
      itm.price = itm.prpov;
      int tmp;
      if ( (tmp = reg.find(8, 21 + itm.spf3)) > 0) {
        lREG.read(tmp, -1);
        oplLine.init(lREG.text);
      }
    }
    oplLine.upto(20, editMoney(0, set_price(itm, itm.price)));
    // Each init replaces the previous operator line. The quantity line overrides the price line,
    // the decimal line overrides the quantity line, and a weighed item overrides all of them.
    if (itm.qty > 1) {
      oplLine.init(' ').push(editInt(itm.qty)).skip().
          push(itm.ptyp).skip().push(Mnemo.getText(60).charAt(0)).
          // qty.ptyp @ price
          upto(20, editMoney(0, set_price(itm, itm.price)));
    }
    if (itm.prm > 0) {
      oplLine.init(' ').push(editDec(itm.dec, 3)).skip().
          push(itm.ptyp).upto(20, editMoney(0, set_price(itm, itm.price)));
      // dec.ptyp price
    }
    if (askForWeight && (plu.flag & (byte)0x20) > 0 && plu.dec > 0) {
      dspLine.init(plu.text).upto(20, editMoney(0, plu.price));
      oplLine.init(' ').upto(9, GdScale.editWeight(plu.dec)).onto(11, Mnemo.getText(60).charAt(0)).upto(20,
          editMoney(0, plu.amt));
    }
    stsLine.init(itm.text).show(IGdPos.DSP_DISPLAY_1);
    dspLine.show(IGdPos.DSP_DISPLAY_1);
    oplLine.show(IGdPos.DSP_DISPLAY_2);
    gui.dspPicture("DPT_" + editKey(plu.dpt_nbr, 4));

    // Modal dialog
    Modal dlg = Action.gui.modalFactory.createModal(
        "com.norsarel.asr.PluDlg", new Object[] {Mnemo.getMenu(57)},
        GuiModalId.PRICE_INQUIRY);

    dlg.setAttribute("number.text", barcode);

    // The compatibility-2 layout puts the status line into data.text and keeps the barcode in
    // number.text. The other layout moves the barcode to sub-title.text and reuses number.text for
    // the status line.
    if (Engine.isVersionCompatibility2()) {
      // logical buttons, inquiry line &item status line
      prtLine.init(' ').push('x' + editHex(plu.flag, 2)).
          push(editTxt(plu.sit, 3)).push(editTxt(plu.vat, 4)).
          onto(13, editNum(plu.mmt, 2)).upto(26,
                                             editDec(plu.unit, 1) + ' ' + plu.ptyp).
          onto(29, editTxt(plu.getStringLink(), 4)).onto(36,
              editKey(plu.dpt_nbr, 4));

      dlg.setAttribute("data.text", prtLine.toString(0, 40));
      dlg.setAttribute("arguments.1", new Integer(1));
    } else {
      // logical buttons, inquiry line, dialog number & item status line
      prtLine.init(' ').push('x' + editHex(plu.flag, 2)).
          push(editTxt(plu.sit, 3) + editTxt(plu.vat, 4)).
          onto(13, editNum(plu.mmt, 2)).upto(24,
                                             editDec(plu.unit, 1) + ' ' + plu.ptyp).
          skip(2).push(editNum(plu.link, 4)).skip().
          push(editHex(plu.flg2, 2) + '-' + editNum(plu.ages, 1)).skip().
          push(editKey(plu.dpt_nbr, 4));

      dlg.setAttribute("arguments.1", new Integer(1));
      dlg.setAttribute("sub-title.text", barcode);
      dlg.setAttribute("number.text", prtLine.toString(0, 40));
      dlg.setAttribute("header.text", inq_line);
    }
    input.init(128, 0, 0, 0);
    DevIo.oplSignal(15, 1);
    oplToggle(2, Mnemo.getMenu(57));
    dlg.show("PLU");
    oplToggle(0, null);
    DevIo.oplSignal(15, 0);
    // Without a signed-on cashier, the inquiry ends with the display cleared. Otherwise control
    // passes on to GdSales.action0(0).
    if (ctl.ckr_nbr < 1) {
      dspLine.init(' ').show(IGdPos.DSP_DISPLAY_1);
      return ErrorCode.ok();
    }
    return Action.get(GdSales.class).action0(0);
  } // GdPrice.action0

  /**
   * itemOriginal is restored into itm on every failure below, so a rejected scan leaves the
   * previous item in place. The new item is built in plu from a copy of itm.
   */
  @Override
  ErrorCode action2(int spec) { // PLU    //object = ItemModal|BOX
    // prepare item information:
    Itemdata itemOriginal = itm; //Create backup for the item object
    ErrorCode ind;
    int setItemFlag = spec;

    if (tra.showingPanelDynaDesk && Terminal.isDisablePanelDynaDeskAfterItem()) {
      RunTime.get().panel.showPanel(false, "", false, null);
      tra.showingPanelDynaDesk = false;
    }

    // Set before any check. Callers that see it still true after an ok result know that action2
    // did not register the item.
    needItemPriceAction7 = true;

    if ( (ind = pre_valid(17)).isFailed())
      return ind;
    plu = itm.copy();
    if (input.getKey() == 20303)
      plu.stat |= 1;
    ErrorCode sts = scan_ean();
    if(sts.isAnyError()) {
      itm = itemOriginal;
      return sts;
    }

    // DEPOSIT REFUND
    if ( itm.isComputAsDeposit() &&
        !itm.isVoid() &&
        ItemMgr.getInstance().isAllowAutomaticDepositRefund() &&
        plu.number != null &&
        ItemMgr.getInstance().addDepositRefund(plu.number.trim()).isOk()) {
      // For a deposit item that is not a void, a successful automatic refund replaces the sale.
      // pit is prepared with error correction disabled, and the item is not registered here.
      event.nxt = event.alt;
      if (pit == null)
        pit = itm.copy();
      pit.disableErrorCorrect = true;
      needItemPriceAction7 = false;
      return ErrorCode.ok();
    }

    // The noMemoryLookup flag carried from the copied item, set by chk_quantity, can force a file
    // lookup.
    if ( (ind = src_plu(plu.number, true, true, plu.noMemoryLookup)).isFailed()) {
      itm = itemOriginal;
      return ind;
    }

    if (plu.dpt_nbr < 1) {
      itm = itemOriginal;
      return ErrorCode.deparmentInvalid();
    }
    if ( (ind = chk_pluspc()).isFailed()) {
      itm = itemOriginal;
      return ind;
    }
    if (!itm.generatedItem && (ind = chk_flags(plu)).isFailed()) {
      itm = itemOriginal;
      return ind;
    }
    // Items with a flat tax rate cannot be sold directly. They are used only as link references,
    // where action7NotEvent copies their tax as flatax.
    if (vat[plu.vat].flat > 0) {
      itm = itemOriginal;
      return ErrorCode.unavailable();
    }
    if ( (plu.flg2 & (byte)0x10) > 0)
      // verify serial number processing:
      if ( (ind = chk_serial()).isFailed()) {
        itm = itemOriginal;
        return ind;
      }
    // The previous item moves to dlu and the new item becomes itm. spec is ORed into both flags;
    // for example, spec 0 changes nothing.
    dlu = itm;
    itm = plu;
    dlu.flag |= setItemFlag;
    itm.flag |= setItemFlag;

    if(ItemMgr.getInstance().isItemMaximumRestrictionByAC(itm)) {
        itm = itemOriginal;
        return ErrorCode.invalidData();
      }

      if(ItemMgr.getInstance().isPriceOverrideRestriction(itm)) {
        itm = itemOriginal;
        return ErrorCode.invalidData();
      }

      if(itm.isVoid() && ItemMgr.getInstance().isItemVoidRestriction(itm)) {
        itm = itemOriginal;
        return ErrorCode.invalidData();
      }


    // Non-fiscal mode and cash-up force a zero price, which leads into the no-price path unless
    // the item allows price entry.
    if (ctl.mode == 4 || tra.code == 7) {
      itm.price = 0;
      // non-fiscal / cash up inquiry
    }

    // A zero price waits for a keyed price, and needItemPriceAction7 stays true. A list-chosen
    // weight item's price is typed automatically: for example, 1250 sends '1','2','5','0' followed
    // by '\r'.
    if ( (itm.flg2 & (byte)0x02) == 0 && itm.price == 0) { // no price entry
      GdSales.itm_displ();

      if(itm.getNcWeightItemPrcWhenChoosedByList() > 0) {
        byte[] byteArray =
            new String(itm.
                       getNcWeightItemPrcWhenChoosedByList() +
                       "").getBytes();

        for(byte b : byteArray) {
          RunTime.get().sendKey(b);
        }
        RunTime.get().sendKey('\r');
      }

      return ErrorCode.ok(); // tab key re-entry mechanism
    }

    // A price from data entry can fill the zero price. A refusal restores the previous item.
    if(!ItemMgr.getInstance().assignPriceFromDataEntry(itm)) {
      itm = itemOriginal;
      return ErrorCode.unavailable();
    }

    if ( (itm.flg2 & (byte)0x02) == 0 && itm.price == 0) { // no price entry
      return GdSales.itm_displ();
    }
    // The transaction-level price confirmation is checked here; when chk_verify reports no
    // confirmation, the item is only redisplayed.
    if (tra.isConfirmItemPrice() && chk_verify(40)) {
      return GdSales.itm_displ();
    }

    // verify item price override:
    if ( (tra.spf1 & (byte)8) > 0 || (itm.spf1 & (byte)0x10) > 0) {
      // In void transactions, only the NC confirmation setting applies, and generated items skip
      // it.
      if (!itm.generatedItem && Terminal.isConfirmItemPriceNC() && chk_verify(40)) {
        return GdSales.itm_displ();
      }
    } else if (tra.mode <= 1 && itm.prpov == 0 && itm.prpos == 0) {
      // Flag 0x02, which chk_databar also sets for a past GS1 identifier 15 date, sets spf3 to 1
      // and asks confirmation 30. action7NotEvent then treats a keyed amount as prpov.
      if ( (itm.flag & (byte)0x02) > 0) {
        itm.spf3 = 1;
        if (chk_verify(30)) {
          return GdSales.itm_displ();
        }
      }
      // A spec character triggers Match.scan_pov for unlabelled items. Spec 'P' also requires spf3
      // to be set, otherwise the item is unavailable.
      if (itm.spec > ' ') {
        if (itm.prlbl == 0 && (ind = Match.scan_pov(itm.spec)).isFailed()) {
          itm = itemOriginal;
          return ind;
        }
        if (itm.spec == 'P' && itm.spf3 == 0) {
          itm = itemOriginal;
          return ErrorCode.unavailable(); // unavailable
        }
      }
    }

    // verify extended item rules:
    if(itm.zeroPrice) {
      itm.price = 0;
      itm.prpov = 0;
      itm.prpos = 0;
    }

    // The order is: SALE_ITEM_BEFORE_CHECK, then chk_extend, then SALE_ITEM_BEFORE_PRICE, then
    // registration. A veto at any stage restores the previous item.
    ErrorCode rta =
        publishEvent(this, ActionEvent.SALE_ITEM_BEFORE_CHECK, itm);
    if (rta.isFailed()) {
      itm = itemOriginal;
      return rta;
    }

    if ( (ind = chk_extend(itm)).isFailed()) {
      itm = itemOriginal;
      return ind;
    }

    rta = publishEvent(this, ActionEvent.SALE_ITEM_BEFORE_PRICE, itm);
    if (rta.isFailed()) {
      itm = itemOriginal;
      return rta;
    }
    event.nxt = event.alt; // cancel async action / item in transit
    // Spec 2 makes action7NotEvent back up itm, and the previous item is restored here if
    // registration fails.
    rta = action7NotEvent(2);

    if(rta.isAnyError()) {
      itm = itemOriginal;
    }

    return rta;
  } // action2

  @Override
  ErrorCode action3(int spec) { // COMPONENT = BOX | ForCustomerDlg
    // prepare item information:
    ErrorCode ind;

    // The input must reach the event's maximum length and pass the label check digit before any
    // field is read.
    if (input.getNum() < event.getMax())
      return ErrorCode.error();
    if ( (ind = pre_valid(17)).isFailed())
      return ind;
    if (cdgCheck(input.pb, lbl_weights, 10) > 0) // (5) check digit
      return ErrorCode.readError();
    if (spec == 1) {
      // customer service component scanned:
      dlu = itm.copy();
      int dpt_no;
      if ( (dpt_no = input.scanKey(4)) == 0)
        return ErrorCode.deparmentInvalid();
      dlu.number = input.scan(8) + editTxt("", 8); // (5) pad to 16
      dlu.price = input.scanNum(6);
      if ( (ind = src_dpt(dpt_no)).isFailed())
        return ind;
      // save raw EAN, determine component gun:
      if (event.getKey() == 20303) // (5) GS1 DataBar
        dlu.stat |= 1;
      if ( (ind = chk_flags(dlu)).isFailed())
        return ind; // check department flags
      // Only a priced component is extended. A zero price falls through to itm_displ and waits for
      // price entry.
      if (dlu.price > 0 && (ind = chk_extend(dlu)).isFailed())
        return ind; // extend customer department
      itm = dlu;
    }

    // enter item item registration:
    if (itm.price == 0) {
      return GdSales.itm_displ();
    }

    ErrorCode rta =
        publishEvent(this, ActionEvent.SALE_ITEM_BEFORE_PRICE, itm);
    if (rta.isFailed()) {
      return rta;
    }

    event.nxt = event.alt; // cancel async action / item in transit
    // Spec 1 takes no backup, so a failed registration clears and redisplays the item instead of
    // restoring it.
    return action7NotEvent(1); // register component item
  } // action3

  @Override
  ErrorCode action4(int spec) { // DIRECT DEPARTMENT (KEY MUST DEFINED DEPARTMENT NUMBER|DEPARTMENT = AlphaKeyBoard)
    ErrorCode ind;
    int dpt_no;
    if ( (ind = pre_valid(17)).isFailed())
    {
      return ind;
    }
    // plu_tbl and dir_tbl are indexed by key number minus 1. dir_tbl below -1 marks layout
    // buttons, -1 marks shortcuts, and a positive value is a department number.
    String s = plu_tbl[spec - 1];
    if (s != null) {
      if (dir_tbl[spec - 1] < -1) { // manage button (Layout related)

        // Layout buttons accept no digits. -2 clears the selection; -3 selects the number from
        // position 14 of the table text. The panel name pads the text from position 13 to three
        // digits, for example "7" becomes "007".
        if (input.getNum() > 0) {
          return ErrorCode.inputError();
        }

        if (dir_tbl[spec - 1] == -2) { //(-2) "show dialog" button
          input.setSel( -1);
        }
        else { //(-3) "show Layout XXX" button
          input.setSel(Integer.parseInt(s.substring(14)));
        }

        if (tra.showingPanelDynaDesk) {
          RunTime.get().panel.showPanel(false, "", false, null);
        }

        RunTime.get().panel.showPanel(true,
                                      Gui.PANEL_DYNA_DESK +
                                      Util.padLeft(s.substring(13).trim(),
                                                   3, '0'), true, null);

        tra.showingPanelDynaDesk = true;
        event.nxt = event.base;
        return ErrorCode.ok();
      } else if (dir_tbl[spec - 1] == -1) { // shortcut item
        // A positive shortcut code is an error, and a negative code means a manually priced PLU
        // handled by action2. Otherwise event 191 must exist and no override may be set before the
        // box shortcut in action8 runs.
        int tmp = Match.chk_short(spec - 1).getCode();
        if (tmp > 0)
          return ErrorCode.create(tmp);
        if (tmp < 0) {
          // manual priced PLU:
          return action2(0);
        }
        if (event.find(191) == 0) // vendor master
        {
          return ErrorCode.inputError();
        }
        if ( (itm.prpov | itm.prpos) > 0) { // no additional price overrides
          return ErrorCode.inputError();
        }
        event.next(event.nxt);
        return action8(0); // shortcut;
      } else if (input.getNum() == 0) {
        // fill key action:
        boolean isPlu = s.charAt(0) != '$'; // $ denotes non-PLU
        // Without input, the key's stored text becomes the input, with '$' marking a non-PLU. PLU
        // text is entered through action2; non-PLU text falls through as the department price.
        input.reset(s.replace('$', ' ').trim());
        if (input.getNum() == 0)
          return ErrorCode.unavailable(); // unavailable
        if (isPlu)
          return action2(0);
      }
    }
    if ( (dpt_no = dir_tbl[spec - 1]) == 0)
      return ErrorCode.inputError();

    dlu = itm.copy();
    // The typed digits are the department price. Zero is rejected after the flag check, and a
    // price above the department halo gives inputError.
    dlu.price = input.scanNum(input.getNum());
    if ( (ind = src_dpt(dpt_no)).isFailed())
      return ind;
    stsLine.init(dlu.text).show(IGdPos.DSP_DISPLAY_1);
    if ( (ind = chk_flags(dlu)).isFailed())
      return ind; // check department flags
    if (dlu.price == 0)
      return ErrorCode.invalidData(); //non price entry
    if (chk_halos(dlu.halo, dlu.price))
      return ErrorCode.inputError();
    if ( (ind = chk_extend(dlu)).isFailed())
      return ind; // extend direct department
    itm = dlu;
    ErrorCode rta = publishEvent(this,
                                 ActionEvent.SALE_ITEM_BEFORE_PRICE,
                                 itm);
    if (rta.isFailed()) {
      return rta;
    }
    event.nxt = event.alt; // cancel async action / item in transit
    return action7NotEvent(spec); // register direct item
  } // action4

  @Override
  ErrorCode action5(int spec) { // DEPARTMENT   //object=departmentDlg
    // prepare department information:
    ErrorCode ind;
    if ( (ind = pre_valid(17)).isFailed())
      return ind;
    // With no digits typed, a department is picked from list 6. A zero department number is
    // invalid data.
    if (input.getNum() == 0 && (ind = Match.lb_select(6, 65535)).isFailed())
      return ind;
    int dpt_no;
    if ( (dpt_no = input.scanKey(input.getNum())) == 0)
      return ErrorCode.invalidData(); // invalid data
    dlu = itm.copy();
    // get department records:
    if ( (ind = src_dpt(dpt_no)).isFailed())
      return ind;
    if ( (ind = chk_flags(dlu)).isFailed())
      return ind; // check department flags
    itm = dlu;
    // A department with flag 0x02 continues through event.alt. Otherwise itm_displ leaves the
    // department waiting for a keyed price, which ENTER completes through action7NotEvent(0).
    if ( (itm.flag & (byte)0x02) > 0) {
      event.nxt = event.alt; // preset
      // else:asynchronous
    } // register in transit
    return GdSales.itm_displ();
  } // action5

  @Override
  ErrorCode action6(int spec) { // EDIT LINE   //object=opline
    if (input.getNum() > 0)
      if (spec == 1) { // item number
        // Spec 1 replaces the whole item number, right-filled to 16. Otherwise the first 10
        // characters are kept and the typed serial fills the last 6. Empty input continues through
        // event.alt.
        itm.number = rightFill(input.pb, 16, ' ');
      } else { // serial number
        itm.number = itm.number.substring(0, 10) + editTxt(input.pb, 6);
      }
    else
      event.nxt = event.alt;
    return GdSales.itm_displ();
  } // action6

  @Override
  ErrorCode action7(int spec) { // ENTER      //row grid
    //ENTER (Accept edit line)
    ErrorCode sts;
    // On any error the pending item is cleared and the message is shown, unless key code 11 was
    // pressed or the code is 9999. Key 11 is then queued, and a no-message code is returned so the
    // error is not displayed twice.
    sts = action7NotEvent(spec);
    if (sts.isAnyError()) {
      GdTrans.itm_clear();
      if (input.getKey() != 11 && sts.getCode()!=9999) {
        gui.clearLink(ErrorCode.getInfo(sts.getCode()), 1);
      }
      RunTime.get().sendKey(11);

      Log.group(GdSales.class).info("Changing Error Code to No Message: code=" +
                 sts.getCode() + ", text=" +
                 sts.getErrorString());


      return ErrorCode.createNoMessage();
    }


    return sts;
  }

  ErrorCode action7NotEvent(int spec) { //ENTER == VALIDATE DATA, USED BY NON NC

    // Spec 0 completes an item waiting for a keyed price. For a component (spf3 1), the keyed
    // amount becomes prpov and the looked-up price stays: for example, price 500 and entry 450
    // give prpov 450 and price 500.
    needItemPriceAction7 = false;
    Itemdata itemBak = spec == 2 ? itm.copy() : null;
    if (spec == 0) {
      dlu = itm.copy();
      itemBak = itm.copy();
      if (input.getNum() > 0) {
        dlu.price = input.scanNum(input.getNum());


        if(dlu.assignPrlbl()) {
          dlu.computeFinalPrice();
        } else {
          dlu.computeFinalPrice();
        }
      }

      if (dlu.price == 0) {
        return ErrorCode.invalidData(); // non price entry
      }
      if (chk_halos(dlu.halo, dlu.price))
        return ErrorCode.inputError();

      // check component bit:
      if (dlu.spf3 == 1) {
        dlu.prpov = dlu.price;
        dlu.price = itm.price;
      }

      ErrorCode ind;
      if ( (ind = chk_extend(dlu)).isFailed())
        return ind;
      itm = dlu;
    }

    // Enable Unit Price Update in Voids
    if (GdTrans.unitPriceOverriteInWeightItems && tra.res > 0 && !tra.resumingSuspended
        && !tra.isRecoveringTransaction() && tra.isReferencedVoidTransaction() &&
        dlu.ext == 1 && dlu.dec > 0 && dlu.prpos > 0) {
      // In a referenced void with unit-price override, an extended weight item with an override
      // keeps the price from dlu.
      itm.price = dlu.price;
    }

    // Missing overrides cascade down from the price. For example, price 300 with no overrides
    // gives prpov 300 and prpos 300.
    if (itm.prpov == 0)
      itm.prpov = itm.price;
    if (itm.prpos == 0)
      itm.prpos = itm.prpov;
    if (tra.mode == 0 && !isMiscTransaccion(tra.code) &&
        !tra.isAnyMiscVoidTransaction()) // (5)
      tra.mode = 1; // open transaction

    ErrorCode sts = ErrorCode.ok();
    // A restricted item skips the start-of-transaction block. Otherwise SALE_ITEM_BEFORE_START_TRX
    // can veto, set_tra_top opens the transaction, and the line direction and salesperson are
    // merged from tra.
    if(ItemMgr.getInstance().isItemInRestriction(itm)) {
        sts = ErrorCode.unavailable();
    }
    if (sts.isOk()) {
      ErrorCode rta = null;
      rta = publishEvent(this,
                         ActionEvent.SALE_ITEM_BEFORE_START_TRX,
                         itm);
      if (rta.isFailed()) {
        return rta;
      }
      if (!tra.isActive()) {
        GdRegis.set_tra_top();
        if (!tra.isActive())
          return ErrorCode.unavailable();
      }
      itm.spf1 ^= tra.spf1;
      itm.slm = tra.slm;
      itm.slm_nbr = tra.slm_nbr;
    }

    if(sts.isOk() && ItemMgr.getInstance().isItemInQuantityRestriction(itm)) {
        sts = ErrorCode.unavailable();
    }

    if(sts.isOk() &&
       !ItemMgr.getInstance().validateItemCreditNote(itm)) {
        sts = ErrorCode.unavailable();
    }

    // perform transaction control:
    if (sts.isFailed()) {
      // Specs 0 and 2 restore their backup into itm. Every other spec clears the pending item and
      // redisplays.
      if (spec == 0 || spec == 2) {
        itm = itemBak;
      } else {
        GdTrans.itm_clear();
        GdSales.itm_displ();
      }
      return sts;
    }

    // Non-fiscal mode, cash-up and invoice ordering drop links. Otherwise a linked item is scanned
    // through scan_ref, which overwrites plu and ref. A failure drops the link with a message; a
    // flat-tax reference stores its tax amount and drops the link.
    if (ctl.mode == 4 || tra.code == 7 || tra.invoiceItemOrder) { // non-fiscal / cash up inquiry
      itm.clearLinks();
    } else {
      mxm.text = "";
      mxm.qual = "";
      //LINK ITEM TO A ITEM
      if (itm.isAnyLink()) {
        input.reset(itm.getStringLink());

        if ( (sts = scan_ref()).isFailed()) {

          itm.clearLinks();
          gui.clearLink(Mnemo.getInfo(sts.getCode()), 129);
        } else if (vat[ref.vat].flat > 0) {
          itm.flat = ref.vat;
          itm.flatax = set_price(ref, ref.price);
          //clears references from previously scanned item
          itm.clearLinks();
        }

      }
    }
    // verify custom link definition:
    if (itm.eXline.length() < 1 && lDBL.find("Dpt" + editKey(itm.dpt_nbr, 4)) > 0)
      itm.eXline = lDBL.pb.substring(8);

    // The result of SALE_ITEM_REGISTER is ignored; GdSales.itm_register always runs and its result
    // is returned.
    publishEvent(this,
                 ActionEvent.SALE_ITEM_REGISTER,
                 itm);

    return GdSales.itm_register();
  } // action7NotEvent

  @Override
  ErrorCode action8(int spec) { // SHORTCUT  =BOX
    // resume quick-sale box:
    int cnt = tra.cnt;
    long amt = tra.amt;
    ErrorCode sts;
    // Boxes are refused in transactions with spf1 bit 8 and for codes above 4. ean_reduce extracts
    // the eight-digit box number unless spec is 1.
    if ( (tra.spf1 & (byte)8) > 0 || tra.code > 4)
      return ErrorCode.inputError();
    if (spec != 1 && (sts = ean_reduce('B', 8)).isFailed())
      return sts; // box +8 digits
    String nbr = input.pb;
    lBOX.open("inq", nbr + ".SET", 0);
    // When no local .SET file exists and ctl.lan is at most 2, the .BOX file is copied from the
    // BOX directory into LAST_BOX.TMP and read from there. A negative copy result means
    // unavailable.
    if (lBOX.file == null) {
      if (ctl.lan > 2)
        return ErrorCode.unavailable(); // unavailable
      String name = "LAST_BOX.TMP";
      String path = System.getProperty("BOX", "inq") + '\\' + nbr;
      gui.dspDisplay(IGdPos.DSP_DISPLAY_2, Mnemo.getInfo(26));
      int rta;
      if ( (rta = netio.copyF2f(path + ".BOX", name, true)) != 0)
        return rta < 0 ? ErrorCode.unavailable() : ErrorCode.create(rta);
      lBOX.open(null, name, 0);
    }
    prtLine.init(Mnemo.getMenu(58)).book(3);
    for (int rec = 0; lBOX.read(++rec) > 0;) {
      try {
        // Each line holds a department (4), ':', a number (16), ':', a quantity (5), '*' and a
        // price (8). A quantity below 1 or a negative price is logged and the line is skipped.
        itm = Item.create();
        itm.dpt_nbr = lBOX.scanNum(4);
        itm.number = lBOX.scan(':').scan(16);
        itm.qty = lBOX.scan(':').scanNum(5);
        itm.price = lBOX.scan('*').scanNum(8);
        if (itm.qty < 1 || itm.price < 0)
          throw new NumberFormatException("invalid qty/price"); // invalid qty/prc
      } catch (NumberFormatException e) {
        lBOX.error(e, false);
        continue;
      }
      input.setMsk(0);
      if (itm.isPlu()) {
        input.setPrompt("");
        input.reset(itm.number.trim());
        // A positive box price is kept in prpov with spf3 2. It is put back into itm.price before
        // action7NotEvent registers the item that action2 left waiting.
        if ( (itm.prpov = itm.price) > 0)
          itm.spf3 = 2;
        if ( (sts = action2(0)).isOk() && needItemPriceAction7) {
          itm.price = itm.prpov;
          sts = action7NotEvent(input.setNum(0));
          // unconditional entry
        }
      } else {
        input.setPrompt(Mnemo.getText(6));
        input.reset(editNum(itm.dpt_nbr, 4));
        if ( (sts = action5(0)).isOk()) {
          if (itm.number.charAt(0) < '0')
            itm.number = "";
          sts = action7NotEvent(input.setNum(0));
          // unconditional entry
        }
      }
      Magic.nxt_item(sts.getCode());
    }
    lBOX.close();
    // itm.cnt becomes the number of lines this box added. It is journalled with the added amount
    // under the box number.
    itm.cnt = tra.cnt - cnt;

    Itmdc.IDC_write(IdcType.BOX_SALE_RESUME, sc_value(tra.spf1), 0, nbr, itm.cnt,
              tra.amt - amt);
    dspLine.init(Mnemo.getText(15)).upto(17, nbr);
    prtLine.init(Mnemo.getText(21)).
        upto(17, editInt(itm.cnt)).onto(20,
                                        dspLine.toString()).book(3);
    dspBmap = "DPT_0000";
    return GdTrans.itm_clear();
  } // action8

  @Override
  ErrorCode action9(int spec) { // RESUME  //alphadlog
    // check for process key:
    int date = 0;
    boolean resumingSuspended = false;
    String completeNumber = "";
    ErrorCode sts;
    // A 13-digit input carries a date, either six digits in the new format or a '1' prefix plus a
    // check digit and a four-digit date in the old one. The remaining seven characters are kept.
    if (input.getNum() == 13) {
      if (Terminal.isUseNewResumeTransaction()) {
        // new resume transaction
        date = input.scanNum(6);
        if (!dat_valid(date)) {
          return ErrorCode.outOfDate();
        }
        input.reset(input.scan(7));
      } else {
        if (input.scan() != '1')
        return ErrorCode.inputError();
        if (cdgCheck(input.pb, ean_weights, 10) > 0) // (5) check digit
          return ErrorCode.readError();
        date = input.scanNum(4); // trn date
        input.reset(input.scan(7));
      }
    }
    // prepare resume shortcut:
    if (input.getNum() > 7)
      return ErrorCode.tooManyDigits();
    // Digits before the last four select the register, and the last four the transaction. For
    // example, "0120345" gives register 12 and transaction 345. ind counts a void plus spf1 bit 8.
    int sel = input.scanKey(input.getNum() - 4);
    int tran = input.scanNum(4);
    int ind = (tra.spf1 > 0 ? 1 : 0) + ( (tra.spf1 & (byte)8) > 0 ? 1 : 0);
    String nbr = editKey(sel > 0 ? sel : ctl.reg_nbr, 3) + editNum(tran, 4);
    // A date other than today adds 10000 to sel and switches the journal date. The current
    // register, or no register given, becomes -1.
    if (date != 0 && ctl.date != date && Terminal.isUseNewResumeTransaction()) {
      // resumption from a previous date
      sel = sel + 10000;
      lIDC.setIDCDate(date);
      completeNumber = editNum(date, 6);
    } else if (sel == 0 || sel == ctl.reg_nbr)
      sel = -1;

    completeNumber = completeNumber + nbr;

    // search transaction calls, check void mode:
    int rec;
    // A negative search result means the network is offline; zero means not found. IDC_scan loads
    // the header into a fresh dct.
    if ( (rec = Magic.src_hrec(tran, sel)) < 1)
      return rec < 0 ? ErrorCode.lanOffLine() : ErrorCode.unavailable();
    dct = Transact.create();
    Magic.IDC_scan(lIDC);

    // Mode 8 outside training mode, and a zero-amount mode 3 in training mode, are resumed as
    // suspended transactions (mode 2). Any mode above 2 is refused.
    if (dct.mode < 1 || (dct.spf1 & (byte)4) > 0)
      return ErrorCode.unavailable(); // unavailable
    if (dct.mode == 2
        && (reg.find(1, 8) > 0)) {
      return ErrorCode.unavailable();
    }
    if (dct.mode == 8 && ! (RunTime.get().terminal.isTrainingMode())) { // resuming a transaction outside training mode
      resumingSuspended = true;
      dct.mode = 2;
    }

    if (dct.mode == 3 &&
        dct.amt == 0 && RunTime.get().terminal.isTrainingMode()) {
      resumingSuspended = true;
      dct.mode = 2;
    }

    if (dct.mode > 2)
      return ErrorCode.unavailable();
    // A void or reference must match the code and number of the original, except when tra.code is
    // 4 and the original's code is 0.
    if (ind > 0) {
      // match reference transaction
      if (tra.code != 4 || dct.code != 0) {
        if (dct.code != tra.code)
          return ErrorCode.unavailable();
        if (!tra.number.equals(dct.number.trim()))
          return ErrorCode.unavailable();
      }
    }
    // verify, else ask for receipt number
    else if (dct.code > 0 && (dct.code < 3 || dct.code > 4))
      return ErrorCode.unavailable();

    if (dct.spf1 == 8) {
      if (ind != 1)
        return ErrorCode.unavailable();

      if ( (sts = GdSigns.sc_checks(8, 14)).isFailed())
        return sts;
    }
    // A suspended transaction cannot be referenced, which returns cancelled, and it must pass the
    // 'W' SAR check when register entry 1/8 exists. Other direct resumes are refused by register
    // flag 32, and references must pass the 'V' SAR check.
    if (dct.mode == 2) {
      if (ind > 0)
        return ErrorCode.cancelled();
      if (reg.find(1, 8) > 0 && (sts = src_sar(nbr, 'W')).isFailed())
        return sts;
    } else if (ind == 0) {
      lREG.read(reg.find(8, 11), -1);
      if ( (lREG.tflg & 32) > 0) {
        Log.group(getClass()).debug("lREG.tflg=" + lREG.tflg +
                     ", ind=" + ind + ", dct.mode=" +
                     dct.mode);
        return ErrorCode.unavailable();
      }
    } else if ( (sts = src_sar(nbr, 'V')).isFailed())
      return sts;

    //Event to validate if the resume transaction could be accepted
    //TRANSACTION RESTRICTIONS, SUSPEND TRANSACTION
    TrxRecordList trxRecordList = prepareResumeTransactionValidation(lIDC, rec, sel);
    // Subscribers validate the records up to finalization, and a veto cancels the transaction.
    sts = publishEvent(null, ActionEvent.
                             VALIDATE_RESUME_TRANSACTION,
                       trxRecordList);
    if(sts.isAnyError()) {
      RunTime.get().transaction.cancelTransaction();
      return sts;
    }

    //Event to clear and validate resume transaction state
    sts = publishEvent(null, ActionEvent.
                             BEGIN_RESUME_TRANSACTION,
                             dct);

    // begin transaction resumption list
    tra.res = spec;
    if (tra.isActive() == false)
      GdRegis.set_tra_top();
    // spf1 bit 8 adds 2 to ind, which shifts the register entry that resumeItems accumulates into
    // from 11 + ind.
    if (dct.spf1 == 8) {
      tra.spf1 |= (byte)8;
      ind += 2;
      prtTitle(45);
    }
    prtLine.init(Mnemo.getMenu(47)).book(3);
    if (spec==999)  //From Credit Note referenced
    	tra.setCreditNoteReferenced(true);

    // The items are replayed into the current transaction. If a failure leaves no active
    // transaction, the resume returns unavailable.
    resumeItems(lIDC, rec, sel, ind, nbr, completeNumber, false, resumingSuspended);

    if(!tra.isActive()) { //Something went wrong while processing the items
      return ErrorCode.unavailable();
    }


    if (tra.isCreditNoteReferenced()) {
      tra.setCreditNoteReferencedNumber(completeNumber);
    }

    //Event to set resume transaction state
    sts = publishEvent(null, ActionEvent.
                             END_RESUME_TRANSACTION,
                       dct);
    if(sts.isAnyError()) {
      RunTime.get().transaction.cancelTransaction();
      return sts;
    }

    // A resumed void without a referenced credit note moves on to the transaction discount action
    // when event 25 exists.
    if (tra.spf1 > 0 && !tra.isCreditNoteReferenced()) {
      event.base = event.nxt;
      if (event.find(25) > 0) // item transaction discount
        return Action.get(GdTrans.class).action3(0);
    }

    dspBmap = "DPT_0000";
    tra.res = 0;
    GdTrans.itm_clear();
    return ErrorCode.ok();
  } // action9

  //TRANSACTION RESTRICTIONS
  private TrxRecordList
    prepareResumeTransactionValidation(FileAccessIDC lIDC,
                                       int rec, int sel) {
    // Reads from the given record up to and including FINALIZATION, or until the read fails. rec
    // is a local copy, so the caller's position does not change.
    List<String> tempRecods = new ArrayList<String>();

    while (lIDC.read(rec++, sel) > 0) {
      IdcType type = IdcType.valueOf(lIDC.pb.charAt(32));
      tempRecods.add(lIDC.pb);
      if (type == IdcType.FINALIZATION) {
        break;
      }

    }

    return new TrxRecordList(tempRecods);
  }

  /**
   * Equivalent to the full form with resumingSuspended false.
   */
  public boolean resumeItems(FileAccessIDC lIDC, int rec, int sel, int ind, String nbr, String completeNumber, boolean ignoreBoxSales) {
	    return resumeItems(lIDC, rec, sel, ind, nbr, completeNumber, ignoreBoxSales, false);
  }

  public boolean resumeItems(FileAccessIDC lIDC, int rec, int sel, int ind, String nbr, String completeNumber,
      boolean ignoreBoxSales, boolean resumingSuspended) {
    ErrorCode status;
    int sts;
    boolean itemRelatedPassed;
    String linkedItemNumber;
    boolean withError = false;

    // The resuming flag stays on until the end of the method, and both chk_flags and the
    // split-record quantity check read it.
    tra.setResumingTransaction(true);
    tra.linkedItemQueue.clear();
    dct.resumingSuspended = resumingSuspended;

    while ( (sts = lIDC.read(rec++, sel)) > 0) {
      IdcType type = IdcType.valueOf(lIDC.pb.charAt(32));

      //Event to read resume transaction IDC line
      status = publishEvent(null, ActionEvent.
                            READ_RECORD_RESUME_TRANSACTION,
                            lIDC.pb);

      // Any subscriber veto on a record cancels the whole transaction and returns false.
      if (status.isAnyError()) {
        RunTime.get().transaction.cancelTransaction();
        return false;
      }

      if (type == IdcType.FINALIZATION) {
        //finalization
        break;
      }
      // read transaction items:
      dci = Itemdata.create();
      Magic.IDC_scan(lIDC);

      // Box-sale records with stat 0 are journalled again and printed. They are negated in voids.
      if (type == IdcType.BOX_SALE_RESUME && dci.stat == 0) {
        // box sale
        itm = dci;
        if (tra.spf1 > 0) {
          itm.cnt = -itm.cnt;
          itm.amt = -itm.amt;
        }

        Itmdc.IDC_write(IdcType.BOX_SALE_RESUME, sc_value(tra.spf1), itm.stat,
                  itm.number, itm.cnt, itm.amt);
        prtLine.init(Mnemo.getText(21)).upto(17,
            editInt(
            itm.cnt)).onto(20,
                           Mnemo.getText(15)).upto(37,
            itm.number.trim()).book(3);
      }
      // Stat 1 re-applies the salesperson through GdTrans.action6, and stat 2 the customer through
      // GdCusto.action0(15). Any other stat consumes the next record, which the type tests below
      // then process.
      if (type == IdcType.SALESPERSON) {
        // change salesperson
        if (dci.stat == 1) {
          input.setPrompt(Mnemo.getText(5));
          input.reset(editKey(dct.slm_nbr, 4));
          if ( (sts = Action.get(GdTrans.class).action6(0).getCode()) > 0) { // Error
            dspLine.init(' ').show(IGdPos.DSP_DISPLAY_1);
            gui.clearLink(Mnemo.getInfo(sts), 1);
          }

        } else if (dci.stat == 2) {
          // change customer
          input.setPrompt(Mnemo.getText(15));
          input.reset(dci.number.trim());
          if ( (sts = Action.get(GdCusto.class).action0(15).getCode()) > 0) { // Error
            dspLine.init(' ').show(IGdPos.DSP_DISPLAY_1);
            gui.clearLink(Mnemo.getInfo(sts), 1);
          }
        } else {
          // eat next record
          if ( (sts = lIDC.read(rec++, sel)) < 1) {
            break;
          }
          type = IdcType.valueOf(lIDC.pb.charAt(32));
          Magic.IDC_scan(lIDC);
        }
      }
      if (type == IdcType.SALE || type == IdcType.STOCK_COUNT ||
          type == IdcType.APPROVAL_TAKE_RETURN ||
          type == IdcType.RESERVED || type == IdcType.TRANSFER) {
        // possible idc record pair

        itemRelatedPassed = false;
        // Peeks at the following records without advancing past a stopping record. It absorbs
        // discounts with sub-digit up to '1', queries, data entry, write-ins, item-related records
        // and salespersons that follow an item-related record, scanning each one into dci except
        // salespersons.
        while ( (sts = lIDC.read(rec, sel)) > 0) {
          type = IdcType.valueOf(lIDC.pb.charAt(32));
          if (type == IdcType.ITEM_DISCOUNT && lIDC.pb.charAt(35) > '1') {
            break;
          }
          if (Magic.isItemRelated(lIDC))
            itemRelatedPassed=true;
          if (type != IdcType.ITEM_DISCOUNT &&
              type != IdcType.QUERIES &&
              type != IdcType.DATA_ENTRY &&
              type != IdcType.WRITE_IN &&
              (type != IdcType.SALESPERSON || itemRelatedPassed) &&
              !Magic.isItemRelated(lIDC)) {
            break;
          }
          if (type != IdcType.SALESPERSON)
            Magic.IDC_scan(lIDC);
          rec++;
        }
        linkedItemNumber = new String("");

        // When linked lists are managed, an item whose number matches the head of the queue was
        // already re-entered as a link and is skipped; a mismatch clears the queue. Otherwise, the
        // reference of a linked pit item is skipped once.
        if(GdTrans.isManagingLinkedListOfItems() && itemRelatedPassed && !dci.isVoid() &&
                (linkedItemNumber = tra.linkedItemQueue.poll()) != null) {
            if(linkedItemNumber.equals(dci.number.trim()))
              continue;
            else
              tra.linkedItemQueue.clear();
        } else {
            if (pit != null) {
              if (pit.isAnyLink() && ref != null &&
                  dci.number.equals(ref.number)) {
                ref = null;
                continue;
              }
            }

        }
        // process item accumulations:
        itm = dci;
        // re-enter items

          input.setMsk(0);

          // A referenced credit note only collects items through ItemMgr; nothing is re-entered
          // into the sale.
          if (tra.isCreditNoteReferenced()) {
            ErrorCode ok = publishEvent(this, ActionEvent.IMPORT_TRX_REFERENCED_ITEM, itm);
            if (ok.isOk()) {
              ItemMgr.getInstance().addItemCreditNote(itm);
            }
          } else {
            ErrorCode ok = publishEvent(this, ActionEvent.IMPORT_TRX_ADD_ITEM, itm);

            if (ok.isOk()) {
              itm.clearDataEntries();

              // Numbers starting below '0' with a non-blank last character are re-entered as PLUs
              // through eanupc and action2, using the journal price when a price is still needed.
              // Other numbers are re-entered as departments through action5.
              if (itm.number.charAt(0) < '0' && itm.number.charAt(15) > ' ') {
                if (itm.eanupc.length() == 0) {
                  itm.eanupc = itm.number;
                }
                input.setPrompt("");
                input.reset(itm.eanupc.trim());
                if ( (sts = action2(0).getCode()) == 0 &&
                    needItemPriceAction7) {
                  itm.price = dci.price;
                  sts = action7NotEvent(1).getCode();
                }
                withError = sts != ErrorCode.ok().getCode();
              } else {
                // department:
                input.setPrompt(Mnemo.getText(6));
                input.reset(editKey(itm.dpt_nbr, 4));

                if (itm.number.charAt(0) < '0') {
                  itm.number = "";
                }

                if ( (sts = action5(0).getCode()) == 0) {
                  sts = action7NotEvent(1).getCode();
                }
              }
              // If re-entering an item leaves no active transaction, the remaining records are not
              // processed.
              Magic.nxt_item(sts);
              withError = sts != ErrorCode.ok().getCode();
              if (!tra.isActive()) { //Something went wrong while processing the items
                break;
              }
            } else {
              Log.group(getClass()).info("With Error, triggered by action class");
              // A subscriber result of 9999 skips the item without counting it as an error.
              if(ok.getCode() != 9999)
                withError = true;
            }
          }

        } else if (type == IdcType.PROMO) {
          // promotion records of a void, debit note or misc transaction
          if (tra.spf1 > 0 || tra.isDebitNote() || RunTime.get().transaction.isMiscTransaccion()) {
            // The digits at positions 35 and 36 give the code and sub-code. The fields sit at
            // fixed offsets: number 43–59 (16 characters), reward type 60–62, department 62–67,
            // count 38–42 and amount 69–78. Amounts are negated when journalled.
            if (configInResumeItemsImportDpRecords) {
              int code = lIDC.pb.charAt(35) - '0';
              int subCode = lIDC.pb.charAt(36) - '0';
              if (code == 0 && subCode == 0 && !tra.isCreditNoteReferenced()) {
                // reward amount
                String itemNumber = lIDC.pb.substring(43, 59);
                String rewardType = lIDC.pb.substring(60, 62);
                String department = lIDC.pb.substring(62, 67);
                String number = itemNumber + ";" + rewardType + ";" + department;
                int cnt = Integer.parseInt(lIDC.pb.substring(38, 42));
                long amt = Integer.parseInt(lIDC.pb.substring(69, 78));
                Itmdc.IDC_write(IdcType.PROMO, 0, 0, number, cnt, -amt);
                Reward reward = DPMgr.getInstance().createReward(Integer.parseInt(department));
                reward.itemNumberCreditNote = itemNumber.trim();
                reward.rewardType = Integer.parseInt(rewardType);
                reward.rewardDepartment = Integer.parseInt(department);
                reward.extendedRewardAmount = -amt;
                reward.extendedProratedRewardAmount = -amt;
                reward.promotionDescription = " ";
                DPMgr.getInstance().addPromotionCreditNote(reward);
              } else if (code == 0 && subCode == 2 && !tra.isCreditNoteReferenced()) {
                // discounted quantity
                String number = lIDC.pb.substring(43, 59);
                int cnt = Integer.parseInt(lIDC.pb.substring(38, 42));
                int newCnt = Integer.parseInt(lIDC.pb.substring(69, 78));
                // A positive discounted quantity from positions 69–78 replaces the count before
                // the record is journalled again and copied into the last credit-note reward.
                if (newCnt > 0) {
                  cnt = newCnt;
                }
                Itmdc.IDC_write(IdcType.PROMO, 0, 2, number, cnt, 0L);
                Reward reward = DPMgr.getInstance().getLastPromotionCreditNote();
                if (reward != null) {
                  reward.quantityDiscounted = cnt;
                  reward.quantitySold = cnt;
                }
              } else if (code == 0 && subCode == 4 && !tra.isCreditNoteReferenced()) {
                // promotion code
                String number = lIDC.pb.substring(43, 59);
                int cnt = Integer.parseInt(lIDC.pb.substring(38, 42));
                Itmdc.IDC_write(IdcType.PROMO, 0, 4, number, cnt, 0L);
                Reward reward = DPMgr.getInstance().getLastPromotionCreditNote();
                if (reward != null) {
                  reward.promotionCode = Integer.parseInt(number.trim());
                  reward.rewardID = reward.promotionCode;
                  reward.entryID = cnt;
                }
              } else if (code == 0 && subCode == 5 && !tra.isCreditNoteReferenced()) {
                // promotion description
                String description = lIDC.pb.substring(43, 59);
                int sponsor = Integer.parseInt(lIDC.pb.substring(38, 42));
                Itmdc.IDC_write(IdcType.PROMO, 0, 5, description, sponsor, 0L);
                Reward reward = DPMgr.getInstance().getLastPromotionCreditNote();
                if (reward != null) {
                  reward.promotionDescription = description.trim();
                  reward.vendorSponsoredReward = sponsor;
                }
              } else if (code == 9) {
                Action.publishEvent(this, ActionEvent.READ_IDC_PROMO, lIDC.pb);
              } else if (code == 0 && subCode == 1 && tra.isCreditNoteReferenced()) {
                String barCode = lIDC.pb.substring(43, 59).trim();
                int dpGroup = Integer.parseInt(lIDC.pb.substring(38, 42));
                ItemMgr.getInstance().setDPGroupItemCreditNote(barCode, dpGroup);
              }
            } else {
              // Without importing DP records, the promotion records are only journalled again with
              // their code and sub-code. A positive amount is negated for subcode 0.
              int code = lIDC.pb.charAt(35) - '0';
              int subCode = lIDC.pb.charAt(36) - '0';
              if (code == 0 && subCode == 0 && !tra.isCreditNoteReferenced()) {
                String number = lIDC.pb.substring(43, 59) + ";" + lIDC.pb.substring(60, 62) + ";"
                    + lIDC.pb.substring(62, 67);
                int cnt = Integer.parseInt(lIDC.pb.substring(38, 42));
                long amt = Integer.parseInt(lIDC.pb.substring(69, 78));
                Itmdc.IDC_write(IdcType.PROMO, code, subCode, number, cnt, -amt);
              } else if (code == 0 && subCode == 2 && !tra.isCreditNoteReferenced()) {
                String number = lIDC.pb.substring(43, 59);
                int cnt = Integer.parseInt(lIDC.pb.substring(38, 42));
                Itmdc.IDC_write(IdcType.PROMO, code, subCode, number, cnt, 0L);
              } else if (code == 0 && subCode == 4 && !tra.isCreditNoteReferenced()) {
                String promotionCode = lIDC.pb.substring(43, 59);
                Itmdc.IDC_write(IdcType.PROMO, code, subCode, promotionCode, 0L, 0L);
              } else if (code == 0 && subCode == 3 && !tra.isCreditNoteReferenced()) {
                String key = lIDC.pb.substring(43, 59);
                long value = Integer.parseInt(lIDC.pb.substring(69, 78));
                Itmdc.IDC_write(IdcType.PROMO, code, subCode, key, 0L, value);
              } else if (code == 0 && subCode == 5 && !tra.isCreditNoteReferenced()) {
                String description = lIDC.pb.substring(43, 59);
                int sponsor = Integer.parseInt(lIDC.pb.substring(38, 42));
                Itmdc.IDC_write(IdcType.PROMO, code, subCode, description, sponsor, 0L);
              } else if (code == 0 && subCode == 1 && !tra.isCreditNoteReferenced()) {
                String number = lIDC.pb.substring(43, 59);
                int group = Integer.parseInt(lIDC.pb.substring(38, 42));
                Itmdc.IDC_write(IdcType.PROMO, code, subCode, number, group, 0L);
              } else if (code == 9) {
                Action.publishEvent(this, ActionEvent.READ_IDC_PROMO, lIDC.pb);
              } else if (code == 0 && subCode == 1 && tra.isCreditNoteReferenced()) {
                String barCode = lIDC.pb.substring(43, 59).trim();
                int dpGroup = Integer.parseInt(lIDC.pb.substring(38, 42));
                ItemMgr.getInstance().setDPGroupItemCreditNote(barCode, dpGroup);
              }
            }
          }
        } else if (tra.isCreditNoteReferenced()) {
          // While collecting a referenced credit note, every remaining record type is skipped.
          continue;
        } else if (type == IdcType.POINTS) {
          // points & related dpt commissions
          sts = lIDC.read(rec, sel); // look ahead
          // In a sale, points records with spf2 or with the reward bits of spf3 below 3 (the item
          // points of sc_points(3), booked again when the item is re-entered) are skipped; only
          // the others are resumed. The look-ahead read does not advance rec.
          if (tra.spf1 == 0 && (dci.getSpf2() > 0 || (dci.spf3 - 1 & 3) < 3))
            continue;
          // Voids negate count, amount, points and reward fields. Because - binds tighter than &,
          // (spf3 - 1) & 3 equal to 1 marks a reward certificate; for example, spf3 2 gives 1.
          itm = dci;
          if (tra.spf1 > 0) {
            itm.cnt = -itm.cnt;
            itm.amt = -itm.amt;
            itm.pnt = -itm.pnt;
            itm.rew_qty = -itm.rew_qty;
            itm.rew_amt = -itm.rew_amt;
          }
          if (itm.getSpf2() == 0) {
            itm.text = Mnemo.getText(63);
            if ( (itm.spf3 - 1 & 3) != 1) // laser keycard
              GdSales.pnt_line(itm.spf3);
            else // reward-certificate
            {
              if (itm.getSpf2() == 0)
                tra.vTrans.addElement('G', itm);
            }
          } else
            Itmdc.IDC_write(IdcType.POINTS, itm.spf3, itm.getSpf2(),
                      itm.number, itm.pnt, itm.amt);
        } else if (type == IdcType.TRANSACTION_DISCOUNT && tra.spf1 > 0) {
          // In voids, item discounts (spf3 4, sit 9) are skipped, a following 'K' record is
          // consumed, and credit-card rebates (spf3 8) are re-entered negated. Only spf3 3 is
          // replayed as a negated transaction rebate, using register text 4/3.
          if (dci.spf3 == 4 && dci.sit == 9)
            continue; // skip item discount
          // re-enter tran rebate
          if ( (sts = lIDC.read(rec, sel)) > 0 &&
              lIDC.pb.charAt(32) == 'K') { // skip dlog
            rec++;
            Magic.IDC_scan(lIDC);
          }
          if (dci.spf3 == 8) { // credit card rebate
            itm = Itemdata.create();
            itm.crd = -dci.crd;
            GdCusto.dsc_line(8);
          }
          if (dci.spf3 != 3)
            continue; // no transaction rebate
          itm = dci;
          itm.cnt = -itm.cnt;
          itm.rew_qty = -itm.rew_qty;
          itm.crd = -itm.crd;
          itm.rew_amt = -itm.rew_amt;
          // The rebate's department must be found again. If it cannot be, the record is skipped
          // without a rebate.
          if (itm.dpt_nbr != 0) {
            dlu = itm.copy();
            if (src_dpt(itm.dpt_nbr).isAnyError())
              continue; // inquire department
            itm = dlu;
          }
          lREG.read(reg.find(4, itm.spf3), -1); // transaction rbt
          itm.text = lREG.text;
          GdTrans.rbt_distrib();
          GdTrans.tra_balance();
        }
        else if (type == IdcType.DEPOSIT_REFUND) { //add deposit refund
          // The barcode at positions 43–59 is registered again as a deposit refund.
          String barcode = lIDC.pb.substring(43, 59);
          ItemMgr.getInstance().addDepositRefund(barcode.trim());
        }
        else if (type == IdcType.ITEM_DISCOUNT) {
          // Discount classes below 4 consume a following 'Q' record and re-register the absolute
          // discount on a copy of pit. Class 4 with sub-digit '9' rebuilds a transaction discount;
          // other class-4 records re-post an item discount. Both class-4 cases apply in voids or
          // when discounts are retrieved.
          int sc = lIDC.pb.charAt(35) - '0';
          // process item discount
          if (type == IdcType.ITEM_DISCOUNT && sc < 4) {
            // check dialog record
            if ( (sts = lIDC.read(rec, sel)) > 0 &&
                lIDC.pb.charAt(32) == 'Q') // skip dlog
            {
              rec++;
              Magic.IDC_scan(lIDC);
            }
            if (pit != null) {
              pit.setSpf2(dci.getSpf2());
              itm = pit.copy();
              GdSales.crd_register(Math.abs(dci.crd));
            }
          } else if (sc == 4 && lIDC.pb.charAt(36) == '9' &&
                     (tra.spf1 > 0 ||
                      tra.isRetrieveDiscounts()))
          { // transaction discount
            // Write-ins and item-related records are absorbed. On the first other record, rec is
            // stepped back so the outer loop reads it next.
            while ( (sts = lIDC.read(rec++, sel)) > 0) {

              type = IdcType.valueOf(lIDC.pb.charAt(32));
              if (type == IdcType.WRITE_IN ||
                  Magic.isItemRelated(lIDC)) {
                // OK :
              } else {
                // not OK:
                lIDC.read(rec--, sel);
                break;
              }
              Magic.IDC_scan(lIDC);
            }
            itm = Itemdata.create();
            itm.qty = 1;
            itm.text = dci.text;

            // The discount is negated, except in miscellaneous transactions. It is then
            // accumulated into register class sc, department and salesperson totals, journalled
            // with a write-in carrying internal tax, printed, added to tra.amt and optionally sent
            // to the fiscal printer.
            int sign = -1;

            if(RunTime.get().transaction.isMiscTransaccion()) {
              sign = 1;
            }

            itm.crd = sign * dci.crd;

            itm.spf1 = 32;
            itm.setSpf2(16);
            itm.vat = dci.vat;
            itm.internalTax = dci.internalTax;
            itm.internalTaxType = dci.internalTaxType;
            accumReg(3, sc, itm.cnt, itm.crd);
            accumDpt(2, itm.cnt, itm.crd);
            accumSlm(2, itm.cnt, itm.crd);
            Itmdc.IDC_write(IdcType.ITEM_DISCOUNT, sc, 9, itm.text,
                      itm.cnt, itm.crd);
            Itmdc.IDC_write(IdcType.WRITE_IN, 0, 0, "", 0L, itm.internalTax);
            GdSales.itm_tally(0, itm.crd);

            Action.publishEvent(Action.getByName(GdSales.class.getName()),
                                ActionEvent.DISCOUNT_ITEM_BEFORE_PRINT,
                                Struc.itm, RunTime.getItemRuntime());

            prtLine.init(itm.text).upto(40, editMoney(0, itm.crd)).book(3);
            tra.amt += itm.crd;

            if (DPMgr.getInstance().isSendDiscountToFiscal()) {
              FiscalMgr.getInstance().printRecItem(itm.crd);
            }

            GdTrans.tra_balance();
          } else if (sc == 4 && (tra.spf1 > 0 ||
                                 (tra.isRetrieveDiscounts()))) {
            // post item discount
            // post basic transaction discount
            if ( (sts = lIDC.read(rec, sel)) > 0 &&
                IdcType.valueOf(lIDC.pb.charAt(32)) == IdcType.PROMO) // skip promotion record
            {
              rec++;
              Magic.IDC_scan(lIDC);
            }
            // The item or department is looked up again, and a failure skips the record. A spec
            // other than '-' negates count, amount and rewards before crd_line posts them.
            if (dci.isPlu()) {
              // item discount
              plu = dci.copy();
              input.setPrompt("");
              input.reset(plu.number.trim());
              scan_ean();
              if (src_plu(plu.number).isFailed())
                continue; // inquire item
              itm = plu;
            } else {
              dlu = dci.copy();
              if (src_dpt(dlu.dpt_nbr).isFailed())
                continue; // inquire department
              itm = dlu;
            }
            lREG.read(reg.find(3, sc), -1); // item rbt
            itm.text = lREG.text;
            itm.cnt = itm.qty;
            itm.amt = itm.crd;
            if (dci.spec != '-') {
              itm.cnt = -itm.cnt;
              itm.rew_qty = -itm.rew_qty;
              itm.amt = -itm.amt;
              itm.rew_amt = -itm.rew_amt;
            }
            GdSales.crd_line();
          }
        }
      }

    // A read that ended with an error shows message 16, and any end of records prints message 23.
    if (sts < 1) {
      if (sts < 0) {
        gui.clearLink(Mnemo.getInfo(16), 1); // error
      }
      prtLine.init(Mnemo.getInfo(23)).book(3);
    }
    // The totals include discounts and are accumulated into register entry 11 + ind, except for
    // miscellaneous transactions. They are journalled under the full number unless box sales are
    // ignored.
    itm = Item.create(); // calculate totals for reg rec
    itm.cnt = tra.cnt;
    itm.amt = tra.amt + tra.dsc_amt;
    ctl.supResume = 0; // allow suspended read
    if(!RunTime.get().transaction.isMiscTransaccion()) {
      accumReg(8, 11 + ind, itm.cnt, itm.amt);
    }
    if (!ignoreBoxSales) {
      Itmdc.IDC_write(IdcType.BOX_SALE_RESUME, sc_value(tra.spf1), tra.res,
                completeNumber, itm.cnt, itm.amt);
    }

    dspLine.init(Mnemo.getText(30)).upto(17, nbr);

    String originalText = Mnemo.getText(30).trim();
    // The print text is shortened so the line fits 40 columns. For example, a 20-character text
    // with a 13-character number gives 52, so 12 characters are cut, leaving 8.
    int len = originalText.length() + 18 + 1 + completeNumber.length();

    if (len > 40) {
      originalText = originalText.substring(0, originalText.length() - (len - 40));
    }

    prtLine.init(Mnemo.getText(21)).
        upto(16, editInt(itm.cnt)).onto(18,
        originalText + " " + completeNumber).book(3);
    // The journal is closed and the resuming flag cleared. The result reflects withError as left
    // by the records processed.
    lIDC.closeFileAccess();
    tra.setResumingTransaction(false);

    return !withError;
  }

  public static boolean isAlwaysAskAge() {
    return alwaysAskAge;
  }

  public static void setAlwaysAskAge(boolean alwaysAskAge) {
    GdPrice.alwaysAskAge = alwaysAskAge;
  }

}
