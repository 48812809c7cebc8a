/*
 * Builds, parses and searches the fixed-layout data collect records of the current sales
 * transaction, and uses them to decide local prices, tender use and whether a void is allowed.
 * IDC_write assembles each record in the shared lTRA buffer: a common prefix of store, register,
 * date, time, transaction number, code digit and subcode digit, the type letter at offset 32, then
 * a body that depends on the type. If the transaction file is empty, it first writes a HEADER.
 * scan_IDC parses a sale-style record back into the shared dci. The chk_ methods either walk the
 * transaction file through scan_IDC or, in their v3 forms, walk tra.vItems. A FINALIZATION write
 * ends with IDC_copy, which moves all records to lIDC and empties the transaction file.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.log4j.Level;

/**
 * Every method is static and works through the shared fields lTRA, dci, tra, itm and ctl, so a
 * call leaves lTRA's buffer, its index and dci changed for whatever runs next.
 */
abstract class Itmdc extends Basis {

    /**
     * If true, then the date and time field of the data record will be taken from the
     * system date and time and not from the ctl values.
     */
    public static boolean forceRealtimeInDataCollect = false;

    /**
     * This interface's implementations make it possible for third parties to inject a service to be executed whenever
     * a data collect record is created.
     */
    public static IDataCollectHandler dcHandler = (IDataCollectHandler) Reflection
        .createInstance("com.norsarel.asr.DataCollectHandlerCla");

    /**
     * Specifies whether empty writes-in should not be saved to data collect
     */
    public static boolean configDontWriteEmptyWRecord = false;

    /**
     * Selects the data collect based void check instead of the item list based one.
     */
    public static boolean configVoidVersion2 = true;

    /**
     * Setting this parameter to true enables writing of additional tax codes even if their unitary amounts are zero.
     */
    public static boolean configAlwaysWriteAdditionalTaxCodes = false;

    public static boolean configCheckWritingItemDaTaEntryControl = false;
    

    /**
     * Parses the record currently in lTRA into a new dci when its type letter equals type. It
     * returns false without touching dci, leaving lTRA.index at 32 so the caller can test the
     * letter itself.
     */
    static boolean scan_IDC(char type) {
        
        String pb = lTRA.pb;
        lTRA.index = 32;

        if (type != pb.charAt(32)) return false;

        dci = Itemdata.create(); 

        // skip(3) moves from the type letter to offset 35, where IDC_write puts the code digit, so
        // spf1 receives the code and stat the subcode.
        dci.spf1 = lTRA.skip(3).scanNum(1);
        dci.stat = lTRA.scanNum(1);
        dci.dpt_nbr = lTRA.scan(':').scanKey(4);
        dci.number = lTRA.scan(':').scan(16);
        dci.spec = lTRA.scan();
        dci.qty = lTRA.scanNum(4);

        // A '.' after the quantity marks a decimal quantity: quantity 2 and fraction 500 give dec
        // = 500 + 2 * 1000 = 2500 with qty 1; otherwise a 4-digit unit follows.
        if (lTRA.pb.charAt(lTRA.index) == '.') {
            dci.dec = lTRA.skip(1).scanNum(3);
            dci.dec += dci.qty * 1000;
            dci.qty = 1;
        } else
            dci.unit = lTRA.scanNum(4);

        dci.mark = lTRA.scan();
        dci.price = lTRA.scanNum(9);
        // A '-' spec character makes the count negative, so a record with qty 3 and spec '-' gives
        // cnt -3.
        dci.cnt = dci.spec == '-' ? 0 - dci.qty : dci.qty;
        
        return true;  
    }

    // -------------------------------------------------------------------------

    static void chk_local(Itemdata ptr) {
    
        // In the v2 branch, chk_local_v2 returns right after scanning the match, so dci still
        // holds the matching record and its price is copied.
        if (Engine.isVersionCompatibility2()) {
            if (chk_local_v2(ptr))
                ptr.price = Itmdc.dci.price;
        } else {
            chk_local_v3(ptr);
        }
    }

    /**
     * Scans the transaction file from record 1 and returns true at the earliest sale record with
     * the same number. It skips records whose mark is '+' or '-', and it needs spf1 == 4 on the
     * record exactly when bit 0x10 is set in ptr.spf1.
     */
    static boolean chk_local_v2(Itemdata ptr) {

        int rec = 0;

        // Transactions with a code above 6, or with a positive res, never take a local price.
        if (tra.code > 6 || tra.res > 0) return false;

        while (lTRA.read(++rec) > 0)
            if (scan_IDC('S'))
                if (dci.mark != '+' && dci.mark != '-')
                    if (!(((dci.spf1 == 4 ? 1 : 0) ^ 
                    ((ptr.spf1 & 0x10) > 0 ? 1 : 0)) > 0))
                        if (dci.number.equals(ptr.number))
                            return true;	

        return false;
    }

