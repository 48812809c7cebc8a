/*
 * Keeps deposit-refund vouchers entered during a sale and turns their summed value into manual
 * rewards on deposit items, never giving more than that sum. Vouchers arrive two ways: action0
 * decodes a scanned code into a key and an amount, and onEvent registers sale items of a
 * configured group. Both ways fill depositRefunds. updateRewards and addManualItemRewards spend
 * the voucher total across deposit items, keeping what is spent in totalUsed, and updateLabels
 * shows the rest. When online checking is on, each new key is first checked against a remote list
 * of used codes, and all keys are sent to that list at commit. FINALIZED_TRANSACTION resets all of
 * this state.
 */
package com.norsarel.asr;

import com.norsarel.asr.xml.XmlParser;
import com.norsarel.asr.xml.gateway.ObjectFactory;
import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBException;

import org.apache.log4j.Level;
import org.xml.sax.Attributes;

/**
 * Action to distribute manually calculated rewards using the item price.
 */
public class ActionDepositRefundByPrice extends ActionStub implements IEventAction, IPOSConfigure, IEventListener {
    /**
     * Request names passed to the authorization service for the used-code lookup and for the
     * store-and-forward insert.
     */
    private static final String C_NAME_QUERY =  "Gateway-DepositRefundNegativeQuery";
    private static final String C_NAME_INSERT =  "Gateway-DepositRefundNegativeInsert";
    
    private int configPromotionCode;
    private String configPromotionDescription;
    private int configRewardDepartment;
    private int configGroup;
    private int configDataEntry;
    private String configLabelPrefix = "DEV. ENVASE DISPONIBLE: $ ";
    private String configMessageItemNotFound = "DEV. ENVASE NO ENCONTRADO";
    private String configMessageItemDuplicated  = "DEV. ENVASE DUPLICADO";
    private String configMessageItemOnNegative  = "DEV. ENVASE YA USADO";
    private String configMessageWarning = "NO SE OLVIDE DEV. ENVASE";
    private int configLabelNumber;
    private int configValidationCode;
    /**
     * The vouchers are accepted only when the prefix field of the padded 13-digit code equals this
     * value. The index pairs below are start and length positions within that padded code.
     */
    private String configPrefix = "22";   
    private int configIndexPrefixStart = 0;     
    private int configIndexPrefixLength = 2;
    private int configIndexCorrelativoStart = 3;
    private int configIndexCorrelativoLength = 4;
    private int configIndexTomraStart = 2;
    private int configIndexTomraLength = 1;
    private int configIndexAmountStart = 7;
    private int configIndexAmountLength = 5;
    /**
     * Stays false unless the "UseNegativeOnline" setting is the text "true", ignoring case. While
     * false, the used-code lookup and the insert both do nothing.
     */
    private boolean configUseNegativeOnline = false;
  
    /**
     * Vouchers of the current transaction, keyed by code. Two vouchers with the same key count as
     * duplicates, so the key decides both lookup and removal.
     */
    private final Map<String, ItemDepositRefund> depositRefunds = new HashMap<>();
    /**
     * Part of the voucher total already given out as rewards in this transaction. It is reset to 0
     * by updateRewards and init.
     */
    private int totalUsed = 0;
    private final ObjectFactory factory;
    
    public static class ItemDepositRefund {
        public final String ean;
        public final int amt;
        
        public ItemDepositRefund(String ean, int amt) {
            this.ean = ean;
            this.amt = amt;
        }
        
        /**
         * Builds the entry from a sold group item, using its EAN as the key and its amount cast to
         * int.
         */
        public ItemDepositRefund(Item item) {
            this.ean = item.getEanupc();
            this.amt = (int)item.getAmt();
        }
    }
    
    public ActionDepositRefundByPrice() throws JAXBException {
        super();
        this.factory = new ObjectFactory();
    }
    
