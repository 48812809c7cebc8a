/*
 * Fills an item from the fixed-width supplementary PLU records whose keys are the item key with
 * its first two characters replaced by " g", " h", " i", " j" or " k". The g record is always
 * searched. The other four are searched according to per-record options that configure reads from
 * the Items element. Each found record is read field by field from the HshIo reader, where every
 * scan advances the position. A missing record either fills defaults or, when that record is
 * mandatory, makes parse return itemNotOnFile at once, so the remaining records are not searched.
 * The options are shared instance state, and parse itself can change the i option.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

import org.apache.log4j.Level;
import org.xml.sax.Attributes;

public class PluParserCla implements IPOSConfigure, IPluParser {

    /**
     * IGNORE skips the search. READ reads the record when it is found and otherwise leaves
     * defaults. FORCE makes parse fail with itemNotOnFile when the record is missing.
     */
    enum RecordOption {
        IGNORE, READ, FORCE
    }

    /**
     * When true, a missing g record makes parse fail instead of filling the g fields with zero
     * defaults.
     */
    private boolean forceAdditionalRecord = false;

    /**
     * When true, the i record becomes mandatory and its 20-character structure block is appended
     * to structure instead of skipped.
     */
    private boolean useExtendedStructure = false;

    private RecordOption iRecordOption = RecordOption.IGNORE;
    private RecordOption jRecordOption = RecordOption.IGNORE;
    /**
     * H is the only record read by default. configure replaces this value only when the RecordH
     * attribute is present, whereas I, J and K fall back to IGNORE when their attribute is absent.
     */
    private RecordOption hRecordOption = RecordOption.READ;
    private RecordOption kRecordOption = RecordOption.IGNORE;


    @Override
    public ErrorCode parse(HshIo pluIo, Itemdata plu, String key) {
       
        // The key needs at least two characters or substring throws; for example, "xy123" becomes
        // " g123".
        String keyAdditional = " g" + key.substring(2);
        Log.group(this.getClass()).info("Search G Record in PLU: " + keyAdditional);

        // The second find argument is -1 when plu.source is 1 and 0 otherwise; a positive result
        // means the record was found, and the skip/scan calls below read from it.
        if (pluIo.find(keyAdditional, plu.source == 1 ? -1 : 0) > 0) {
            try {
                // Fields are strictly positional: the first 16 characters are skipped, then each
                // width is consumed in order, so changing one width shifts every later field.
                plu.internalTax = pluIo.skip(16).scanNum(8);
                plu.structure = pluIo.scan(20);
                plu.currency = pluIo.scanNum(2);
                // A non-zero currency converts the price the item carried on entry through
                // Tender.fc2hc, truncating the result to int.
                if (plu.currency > 0) {
                    plu.price = (int) Tender.fc2hc(plu.currency, plu.price);
                }
                plu.taxCode1 = pluIo.scanNum(2);
                plu.taxCode2 = pluIo.scanNum(2);
                plu.taxCode3 = pluIo.scanNum(2);
                plu.flag2 = pluIo.scanHex(1);
                plu.SKU = pluIo.scan(11);
                plu.depositGroup = pluIo.scanNum(1);
                plu.content = pluIo.scan(4);
                plu.measureUnit = pluIo.scan(2);
                plu.flag3 = pluIo.scanHex(1);
                // Items that are not ItemCla still skip the two flag characters so packQuantity
                // stays aligned.
                if (plu instanceof ItemCla) {
                    ItemCla pluCla = (ItemCla) plu;
                    pluCla.setFlag4(pluIo.scanHex(1));
                    pluCla.setFlag5(pluIo.scanHex(1));
                } else {
                    pluIo.skip(1);
                    pluIo.skip(1);
                }
                plu.packQuantity = pluIo.scanNum(4);
            } catch (Exception e) {
                // Any failure ends reading of the g record; fields not yet read keep their
                // incoming values and parsing continues with the h record.
                Log.group(this.getClass()).info("parse");
            }

        } else {
            if (forceAdditionalRecord) {
                Log.group(this.getClass()).info("Additional Record in PLU not found: " + keyAdditional);
                return ErrorCode.itemNotOnFile();
            } else {
                // SKU, content, measureUnit and packQuantity are not reset here and keep their
                // incoming values.
                plu.internalTax = 0;
                // Twenty zeros, the same width as the scanned structure field.
                plu.structure = "00000000000000000000";
                plu.currency = 0;
                plu.taxCode1 = 0;
                plu.taxCode2 = 0;
                plu.taxCode3 = 0;
                plu.flag2 = 0;
                plu.depositGroup = 0;
                plu.flag3 = 0;
            }
        }

        if (hRecordOption != RecordOption.IGNORE) {
            keyAdditional = " h" + key.substring(2);
            if (pluIo.find(keyAdditional, plu.source == 1 ? -1 : 0) > 0) {
                try {
                    pluIo.skip(16);
                    plu.extendedLink = pluIo.scan(14).trim();
                    // A blank or all-zero link is normalized to null.
                    if (plu.extendedLink.length() == 0 || isAllCeroes(plu.extendedLink)) {
                        plu.extendedLink = null;
                    }
                    plu.secondPrice = pluIo.scanNum(8);
                    plu.packType = pluIo.scan(3);
                    plu.brand = pluIo.scan(15);
                    plu.additionalDescription = pluIo.scan(10);
                    plu.quantitySecondPrice = pluIo.scanNum(4);
                    // Five characters are read and discarded to reach the tax state code.
                    pluIo.scan(5);
                    plu.additionalTaxStateCode = pluIo.scanNum(1);
                } catch (Exception e) {
                    Log.group(this.getClass()).info("parse record h");
                }
            } else {
                if (hRecordOption == RecordOption.FORCE) {
                    Log.group(this.getClass()).info("Record in PLU not found: " + keyAdditional);
                    return ErrorCode.itemNotOnFile();
                } else {
                    // quantitySecondPrice and additionalTaxStateCode are not reset and keep their
                    // incoming values.
                    plu.extendedLink = null;
                    plu.secondPrice = 0;
                    plu.packType = null;
                    plu.brand = null;
                    plu.additionalDescription = null;
                }
            }
        }

        // This assignment persists in the field, so every later parse call also forces the i
        // record until configure runs again.
        if (useExtendedStructure) iRecordOption=RecordOption.FORCE;
        
        if (iRecordOption != RecordOption.IGNORE) {
            keyAdditional = " i" + key.substring(2);
            Log.group(this.getClass()).info("Search I Record in PLU: " + keyAdditional);
            if (pluIo.find(keyAdditional, plu.source == 1 ? -1 : 0) > 0) {
                try {
                    pluIo.skip(16);
                    // The skips for items that are not ItemCla match the read widths: 4 = 1+3, 8,
                    // 8 = 1+7 and 16 = 4+2+1+1+8.
                    if (plu instanceof ItemCla) {
                        ((ItemCla) plu).packVirtualType = pluIo.scanNum(1);
                        ((ItemCla) plu).packVirtualQty = pluIo.scanNum(3);
                    } else {
                        pluIo.skip(4);
                    }
                    plu.taxCode4 = pluIo.scanNum(2);
                    plu.taxCode5 = pluIo.scanNum(2);
                    plu.taxCode6 = pluIo.scanNum(2);
                    if (plu instanceof ItemCla) {
                        ((ItemCla) plu).priceWithoutTaxes = pluIo.scanNum(8);
                    } else {
                        pluIo.skip(8);
                    }
                    if (plu instanceof ItemCla) {
                        ItemCla pluCla = (ItemCla) plu;
                        pluCla.setFlag6(pluIo.scanHex(1));
                        pluCla.cest = pluIo.scan(7);
                    } else {
                        pluIo.skip(8);
                    }
                    if (useExtendedStructure) {
                        // Extends structure from 20 to 40 characters.
                        plu.structure += pluIo.scan(20);
                    } else {
                        pluIo.skip(20);
                    }
                    if (plu instanceof ItemCla) {
                        ((ItemCla) plu).warrantyGroup = pluIo.scanNum(4);
                        ((ItemCla) plu).factoryWarranty = pluIo.scanNum(2);
                        ((ItemCla) plu).dataEntryCode = pluIo.scanNum(1);
                        ((ItemCla) plu).reportCode = pluIo.scanNum(1);
                        ((ItemCla) plu).cost = pluIo.scanNum(8);
                    } else {
                        pluIo.skip(16);
                    }
                } catch (RuntimeException e) {
                    Log.stackTrace(Level.ERROR, this.getClass(), e);
                }
            } else {
                // Under READ, a missing i record only resets cost, and only for ItemCla items.
                if (iRecordOption == RecordOption.FORCE) {
                    Log.group(this.getClass()).info("Record in PLU not found: " + keyAdditional);
                    return ErrorCode.itemNotOnFile();
                } else if (plu instanceof ItemCla) {
                    ((ItemCla) plu).cost = 0;
                }
            }
        }                

        if (jRecordOption != RecordOption.IGNORE) {
            keyAdditional = " j" + key.substring(2);
            Log.group(this.getClass()).info("Search J Record in PLU: " + keyAdditional);
            if (pluIo.find(keyAdditional, plu.source == 1 ? -1 : 0) > 0) {
                try {
                    pluIo.skip(16);
                    // The 16-character header and the 32 characters after it are passed over;
                    // items that are not ItemCla read nothing further.
                    pluIo.skip(32);
                    if (plu instanceof ItemCla) {
                        ((ItemCla) plu).mercosurCode = pluIo.scan(8);
                        ((ItemCla) plu).exTipi = pluIo.scan(3);
                        ((ItemCla) plu).fiscalOperationCode = pluIo.scanNum(4);
                        ((ItemCla) plu).origin = pluIo.scanNum(1);
                        ((ItemCla) plu).nbs = pluIo.scan(9);
                    }
                } catch (RuntimeException e) {
                    Log.stackTrace(Level.ERROR, this.getClass(), e);
                }
            } else {
                // Under READ, a missing j record clears the fiscal fields of ItemCla items to
                // empty strings and zeros.
                if (jRecordOption == RecordOption.FORCE) {
                    Log.group(this.getClass()).info("Record in PLU not found: " + keyAdditional);
                    return ErrorCode.itemNotOnFile();
                } else if (plu instanceof ItemCla) {
                    ((ItemCla) plu).mercosurCode = "";
                    ((ItemCla) plu).exTipi = "";
                    ((ItemCla) plu).fiscalOperationCode = 0;
                    ((ItemCla) plu).origin = 0;
                    ((ItemCla) plu).nbs = "";
                }
            }
        }

        if (kRecordOption != RecordOption.IGNORE) {
            keyAdditional = " k" + key.substring(2);
            Log.group(this.getClass()).info("Search K Record in PLU: " + keyAdditional);
            if (pluIo.find(keyAdditional, plu.source == 1 ? -1 : 0) > 0) {
                try {
                    pluIo.skip(16);
                    if (plu instanceof ItemCla) {
                        // three discount rates, then the SKU check digit and the HUA code
                        int rate1 = pluIo.scanNum(4);
                        // The rates are added to the existing discountRate collection, which is
                        // not cleared first.
                        int rate2 = pluIo.scanNum(4);
                        int rate3 = pluIo.scanNum(4);
                        
                        ((ItemCla) plu).discountRate.add(rate1);
                        ((ItemCla) plu).discountRate.add(rate2);
                        ((ItemCla) plu).discountRate.add(rate3);
                        String dv = pluIo.scan(1);
                        ((ItemCla) plu).skuDV =dv;
                        ((ItemCla) plu).hua =  pluIo.scan(6);
                    }
                } catch (RuntimeException e) {
                    Log.stackTrace(Level.ERROR, this.getClass(), e);
                }
            } else {
                // Under READ, a missing k record leaves every field as it was.
                if (kRecordOption == RecordOption.FORCE) {
                    Log.group(this.getClass()).info("Record in PLU not found: " + keyAdditional);
                    return ErrorCode.itemNotOnFile();
                } 
            }
        }        
        
        
        // Read failures caught above do not change this result; only a missing FORCE record (or a
        // missing g record under forceAdditionalRecord) returns an error.
        return ErrorCode.ok();
    }

    /**
     * Returns false for null or empty input; otherwise it trims the string and requires every
     * remaining character to be '0'. For example, "000" gives true and "0 0" gives false.
     */
    private static boolean isAllCeroes(String str) {
        if (str == null || str.length() == 0) {
            return false;
        }

        str = str.trim();
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) != '0') return false;
        }

        return true;
    }

    @Override
    public void configure(String qName, Attributes atts) {
        // Only the Items element is handled; every other element is ignored.
        if (qName.equals("Items")) {
            forceAdditionalRecord = POSConfigurations.getBooleanAttribute(atts, "ForceAdditionalRecordInPlu", false);
            useExtendedStructure = POSConfigurations.getBooleanAttribute(atts, "UseExtendedStructure", false);

            // An absent attribute yields IGNORE for I, J and K.
            iRecordOption =  getRecordIOption(atts.getValue("RecordI"));
            jRecordOption =  getRecordIOption(atts.getValue("RecordJ"));
            kRecordOption =  getRecordIOption(atts.getValue("RecordK"));

            if (atts.getValue("RecordH")!=null) 
                hRecordOption =  getRecordIOption(atts.getValue("RecordH"));
        }
    }
    
    
    /**
     * valueOf accepts only the exact names IGNORE, READ and FORCE; any other text throws
     * IllegalArgumentException out of configure.
     */
    private RecordOption getRecordIOption(String value) {
        if (value==null) 
            return RecordOption.IGNORE;
        else 
            return RecordOption.valueOf(value);

    }

    @Override
    public void configure(String qName, Attributes atts, String content) {
    }
}