    /**
     * Walks tra.vItems from the newest entry back, so the latest matching sale with ext <= 0, the
     * same 0x10 bit and the same number supplies ptr.price from its hashPrice.
     */
    static void chk_local_v3(Itemdata ptr) {
    
        int rec = tra.vItems.size();

        if (tra.code > 3 || tra.res > 0) return;
        
        while (rec-- > 0) {
            
            Itemdata dci = tra.vItems.getElement(rec);
                
            if (dci.id == 'S' && dci.ext <= 0)
                if (!(((dci.spf1 ^ ptr.spf1) & 0x10) > 0))
                    if (dci.number.equals(ptr.number)) {
                        ptr.price = dci.hashPrice;
                        break;
                    }
        }
    }

    /**
     * Sums cnt * dec over the sales in tra.vItems that share itm's mmt, unit and prpos, have bit
     * 0x10 of spf1 clear and have no positive spf2. When bundled is true the item number is
     * ignored, so every such sale counts.
     */
    static int chk_match(boolean bundled) {

        int cnt = 0;
        int rec = tra.vItems.size();

        while (rec-- > 0) {	
        
            Itemdata dci = tra.vItems.getElement(rec);

            if (dci.id != 'S' || 
                dci.mmt != itm.mmt || dci.unit != itm.unit || dci.prpos != itm.prpos ||
            !((dci.spf1 & 0x10) <= 0) ||  (dci.getSpf2() > 0)) continue;

            // For example, two matching sales with cnt 2 and cnt -1 at dec 1000 give 2000 - 1000 =
            // 1000.
            if (bundled || dci.number.equals(itm.number)) cnt += dci.cnt * dci.dec;
        }

        return cnt;
    }

    /**
     * Sums cnt * dec over the sale records in the transaction file with the same price, unit and
     * number as ptr, skipping spf1 == 4.
     */
    static int chk_match(Itemdata ptr) {
    
        int cnt = 0;
        int prv = 0;
        int rec = 0;

        while (lTRA.read(++rec) > 0) {
            if (scan_IDC('S')) {
                // prv holds only the contribution of the latest sale record, and it is reset to
                // zero by every sale record, matching or not.
                prv = 0;
                if (dci.price != ptr.price ||
                    dci.unit != ptr.unit || !dci.number.equals(ptr.number) || dci.spf1 == 4) continue;
                    cnt += prv = dci.cnt * dci.dec;
            } else if (lTRA.pb.charAt(lTRA.index) == 'C')
                if (lTRA.skip(3).scanNum(1) < 5)
                    cnt -= prv;
        }

        return cnt;
    }

    static boolean chk_tender(Itemdata ptr) {

        if (Engine.isVersionCompatibility2())
            return chk_tender_v2(ptr);
        return chk_tender_v3(ptr);
    }

    /**
     * Returns true if any 'T' record in the transaction file carries ptr.tnd. Skipping 27
     * characters past the type letter lands on offset 60, where IDC_write puts itm.tnd in TENDER
     * and OFFICE records.
     */
    static boolean chk_tender_v2(Itemdata ptr) {

        int rec = 0;

        while (lTRA.read(++rec) > 0) {
            
            lTRA.index = 32;

            if (lTRA.scan() == 'T')
                if (lTRA.skip(27).scanNum(2) == ptr.tnd)
                    return true;
        }

        return false;
    }

    /**
     * Same tender test on tra.vItems, matching entries with id 'T' on tnd.
     */
    static boolean chk_tender_v3(Itemdata ptr) {

        int rec = tra.vItems.size();
        
        while (rec-- > 0) {
            
            Itemdata dci = tra.vItems.getElement(rec);

            if (dci.id == 'T')
                if (dci.tnd == ptr.tnd)
                    return true;
        }
        return false;
    }

    /**
     * Compares the quantity to void with the balance of the matching sold items.
     */
    static boolean chk_void(boolean afterAssignFlag, Itemdata ptr) {

        // configVoidVersion2 starts as true, so the data collect version is used unless it is
        // changed.
        if (configVoidVersion2) {
            return chk_void_v2(afterAssignFlag, ptr);
        } else {
            return chk_void_v3(afterAssignFlag, ptr);
        }
    }