    /**
     * Reads a code from the configured data entry, validates it and adds the voucher, or removes
     * it when the current item is in void mode. A null receptor does nothing. Every path returns
     * ok, and refusals only show a panel message.
     */
    public ErrorCode action0(@SuppressWarnings("unused") Event event, RunTime runtime, @SuppressWarnings("unused") int spec) {        
        DataEntry de = runtime.dataEntryMgr.getDataEntry(configDataEntry);                
        IDataEntryReceptor rec = de.execute();
        if (rec != null) {                
            String cb = rec.getDataEntry("CODIGO");            
            // Trace with the default indexes and "2210123001500": prefix "22", field "1" parses to
            // 1, serial "0123", amount "00150" parses to 150. The key becomes "22" + "1" + "0123"
            // + "00000" plus a check character.
            cb = Util.padLeft(cb, 13, '0');
            String pp = cb.substring(configIndexPrefixStart, configIndexPrefixStart + configIndexPrefixLength);
            // The field is parsed to an int and later appended as that number, so leading zeros in
            // a longer field give fewer digits in the key.
            int t = Util.parseInt(cb.substring(configIndexTomraStart, configIndexTomraStart + configIndexTomraLength));
            String ean = cb.substring(configIndexCorrelativoStart, configIndexCorrelativoStart + configIndexCorrelativoLength);
            int monto = Util.parseInt(cb.substring(configIndexAmountStart, configIndexAmountStart + configIndexAmountLength));
            // The amount positions are zero-filled in the key, so two codes that differ only in
            // amount map to the same key and count as duplicates.
            ean = pp + t + ean + Util.padLeft("", configIndexAmountLength, '0');
            ean += FmtIo.cdgCheck(ean, Struc.ean_weights, 10);
            if (configPrefix.equals(pp)) {
                // In void mode a voucher is removed only if its key is present. Otherwise the
                // entry is silently ignored.
                if (RunTime.getItemRuntime().item.isVoid()) {
                    if (depositRefunds.containsKey(ean)) {
                        depositRefunds.remove(ean);
                        runtime.transaction.clearItem();
                        runtime.displayDisplayLineTitle((Mnemo.getInfo(53)));
                        runtime.displayOperationLineTitle(16);                
                        // Rewards are rebuilt from scratch so the smaller voucher total is spread
                        // over the deposit items again.
                        updateRewards();
                        runtime.dp.adjustTotal(0);
                        runtime.transaction.updateTotal();
                        updateLabels();                          
                    }                    
                } else {
                    if (depositRefunds.containsKey(ean)) {
                        runtime.panel.clearLink(configMessageItemDuplicated, 1);
                    }  else {
                        // Any failure to build or parse the online query is logged, and the
                        // voucher is then treated as unused.
                        boolean used = false;
                        try {
                            used = checkOnlineNegative(runtime, ean);
                        } catch (JAXBException e) {
                            Log.stackTrace(Level.ERROR, this.getClass(), e);
                        }
                        if (used) {
                            runtime.panel.clearLink(configMessageItemOnNegative, 1);   
                        } else {
                            ItemDepositRefund itm = new ItemDepositRefund(ean, monto);
                            depositRefunds.put(ean, itm);
                            // Rewards are recalculated only when the transaction already has
                            // items. With none, only the label and the event reflect the new
                            // voucher.
                            if (runtime.transaction.getItemsCount() > 0) {
                                updateRewards();
                                runtime.dp.adjustTotal(0);
                                runtime.transaction.updateTotal();
                            }                            
                            updateLabels();
                            // Listeners receive the new ItemDepositRefund as the value. A wrong
                            // prefix publishes a text message instead.
                            Action.publishEvent(null, ActionEventCla.DATA_ENTERED, itm);
                        } 
                    }
                }
            } else {                
                Action.publishEvent(null, ActionEventCla.DATA_ENTERED, "PREFIJO INVALIDO");
            }            
        } 
        return ErrorCode.ok();
    }
    
    /**
     * Returns true only when the service answers with response code 0 and marks the code used. A
     * null answer or a non-zero code (whose message is shown) returns false, so the voucher is
     * accepted.
     */
    private boolean checkOnlineNegative(RunTime runtime, String ean) throws JAXBException  {  
        if (!configUseNegativeOnline) {
            return false;
        }
        String rta = runtime.authoService.query(runtime, C_NAME_QUERY, createQuery(runtime, ean), true);
        if (rta != null) {
            com.norsarel.asr.xml.gateway.Transaction trx = (com.norsarel.asr.xml.gateway.Transaction) XmlParser.unmarshall(com.norsarel.asr.xml.gateway.Transaction.class, rta, false);
            if (trx.getDepositRefundNegative().getQueryResponse().getResponseCode() == 0) {
                return trx.getDepositRefundNegative().getQueryResponse().isUsed();
            } else {
                runtime.panel.clearLink(trx.getDepositRefundNegative().getQueryResponse().getResponseMessage(), 1);   
            }
        }
        return false;       
    }   

    /**
     * Builds a gateway "query" transaction of type "deposit-refund-negative" carrying the single
     * key, serialized to XML.
     */
    private String createQuery(RunTime runtime, String ean) throws JAXBException {        
        com.norsarel.asr.xml.gateway.Transaction tran = GwMessages.createTransaction(factory, runtime, "query", "deposit-refund-negative");
        tran.setDepositRefundNegative(factory.createTransactionTypeDepositRefundNegativeType());
        tran.getDepositRefundNegative().setQuery(factory.createTransactionTypeDepositRefundNegativeTypeQueryType());
        tran.getDepositRefundNegative().getQuery().setCode(ean);       
        return XmlParser.toString(com.norsarel.asr.xml.gateway.Transaction.class, tran);   
    }     
    
    /**
     * Queues, through the authorization service's store-and-forward call, an insert of every
     * voucher key in the transaction.
     */
    private void insertIntoNegative(RunTime runtime) throws JAXBException {
        if (!configUseNegativeOnline) {
            return;
        }
        AuthorizationServiceTrx.get().authorizeSaf(runtime, C_NAME_INSERT, null, (String)null, createInsert(runtime));
    }
    
    /**
     * Copies all current keys into one insert request, so it must run before init clears
     * depositRefunds.
     */
    private String createInsert(RunTime runtime) throws JAXBException {
        com.norsarel.asr.xml.gateway.Transaction tran = GwMessages.createTransaction(factory, runtime, "insert", "deposit-refund-negative");
        tran.setDepositRefundNegative(factory.createTransactionTypeDepositRefundNegativeType());
        tran.getDepositRefundNegative().setInsert(factory.createTransactionTypeDepositRefundNegativeTypeInsertType());
        List<String> list = tran.getDepositRefundNegative().getInsert().getCode();
        Set<String> codes = depositRefunds.keySet();
        for (String code : codes) {
            list.add(code);    
        }       
        return XmlParser.toString(com.norsarel.asr.xml.gateway.Transaction.class, tran);
    }
    
    /**
     * Drops all vouchers and the manual rewards under the promotion code, zeroes the spent amount
     * and clears the label.
     */
    private void init() {
        depositRefunds.clear();
        DPMgr.getInstance().dpManual.deleteManualRewards(configPromotionCode, false);
        totalUsed = 0;
        updateLabels();
    }
    
    /**
     * Shows the unspent voucher value, floored at 0. For example, a total of 500 with 300 used
     * shows 200, and 600 used shows 0. With no vouchers the label is blanked.
     */
    private void updateLabels() {
        long total = getTotalDepositRefund();
        long discount = totalUsed;
        if (total > 0) {
            if (discount > total) {
                total = 0;
            } else {
                total -= discount;
            }                
            RunTime.get().panel.dspNotes(configLabelNumber, configLabelPrefix + RunTime.get().getTenders()[0].symbol + " " + FmtIo.editLocalMoney(total));
        } else {
            RunTime.get().panel.dspNotes(configLabelNumber, "");
        }
    }
    
    /**
     * Sums the quantities of positive-quantity deposit items, so returned or voided lines do not
     * count.
     */
    private int countLinkedDeposit() {
        int cantidad = 0;
        List list = RunTime.get().transaction.getCleanItems();     
        for (Object o : list) {
            Item item = (Item) o;
            if (item.getQty() > 0 && (item.isDeposit() || item.isOriginalDepositRefund())) {
                cantidad += item.getQty();
            }
        }
        return cantidad;
    }
    
    /**
     * Deletes the existing manual rewards and re-grants them line by line in transaction order, so
     * earlier deposit items take the voucher budget first.
     */
    private void updateRewards() {              
        totalUsed = 0;
        DPMgr.getInstance().dpManual.deleteManualRewards(configPromotionCode, true);
        for (Object o : RunTime.get().transaction.getCleanItems()) {
            Item itm = (Item) o;
            if (itm.getQty() > 0) {
                addManualItemRewards(itm, true, true);
            }
        }
    }
    