    /**
     * Compares the quantity to void with the balance of the matching sale records in data collect.
     */
    static boolean chk_void_v2(boolean afterAssignFlag, Itemdata ptr) {

        // The sign pattern of the void is ptr.spf1 combined with tra.spf1 and with bit 2 flipped.
        // After an assignment, tra.spf1 is left out.
        int spf1 = ((ptr.spf1 ^ tra.spf1) ^ 2);
        
        if (afterAssignFlag) spf1 = (ptr.spf1 ^ 2);
        
        int bal = 0;
        int cnt = ptr.qty;
        int rec = 0;
        int indexItem = 0;
        int voidItemPrice = ptr.price;
        // The price work is done on a copy, so ptr keeps its own prpos and prpov. A nonzero prpov
        // sets the price to compare over a nonzero prpos, which in turn sets it over ptr.price.
        Itemdata tmp = ptr.copy();

        if (tmp.prpos != 0) {
            voidItemPrice = tmp.prpos = tmp.getFinalPrice(tmp.prpos);
        }
        if (tmp.prpov != 0) {
            voidItemPrice = tmp.prpov = tmp.getFinalPrice(tmp.prpov);
        }

        // A value of options[6] below 10, a code above 4 other than 33, or a positive res all
        // return false before any record is read.
        if (options[6] < 10) return false;

        if (tra.code > 4 && tra.code != 33 || tra.res > 0) return false;

        // Each of the eight low bits set in spf1 flips the sign of cnt once: spf1 = 3 flips twice
        // and leaves qty 2 as +2, and spf1 = 1 makes it -2.
        for (int ind = 128; ind > 0; ind >>= 1)
            if ((spf1 & ind) > 0) cnt = 0 - cnt;

        spf1 = sc_value(spf1);
        
        // The item number is padded to the 16-character width of the number field, so it compares
        // equal to the text scan_IDC reads.
        String nbr = editTxt(ptr.number, 16);

        while (lTRA.read(++rec) > 0) {

            if (!scan_IDC('S')) continue;
            
            indexItem++;
            // The n-th sale record in the file is taken to be the n-th entry of GdSales.items.
            // That entry must equal the adjusted copy and allow manual voids.
            Item item = (Item) GdSales.items.get(indexItem - 1);
            // skip sale records that do not match the item to void
            if ((dci.spf1 < 7 ? dci.spf1 : 0) != spf1 ||
                dci.dec != ptr.dec ||
                dci.dpt_nbr != ptr.dpt_nbr ||
                !dci.number.equals(nbr) ||
                !tmp.equals(GdSales.items.get(indexItem - 1)) || !item.allowManualVoid) {
                continue;
            }

            // get final item price
            int itemPrice = dci.price;
            // Price and count are saved now because scan_IDC('C') in the loop below replaces dci.
            int itemQty = dci.cnt;
            int recNextItems = rec;
            List<InputResult> dataEntryList = new ArrayList<InputResult>();
            
            // Looks through the records after this sale until the next sale record. It collects
            // data entry records and applies only the first 'C' record found.
            while (lTRA.read(++recNextItems) > 0) {
                char type = lTRA.pb.charAt(32);
                if (type == 'S') {
                    break;
                } else if (scan_IDC_data_entry_CLA(lTRA, dataEntryList)) {
                    continue;
                } else if (scan_IDC('C')) {
                    // '<' or a '-' with code 1 lowers the sale price, and '>' or a '+' with code 1
                    // raises it. This mirrors the '<' and '>' marks IDC_write puts on
                    // ITEM_DISCOUNT records.
                    if (dci.mark == '<' || (dci.mark == '-' && dci.spf1 == 1)) {
                        itemPrice -= dci.price;
                    } else if (dci.mark == '>' || (dci.mark == '+' && dci.spf1 == 1)) {
                        itemPrice += dci.price;                    
                    }
                    break;
                }
            }
            
            /*
             * When the item or its data entry records carry a primary key,
             * the data entry values must match as well.
             */
            boolean dataEntryOk = true;
            // check if the current void/comp item has primaryKey
            boolean validateDataEntry = ptr.enableDataEntryPrimaryKey;
            // Data entry values are checked when the void item requires a primary key or when any
            // data entry found for this sale is marked as one. The check runs only if the prices
            // already match.
            if (!validateDataEntry) {
                validateDataEntry = hasAnyPrimaryKey(dataEntryList);
            }
            
            // the comp price must match with the saved data collect value
            if (itemPrice == voidItemPrice && validateDataEntry) {
                // validate data entry
                dataEntryOk = ptr.validateItemDataEntryList(dataEntryList);
            }
            
            // Unless partial voids are allowed, a sale counts only if its quantity has the same
            // magnitude as the void, so voiding 2 skips a sale of 3.
            if (itemPrice == voidItemPrice && dataEntryOk &&
                (item.allowPartialVoid || (Math.abs(itemQty) == Math.abs(cnt)))) {
                bal += itemQty;
            }
        }      

        // The result is true when the matching balance cannot cover the void. With cnt 2 and bal
        // 1, 1 < 2 gives true. With cnt -2 and bal -3, -3 > -2 is false.
        return cnt > 0 ? bal < cnt : bal > cnt;
    }