    /**
     * Gives a deposit item a reward equal to its amount, capped at the unspent voucher total. For
     * example, with a total of 500, 400 used and an item amount of 250, the reward is 100. It
     * returns the reward given, or 0 when nothing remains. The add flag also fires the item entry
     * event, and recalc is passed negated.
     */
    private long addManualItemRewards(Item item, boolean add, boolean recalc) {
        long total = getTotalDepositRefund();
        long discount = 0;
       if (item.isDeposit() || item.isOriginalDepositRefund()) {
            discount = item.getAmt();                
            if (discount + totalUsed > total) {
                discount = total - totalUsed;
            }
            if (discount > 0) {
                DPMgr.getInstance().dpManual.manualItemEntry("" + configPromotionCode, configPromotionDescription, (int)discount, configRewardDepartment, 0, 0, item.getQty(), true);
                if (add) {
                    DPMgr.getInstance().dpManual.itemEntryEvent(item, !recalc, false);
                }
                totalUsed += discount;
            }
        }       
        return discount;
    }
    
    /**
     * Sums the amounts of all current vouchers. It is 0 when none are held, and label updates,
     * reward caps and the commit step all depend on it.
     */
    public long getTotalDepositRefund() {
        long total = 0;
        for (ItemDepositRefund item : depositRefunds.values()) {
            total += item.amt;
        }
        return total;
    }
    
    private boolean isDeposit(Item item) {
        if (!item.isDeposit() && !item.isOriginalDepositRefund()) {
            return false;
        }        
        return true;
    }
    
    /**
     * Each branch below handles one event type and shares the voucher map and totalUsed with
     * action0. Only VALIDATE_SALE_ITEM can return failure.
     */
    @Override
    public EventResponse onEvent(RunTime runtime, Object source, ActionEvent event, Object value) {
        if (event == ActionEvent.VALIDATE_TOTAL) {
            // This only warns that deposit items were sold without any voucher entered, and does
            // not block totalling.
            if (countLinkedDeposit() > 0 && getTotalDepositRefund() == 0) {
                runtime.panel.clearLink(configMessageWarning, 1);
            }
        }
        if (event == ActionEvent.VALIDATE_SALE_ITEM) {
            Item item = (Item)value;
            // A configGroup of 0 or less turns off all group-item handling. Voiding an unknown
            // voucher or selling one already held is refused.
            if (configGroup > 0 && ItemMgr.getInstance().isItemInGroup(configGroup, item)) {
                if (item.isVoid()) {
                    if (!depositRefunds.containsKey(item.getEanupc())) {
                        runtime.panel.clearLink(configMessageItemNotFound, 1);
                        return EventResponse.failed(ErrorCode.unavailable());
                    }
                } else {
                    if (depositRefunds.containsKey(item.getEanupc())) {
                        runtime.panel.clearLink(configMessageItemDuplicated, 1);
                        return EventResponse.failed(ErrorCode.unavailable());
                    }
                } 
            }
        }
        if (event == ActionEvent.SALE_ITEM_TRX_UPDATED) {
            Item item = (Item)value;
            // A voided line can free voucher value, so rewards are rebuilt only then. The label is
            // refreshed for every update.
            if (item.isVoid()) {
                updateRewards();
            }
            updateLabels();
        }
        if (event == ActionEvent.SALE_ITEM_VALID) {
            Item item = (Item)value;         
            if (configGroup > 0 && ItemMgr.getInstance().isItemInGroup(configGroup, item)) {
                // Sold group items register as vouchers and voided ones unregister, using the
                // item's EAN as the key.
                if (item.isVoid()) {
                    if (depositRefunds.containsKey(item.getEanupc())) {                        
                        depositRefunds.remove(item.getEanupc());
                    }                     
                } else {
                    depositRefunds.put(item.getEanupc(), new ItemDepositRefund(item));
                }
            }                    
            if (isDeposit(item)) {
                boolean addManualReward = false;
                // Only promo-excluded deposit items get a new DP entry id and fire the item entry
                // event. Other deposit items only get a manual reward entry.
                if (item.isPromoExcluded()) {
                    addManualReward = true;
                    item.setDPEntryID(runtime.dp.entryID++);  
                }
                addManualItemRewards(item, addManualReward, false);                
                runtime.transaction.updateTotal();
            }          
        }
        if (event == ActionEvent.ALMOST_COMMITED_TRANSACTION) {
            // The value is the cancel flag, and a cancelled transaction skips both steps. When
            // vouchers are not fully spent, a temporary validation is added, and then the keys are
            // sent to the online used list.
            Boolean cancel = (Boolean)value;
            if (!cancel) {
                long total = getTotalDepositRefund();
                if (total > 0) {
                    if (totalUsed < total) {
                        runtime.validationMgr.addTemporaryValidation(configValidationCode, 0); 
                    }              
                    try {
                        insertIntoNegative(runtime);
                    } catch (JAXBException e) {
                        Log.stackTrace(Level.ERROR, this.getClass(), e);
                    }
                }
            }
        }
        // Clearing here, after commit, ensures the insert above still sees the transaction's
        // vouchers.
        if (event == ActionEvent.FINALIZED_TRANSACTION) {
            init();
        }
        return EventResponse.ok();
    }
    
    /**
     * Returns the registered instance of this action, cast from ActionStub's lookup.
     */
    public static ActionDepositRefundByPrice getAction() {
        return (ActionDepositRefundByPrice)ActionStub.get(ActionDepositRefundByPrice.class);
    }
    
    public int getTotalUsed() {
        return totalUsed;
    }

    @Override
    public void configure(String name, Attributes attrs) {        
        
    }
    
    /**
     * Each recognised setting name overwrites one field, and unknown names are ignored.
     * Integer.parseInt throws NumberFormatException on non-numeric values.
     */
    @Override
    public void configure(String name, Attributes attrs, String elementValue) {        
        if (name.equals("DataEntry")) {
            configDataEntry = Integer.parseInt(elementValue);
        }
        if (name.equals("Prefix")) {
            configPrefix = elementValue;
        }         
        if (name.equals("Index.PrefixStart")) {
            configIndexPrefixStart = Integer.parseInt(elementValue);
        }         
        if (name.equals("Index.PrefixLength")) {
            configIndexPrefixLength = Integer.parseInt(elementValue);
        }  
        // The setting name "Serial" fills the correlativo index fields, which give the serial part
        // of the key.
        if (name.equals("Index.SerialStart")) {
            configIndexCorrelativoStart = Integer.parseInt(elementValue);
        }         
        if (name.equals("Index.SerialLength")) {
            configIndexCorrelativoLength = Integer.parseInt(elementValue);
        }  
        if (name.equals("Index.TomraStart")) {
            configIndexTomraStart = Integer.parseInt(elementValue);
        }         
        if (name.equals("Index.TomraLength")) {
            configIndexTomraLength = Integer.parseInt(elementValue);
        }  
        if (name.equals("Index.AmountStart")) {
            configIndexAmountStart = Integer.parseInt(elementValue);
        }         
        if (name.equals("Index.AmountLength")) {
            configIndexAmountLength = Integer.parseInt(elementValue);
        }  
        if (name.equals("PromotionCode")) {
            configPromotionCode = Integer.parseInt(elementValue);
        }        
        if (name.equals("PromotionDescription")) {
            configPromotionDescription = elementValue;
        }        
        if (name.equals("RewardDepartment")) {
            configRewardDepartment = Integer.parseInt(elementValue);
        } 
        if (name.equals("LabelNumber")) {
            configLabelNumber = Integer.parseInt(elementValue);
        }
        if (name.equals("ValidationCode")) {
            configValidationCode = Integer.parseInt(elementValue);
        }
        if (name.equals("DepositRefundGroup")) {
            configGroup = Integer.parseInt(elementValue);
        }
        if (name.equals("LabelPrefix")) {
            configLabelPrefix = elementValue;
        }
        if (name.equals("MessageItemNotFound")) {
            configMessageItemNotFound = elementValue;
        }
        if (name.equals("MessageItemDuplicated")) {
            configMessageItemDuplicated = elementValue;
        }
        if (name.equals("MessageWarning")) {
            configMessageWarning = elementValue;
        }
        if (name.equals("MessageItemOnNegative")) {
            configMessageItemOnNegative = elementValue;
        }        
        if (name.equals("UseNegativeOnline")) {
            configUseNegativeOnline = Boolean.valueOf(elementValue);
        }   
    }
}