    /**
     * Tells whether any collected data entry is flagged as a primary key; an empty list gives
     * false.
     */
    private static boolean hasAnyPrimaryKey(List<InputResult> dataEntryList) {
        for (InputResult inputResult : dataEntryList) {
            if (inputResult.isPrimaryKey()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the quantity to void with the balance of the matching items of the transaction.
     */
    static boolean chk_void_v3(boolean afterAssignFlag, Itemdata ptr) {

        // Same sign derivation as chk_void_v2. Here spf1 is used only to set the sign of cnt.
        int spf1 = ((ptr.spf1 ^ tra.spf1) ^ 2);
        
        if (afterAssignFlag) spf1 = (ptr.spf1 ^ 2);
        
        int bal = 0;
        int cnt = ptr.qty;
        int rec = tra.vItems.size();

        if (options[6] < 10) return false;

        // A code of 7 or a positive res returns false. Otherwise, sales in tra.vItems count when
        // they share the 0x10 bit, dec, department, number, serial and price. prpos and prpov must
        // match only when ptr's values are positive.
        if (tra.code != 7 && tra.res <= 0) {
            for (int ind = 128; ind > 0; ind >>= 1)
                if ((spf1 & ind) > 0) cnt = 0 - cnt;

            while (rec-- > 0) {

                Itemdata dci = tra.vItems.getElement(rec);
                
                if (dci.id != 'S') continue;
                if (((dci.spf1 ^ ptr.spf1) & 0x10) > 0) continue;
                if (dci.dec != ptr.dec || dci.dpt_nbr != ptr.dpt_nbr ||
                    !dci.number.equals(ptr.number) || !dci.serial.equals(ptr.serial) ||
                    ((ptr.prpos > 0 && dci.prpos != ptr.prpos) || (ptr.prpov > 0 && dci.prpov != ptr.prpov)) ||
                    dci.price != ptr.price) continue;
                bal += dci.cnt;
            }

            return cnt > 0 ? bal < cnt : bal > cnt;
        }

        return false;
    }  

    // -------------------------------------------------------------------------	

    static void IDC_write(IdcType type, int code, int subc, String nbr, long cnt,
    long amt) {

        // The first record of a transaction must be its HEADER, so any other type written to an
        // empty file first writes one by a recursive call.
        if (lTRA.getSize() < 1 &&
            type != IdcType.HEADER &&
            type != IdcType.FINALIZATION) {

            int _cnt = tra.getSubCode();
            IDC_write(IdcType.HEADER, trx_pres(), tra.spf3, tra.number, _cnt, tra.amt);
        }

        // A pending supervisor produces an AUTHORIZATION record ahead of this one. ctl.sup is
        // cleared before the recursive call; without that, the call would enter this branch again
        // endlessly.
        if (ctl.sup > 0 &&
            (!GdSuper.configWriteToDcAdditionalInfo ||
             Engine.isVersionCompatibility2()) &&
            type != IdcType.HEADER) {
            lCTL.read(ctl.sup, -1);
            int trxPres = trx_pres();
            ctl.sup = 0;
            IDC_write(IdcType.AUTHORIZATION, trxPres, 0, editNum(lCTL.getEmployeeNumber(), 
                Terminal.getPersonnelNumbertLenght()), lCTL.getSecretNumber(), 0);
        }

        // Queued authorizations are flushed before the finalization record is built, while for a
        // HEADER the flush comes after the header is written.
        if (type == IdcType.FINALIZATION) {
            AuthorizationQueue.get().writeAll();
        }

        // Common prefix written here: store (4), register (3), date (6) and time (6), each
        // followed by a separator. The tran number and 8 skipped characters then bring the code
        // digit to offset 35, matching scan_IDC and IDC_update.
        lTRA.init(':');
        lTRA.push(editNum(ctl.sto_nbr, 4)).skip();
        lTRA.push(editKey(ctl.reg_nbr, 3)).skip();

        // In realtime mode the system clock is formatted as yyMMdd and HHmmss and written as
        // 6-digit numbers, in place of ctl.date and ctl.time.
        if (forceRealtimeInDataCollect) {

            lTRA.push(
                editNum(Integer.parseInt(new SimpleDateFormat("yyMMdd").format(GregorianCalendar.getInstance().getTime())), 6))
                .skip();

            lTRA.push(
                editNum(Integer.parseInt(new SimpleDateFormat("HHmmss").format(GregorianCalendar.getInstance().getTime())), 6))
                .skip();

        } else {
            lTRA.push(editNum(ctl.date, 6)).skip();
            lTRA.push(editNum(ctl.time, 6)).skip();
        }
        lTRA.push(editNum(ctl.tran, 4)).skip(8);
        lTRA.push(editNum(code, 1)).push(editNum(subc, 1)).skip();
        // The type letter goes to offset 32, inside the 8 skipped characters, which is where every
        // scan and search tests it.
        lTRA.poke(32, type.getType());

        if (type == IdcType.SALE) {

            // The record number passed is the one this record will take once it is written, one
            // past the current size.
            itm.updateDataCollectRecord(lTRA.getSize() + 1);
            // Modes 5 to 8 replace the sale type letter with one of "IXLR". Lower modes keep the
            // sale type letter.
            if (tra.mode > 4) lTRA.poke(32, "IXLR".charAt(tra.mode - 5));

            // Department at 38 and the 16-character number at 43 to 58; IDC_find_plu reads the
            // number from there. prm >= 1 writes the quantity with a '.' and three digits, which
            // scan_IDC folds back into dec.
            lTRA.push(editKey(itm.dpt_nbr, 4)).skip().push(editTxt(nbr, 16));
            if (itm.prm < 1)
                lTRA.pushDec(itm.cnt, 5).push(editNum(itm.unit, 4));
            else
                lTRA.pushDec(itm.dec * itm.cnt, 8).skip(-3).push('.').push(editNum(itm.dec, 3));
            // With ext 0, the '*' mark and 9-digit unit price follow; otherwise the extended
            // amount takes that place.
            if (itm.ext == 0)
                lTRA.push('*').push(editNum(itm.price, 9));
            else
                lTRA.pushDec(amt, 10);
        }

        if (type == IdcType.ITEM_DISCOUNT) {
            lTRA.push(editKey(itm.dpt_nbr, 4)).skip().push(editTxt(nbr, 16));
            if (itm.prm < 1)
                lTRA.pushDec(cnt, 5).push(editNum(itm.unit, 4));
            else
                lTRA.pushDec(itm.dec * cnt, 8).skip(-3).push('.').push(editNum(itm.dec, 3));
            // For code 0 the discount is price - prpov, and for code 1 it is prpov - prpos. Price
            // 500 with prpov 450 under code 0 writes '<' and 50, while a negative difference
            // writes '>' and its magnitude.
            if (itm.ext == 0 && code < 2) {
                int price = code > 0 ? itm.prpov - itm.prpos : itm.price - itm.prpov;
                if (price < 0) {
                    lTRA.push('>');
                    price = 0 - price;
                } else {
                    lTRA.push('<');
                }
                lTRA.push(editNum(price, 9));
            } else {
                lTRA.pushDec(amt, 10);
            }
        }

        if (type == IdcType.WRITE_IN) {
            
            // When enabled, a write-in with zero amount and a null or blank number returns before
            // the handler and the write, so no record is stored.
            if (configDontWriteEmptyWRecord  && amt == 0 && (nbr == null || nbr.trim().length() == 0)) {
                return;
            }

            lTRA.push(editNum(itm.sit, 1) + editNum(itm.vat, 1) + editNum(itm.mmt, 2)).skip();
            lTRA.push(editTxt(nbr, 16)).skip();
            lTRA.push(editHex(itm.originalFlag, 2));
            lTRA.push(editNum(itm.taxCode1, 2));
            // Tax codes 2 and 3 are written as 0 when their unitary amounts are zero, unless
            // configAlwaysWriteAdditionalTaxCodes is set.
            lTRA.push(editNum(!configAlwaysWriteAdditionalTaxCodes && itm.tax2UnitaryAmount == 0 ? 0 : itm.taxCode2, 2));
            lTRA.push(editNum(!configAlwaysWriteAdditionalTaxCodes && itm.tax3UnitaryAmount == 0 ? 0 : itm.taxCode3, 2));
            lTRA.pushDec(amt, 10);
        }

        if (type == IdcType.AUTHORIZATION) {
            // Subcode 1 writes key 0000, and other subcodes use the key of the control record read
            // into lCTL.
            if (subc == 1)
                lTRA.push(editNum(0, 4)).skip();
            else
                lTRA.push(editNum(lCTL.key, 4)).skip();
            lTRA.push(editTxt(nbr, 16)).skip();
            lTRA.push(editNum(tra.code, 2)).pushDec(cnt, 6).pushDec(amt, 10);
        }

        if (type == IdcType.BOX_SALE_RESUME || type == IdcType.QUERIES ||
            type == IdcType.JOURNAL || type == IdcType.VAT ||
            type == IdcType.INTERNAL_TAX) {
            lTRA.push(editNum(ctl.ckr_nbr, 4)).skip();
            lTRA.push(editTxt(nbr, 16)).skip();
            lTRA.push(editNum(tra.code, 2)).pushDec(cnt, 6).pushDec(amt, 10);
        }

        if (type == IdcType.POINTS) {
            lTRA.push(editKey(itm.cmp_nbr, 4)).skip();
            lTRA.push(editTxt(nbr, 16)).skip();
            lTRA.push(editNum(tra.code, 2)).pushDec(cnt, 6).pushDec(amt, 10);
        }

        if (type == IdcType.SALESPERSON) {
            lTRA.push(editKey(tra.slm_nbr, 4)).skip();
            lTRA.push(editTxt(nbr, 16)).skip();
            lTRA.push(editNum(tra.code, 2)).pushDec(cnt, 6).pushDec(amt, 10);
        }

        if (type == IdcType.RECEIVED_ON_ACCOUNT_PAIDOUT_DONATION) {
            lTRA.push(editKey(itm.dpt_nbr, 4)).skip();
            lTRA.push(editTxt(nbr, 16)).skip();
            lTRA.push(editNum(itm.stat, 2)).pushDec(cnt, 6).pushDec(amt, 10);
        }

       if (type == IdcType.NUMBER) {
           lTRA.push(editNum(ctl.ckr_nbr, 4)).skip();
           if (subc < 3) {
               lTRA.push(editNum(itm.stat, 2)).skip().push(editTxt(nbr, 32));
           } else {
               lTRA.push(editTxt(nbr, 16)).skip();
               lTRA.push(editNum(itm.tnd, 2)).pushDec(cnt, 6).pushDec(amt, 10);  
            }
       }
    
        if (type == IdcType.OFFICE || type == IdcType.TENDER) {
            lTRA.push(editNum((itm.dpt >= 0 ? itm.dpt : 0), 4)).skip();
            lTRA.push(editTxt(nbr, 16)).skip();
            lTRA.push(editNum(itm.tnd, 2)).pushDec(cnt, 6).pushDec(amt, 10);
        }

        if (type == IdcType.TRANSACTION_DISCOUNT) {
            lTRA.push(editKey(itm.dpt_nbr, 4)).skip();
            lTRA.push(editTxt(nbr, 16)).skip();
            lTRA.push(editNum(tra.code, 2)).pushDec(cnt, 6).pushDec(amt, 10);
        }

        if (type == IdcType.HEADER || type == IdcType.FINALIZATION || 
            type == IdcType.FINGERPRINT) {
            lTRA.push(editNum(ctl.ckr_nbr, 4)).skip();
            lTRA.push(editTxt(nbr, 16)).skip();
            lTRA.push(editNum(tra.code, 2)).pushDec(cnt, 6).pushDec(amt, 10);
        }

        if (type == IdcType.DATA_ENTRY) {
            // nbr carries "id;value". Without a ';' the value is a single space, and values longer
            // than 33 characters are cut to 33.
            String params[] = nbr.split(";");
            String value = " ";
            if (params.length > 1) {
                if (params[1].length() > 33) {
                    value = params[1].substring(0, 33);
                } else {
                    value = params[1];
                }
            }
            // Version 2 puts the 6-character id at 38 and the value at 45. The other layout
            // inserts the cashier number, moving them to 43 and 50, the offsets getDataEntry and
            // IDC_update_item_data_entry read.
            if (Engine.isVersionCompatibility2()) {
                lTRA.push(editTxt(params.length > 0 ? params[0] : " ", 6)).skip();
                lTRA.push(editTxt(value, 33));
            } else {
                lTRA.push(editNum(ctl.ckr_nbr, 4)).skip();
                lTRA.push(editTxt(params.length > 0 ? params[0] : " ", 6)).skip();
                lTRA.push(editTxt(value, 28));
            }
        }

        if (type == IdcType.PROMO) {
            // nbr carries "barcode;rewardType;accountCode". Non-numeric reward or account parts
            // throw NumberFormatException from Integer.parseInt.
            String params[] = nbr.split(";");
            String barCode = "";
            int rewardType = 0;
            int accountCode = 0;
            if (params.length > 0) {
                barCode = params[0];
            }
            if (params.length > 1) {
                rewardType = Integer.parseInt(params[1]);
            }
            if (params.length > 2) {
                accountCode = Integer.parseInt(params[2]);
            }
            // With subcode 2, a count above the four-digit field, such as 12500, is also carried
            // as the amount.
            if (subc == 2 && cnt > 9999) {
                amt = cnt;
            }
            lTRA.push(editNum(cnt, 4)).skip();
            lTRA.push(editTxt(barCode, 16)).skip();
            lTRA.push(editNum(rewardType, 2)).push(editNum(accountCode, 5)).skip();
            lTRA.pushDec(amt, 10);
        }
        if (type == IdcType.DEPOSIT_REFUND) {

            lTRA.push(editNum(0, 4)).skip();
            lTRA.push(editTxt(nbr, 16)).skip();
            lTRA.push(editNum(0, 7)).skip();
            lTRA.pushDec(0L, 10);           
        }
            
        // The handler sees the finished buffer before it is written.
        if (dcHandler != null) {
            dcHandler.write(type, lTRA, tra, nbr, cnt, amt);
        }

        lTRA.write();

        if (type == IdcType.HEADER) {
            AuthorizationQueue.get().writeAll();
        }
        // FINALIZATION is written to the transaction file first, so IDC_copy moves it to lIDC with
        // the rest of the transaction.
        if (type == IdcType.FINALIZATION) {
            IDC_copy();
        }
    }

    /**
     * Moves the finished transaction's records from the transaction file to the data collect
     * (IDC), which the network copies to the server; the transaction file starts empty again, so
     * the next record written opens the next transaction with its HEADER.
     */
    static void IDC_copy() {
        // Copies records in order from 1 until read returns no data, then syncs lIDC before the
        // transaction file is truncated.
        for (int rec = 1; lTRA.read(rec) > 0; rec++) {
            lIDC.init(lTRA.pb);
            lIDC.write();
        }
        lIDC.sync();
        try {
            lTRA.file.setLength(0);
        } catch (java.io.IOException e) {
            // A failed truncation is passed to lTRA.error rather than thrown, after the copy has
            // already been synced.
            lTRA.error(e, false);
        }
    }

    /**
     * Rewrites record rec in place. The code and subcode go to offsets 35 and 36, the number to
     * 43, and the 10-wide amount 9 characters after the number. The department and quantity fields
     * between them are kept.
     */
    static void IDC_update(int rec, int code, int subc, String nbr, long amt) {
    	
        lTRA.read(rec);
        lTRA.init(lTRA.pb).onto(35, editNum(code, 1)).push(editNum(subc, 1));
        lTRA.skip(6).push(editTxt(nbr, 16)).skip(9).pushDec(amt, 10);
        lTRA.rewrite(rec, 0);
    }
    
    static void IDC_update_item_data_entry(int recOffset, String id, String value) {

        try {
            int rec = recOffset;            
            // Data entry records carry 'c' in version 2 and 'U' otherwise at offset 32.
            final char DE_CHAR = Engine.isVersionCompatibility2() ? 'c' : 'U';

            int len = lTRA.read(rec);
            // Only a sale record at recOffset is searched from. The first data entry with the
            // trimmed id after it has its value overwritten at 45 or 50; a following sale or
            // tender record ends the search.
            if (len > 0 && lTRA.pb.charAt(32) == 'S') {            
                while ((len = lTRA.read(++rec)) > 0) {
                    if (lTRA.pb.charAt(32) == DE_CHAR) {                        
                        if (Engine.isVersionCompatibility2()) {                        
                            if (lTRA.pb.substring(38, 44).trim().equals(id)) {
                                lTRA.init(lTRA.pb).onto(45, editTxt(value, 33));
                                lTRA.rewrite(rec, 0);
                                return;
                            }
                        } else {
                            if(lTRA.pb.substring(43, 49).trim().equals(id)) {
                                lTRA.init(lTRA.pb).onto(50, editTxt(value, 28));
                                lTRA.rewrite(rec, 0);
                                return;
                            }
                        }
                    }
                    // stop at the next sale or tender record
                    if (lTRA.pb.charAt(32) == 'S' || lTRA.pb.charAt(32) == 'T') 
                        break;
                }
            }
        } catch (RuntimeException e) {
            // Errors such as a record too short for the substring offsets are logged, and the
            // record is left unchanged.
            Log.stackTrace(Level.ERROR, Itmdc.class, e);
        }
    }

    /**
     * Returns the first sale record whose number matches, or -1 when none matches or reading
     * fails. Both numbers are trimmed and left-padded with '0' to 14 characters, so "123" matches
     * "00123".
     */
    static int IDC_find_plu(String pluNumber) {

        try {
            pluNumber = pluNumber.trim();
            pluNumber = Util.padLeft(pluNumber, 14, '0');
            for (int rec = 1, len = 0; ; rec++) {
                len = lTRA.read(rec);
                if (len <= 0) break;
                if (lTRA.pb.charAt(32) != 'S') continue;
                String plu = lTRA.pb.substring(43, 59).trim();
                if (pluNumber.equals(Util.padLeft(plu, 14, '0'))) return rec;
            }
        } catch (Exception e) {
            Log.stackTrace(Level.ERROR, Itmdc.class, e);
        }
        return -1;
    }
    
    /**
     * Same comparison as IDC_find_plu, but it scans the whole file and keeps the last matching
     * record.
     */
    static int IDC_find_last_plu(String pluNumber) {

        int lastRec = -1;

        try {
            pluNumber = pluNumber.trim();
            pluNumber = Util.padLeft(pluNumber, 14, '0');
            for (int rec = 1, len = 0; ; rec++) {
                len = lTRA.read(rec);
                if (len <= 0) break;
                if (lTRA.pb.charAt(32) != 'S') continue;
                String plu = lTRA.pb.substring(43, 59).trim();
                if (pluNumber.equals(Util.padLeft(plu, 14, '0'))) {
                    lastRec = rec;
                }
            }
        } catch (Exception e) {
            Log.stackTrace(Level.ERROR, Itmdc.class, e);
        }
        return lastRec;
    }

    /**
     * Scan a Data entry Input control from IDC record.
     * @param data
     * @param dataEntryList
     * @return true if a dataEntry line was scanned
     */
    public static boolean scan_IDC_data_entry_CLA(DatIo data, List<InputResult> dataEntryList) {
        // data.index is saved and restored on both paths, so a caller scanning the same buffer
        // keeps its position.
        int index = data.index;
        data.index = 32;
        IdcType lineIdc = IdcType.valueOf(data.pb.charAt(32));
        if (lineIdc != IdcType.DATA_ENTRY) {
            data.index = index;
            return false;
        }
        // The code digit at offset 35 marks a primary key when it is 1.
        int code2 = data.skip(3).scanNum(1);
        // retrieve row data
        String id, result;
        if (Engine.isVersionCompatibility2()) {
            data.scanNum(1);
            id = data.scan(':').scan(6);
            result = data.scan(':').scan(33);

        } else {
            data.skip(6);            
            id = data.scan(':').scan(6);
            result = data.scan(':').scan(28);
        }
        boolean isPrimaryKey = (code2 == 1);
        // id and value are stored trimmed, so the padding IDC_write added does not affect later
        // comparisons.
        dataEntryList.add(new InputResult(id.trim(), result.trim(), true, isPrimaryKey));
        data.index = index;
        return true;
    }

    /**
     * Returns the untrimmed value of the first data entry record whose trimmed id equals id, or
     * null when none does.
     */
    public static String getDataEntry(String[] records, String id) {
        for (int i = 0; i < records.length; i++) {
            char dataEntryType = Engine.isVersionCompatibility2() ? 'c' : 'U';
            boolean check = records[i].charAt(32) == dataEntryType;
            if (check) {
                String code, value;
    
                // Version 2 uses offsets 38 and 45, otherwise offsets 43 and 50 are used. A record
                // shorter than 78 characters throws.
                if (Engine.isVersionCompatibility2()) {
                    code = records[i].substring(38, 44);
                    value = records[i].substring(45, 78);
                } else {
                    code = records[i].substring(43, 49);
                    value = records[i].substring(50, 78);
                }

                if (code.trim().equals(id)) {
                    return value;
                }
            }
        }
        return null;
    }
}
