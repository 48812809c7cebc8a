/*
 * Handles gift card sale, sale reversal and balance query at the point of sale, and keeps the
 * cards entered in the current transaction in one shared list. action0 and action1 read a data
 * entry, add a card to the list and reset the transaction total. action2 queries a balance and
 * shows it. onEvent then sends every listed card for authorization after tenders, books a registry
 * line near commit, and empties the list on commit or clear. The connection is only built on
 * INIT_POS, so that event must come before any query or authorization.
 */
package com.norsarel.asr;

import com.norsarel.asr.annotation.POSConfig;
import com.norsarel.asr.giftcard.IOperationResponse;
import com.norsarel.asr.giftcard.IQueryExtendedResponse;
import com.norsarel.asr.giftcard.IQueryResponse;
import com.norsarel.asr.xui.XEventDispatcher;
import com.norsarel.asr.xui.XInvokeAndWait;
import com.norsarel.jutils.Log;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Level;
import org.xml.sax.Attributes;

public class ActionGiftCard extends ActionStub
implements IEventAction, IPOSConfigure,IEventListener {
    
    /**
     * Shown on the panel, or returned as failure text, when a GiftCard authorization is pending,
     * when the server gives no response, or when authorization does not succeed.
     */
    public static final String FUERA_DE_SERVICIO = "GIFTCARD FUERA DE SERVICIO";
    
    /**
     * Data entry run by action0 to read the sale card's ACCNT and MONTO.
     */
    @POSConfig
    private int    configdataEntryId;
    /**
     * Added as a temporary validation after each approved sale activation.
     */
    @POSConfig
    private int    configvalidationCode;
    /**
     * Menu used to start the sale misc transaction. The subcode below is also what onEvent checks
     * to tell a sale from a reversal.
     */
    @POSConfig
    private int    configmiscOperationMenuId;
    @POSConfig
    private String configmiscSubCode;
    
    /**
     * Data entry run by action1; besides ACCNT and MONTO it reads the original date, store, POS,
     * transaction and authorization code.
     */
    @POSConfig
    private int    configrevDataEntryId;
    
    /**
     * Data entry run by action2 to read the account to query.
     */
    @POSConfig
    private int    configqueryDataEntryId;
    
    @POSConfig
    private int    configrevValidationCode;
    
    @POSConfig
    private int    configrevMiscOperationMenuId;
    
    @POSConfig
    private String configrevMiscSubCode;

    
    /**
     * Item and sub code of the registry line booked for a sale at ALMOST_COMMITED_TRANSACTION; an
     * item code of zero or less skips the booking.
     */
    @POSConfig
    private int    configSRegIC;
    @POSConfig
    private int    configSRegSC;
    /**
     * Item and sub code of the registry line booked for a reversal, with the same zero-or-less
     * skip rule.
     */
    @POSConfig
    private int    configrevSRegIC;

    @POSConfig
    private int    configrevSRegSC;

    /**
     * Authorization runs through XInvokeAndWait only when this is true and the current theme is
     * not native; otherwise it runs directly.
     */
    @POSConfig
    private boolean configForkAuhtorization;
    /**
     * Format pattern given the wait counter as its single argument while authorization runs; null
     * or blank shows nothing.
     */
    @POSConfig
    private String configAuthorizationMessage;

    
    

    /**
     * Turns the status returned by a query into the text shown after configMessageEstado; an
     * unmapped status is concatenated as "null".
     */
    @POSConfig(keyName="Code", name="Description", node="StatusMap")
    private Map<String, String> configStatusMap = new HashMap<String, String>();
    
    
    /**
     * Prefix of the first of the three lines action2 shows.
     */
    @POSConfig()
    private String configMessageSaldo = "SALDO : $ ";

    @POSConfig()
    private String configMessageUtilizado = "UTILIZADO : $ ";

    @POSConfig()
    private String configMessageEstado = "ESTADO : ";
    
    
    /**
     * Passed to both the connection and GiftCardTender on INIT_POS.
     */
    @POSConfig()
    private String configUrl;
    
    /**
     * Static, so every instance and both static getErrorMessage overloads read it. A code with a
     * mapped text replaces the server's own message.
     */
    @POSConfig(keyName="Code",node="errorMessageMap")
    private static final transient Map<Integer, String> configErrorMessagesMap = new HashMap<Integer, String>();

    /**
     * Datos de entrada a ser salvados en la transaccion
     */
    @POSConfig
    private List<String> configConfigurationDataEntriesToSave = new ArrayList<String>();
    
    /**
     * Stays null until INIT_POS; query and both authorization paths dereference it.
     */
    private ActivacionGiftCardConnection conn= null;

    /**
     * Cards of the current transaction. An empty list makes action0 and action1 start the misc
     * transaction, and makes onEvent skip authorization and booking.
     */
    private List<IGiftCard.GiftCard> giftCards = new ArrayList<IGiftCard.GiftCard>();
    
    

    
    /**
     * Returns ok only after a card is added. A pending authorization, a cancelled data entry, an
     * amount of zero or less, or any RuntimeException all end in createNoMessage.
     */
    public ErrorCode action0(Event event, RunTime runtime, int listener) {
        if( ! this.hasAnyPending() ){ // si esta fuera de servicio el server
            try{
                Item item = Item.create();
                boolean ok = runtime.dataEntryMgr.getDataEntry(configdataEntryId).execute(item);
                if( ok ){
                    String account;
                    String monto;
                    
                    account = item.getDataEntry("ACCNT");
                    monto = item.getDataEntry("MONTO");
                    
                    // Integer.parseInt throws NumberFormatException on a null or non-numeric
                    // MONTO, which the RuntimeException handler catches. "0" or "-50" reach the
                    // else branch instead.
                    if(Integer.parseInt(monto)>0){
                        
                        // Only the first card starts the misc transaction; later cards join the
                        // same one.
                        if(this.giftCards.size()==0) runtime.transaction.startMiscTransaction(this.configmiscOperationMenuId, this.configmiscSubCode, false, false);
                        
                        Log.group(getClass()).info("Adding GiftCard, current size="+giftCards.size());
                        giftCards.add(new IGiftCard.GiftCard(account, Integer.parseInt(monto), 0));
                        
                        runtime.printJournal("GIFTCARD "+account);
                        this.saveConfigurationDataentries(runtime, item);
                        // The total is recomputed from the whole list each time: cards of 1000 and
                        // 2500 give 3500.
                        runtime.transaction.total(IGiftCard.GiftCard.getTotalAmount(giftCards));
                        
                        return ErrorCode.ok();
                    }else{
                        runtime.panel.clearLink("MONTO DEBE SER MAYOR A CERO", 1);
                    }
                }
            }catch(RuntimeException rex){
                Log.stackTrace(Level.ERROR, getClass(), rex);
            }
        }else{
            runtime.panel.clearLink(FUERA_DE_SERVICIO, 1);
        } 
        return ErrorCode.createNoMessage();
    }
 
    /**
     * Reversal counterpart of action0. Missing store, POS and transaction numbers default to 0.
     * Unlike action0, it does not copy configured data entries into the transaction.
     */
    public ErrorCode action1(Event event, RunTime runtime, int listener) {
        if( ! this.hasAnyPending() ){ // si esta fuera de servicio el server
            try{
                Item item = Item.create();
                boolean ok = runtime.dataEntryMgr.getDataEntry(configrevDataEntryId).execute(item);
                if( ok ){
                    String account = item.getDataEntry("ACCNT");
                    String monto = item.getDataEntry("MONTO");
                    Date fecOri=item.getDataEntryAsDate("FECORI");
                    int storeOri=item.getDataEntryAsInt("STOORI", 0);
                    int posOri=item.getDataEntryAsInt("POSORI",0);
                    int traOri=item.getDataEntryAsInt("TRAORI",0);
                    String codAut = item.getDataEntry("CODAUT");
                    if(Integer.parseInt(monto)>0){
                        // Starting with the reversal subcode is what later sends onEvent down the
                        // reversal path.
                        if(this.giftCards.size()==0) runtime.transaction.startMiscTransaction(this.configrevMiscOperationMenuId, this.configrevMiscSubCode, false, false);
                        Log.group(getClass()).info("Adding GiftCard, current size="+giftCards.size());
                        IGiftCard.GiftCard gc = new IGiftCard.GiftCard(account, Integer.parseInt(monto), 0);
                        // The original sale data travels on the card and is used when revActivate
                        // runs at authorization time.
                        IGiftCard.TransactionData td = new IGiftCard.TransactionData(fecOri, storeOri, posOri, traOri, codAut);
                        gc.setRequestData(td);
                        giftCards.add(gc);
                        runtime.printJournal("GIFTCARD "+account);
                        runtime.transaction.total(IGiftCard.GiftCard.getTotalAmount(giftCards));
                        return ErrorCode.ok();
                    }else{
                        runtime.panel.clearLink("MONTO DEBE SER MAYOR A CERO", 1);
                    }
                }
            }catch(RuntimeException rex){
                Log.stackTrace(Level.ERROR, getClass(), rex);
            }
        }else{
            runtime.panel.clearLink(FUERA_DE_SERVICIO, 1);
        }
        return ErrorCode.createNoMessage();
    }

    /**
     * Always returns ok; failures show only as panel text. A null response from the connection is
     * taken as the server being out of service.
     */
    public ErrorCode action2(Event event, RunTime runtime, int listener) {
        try{
            Item item = Item.create();
            boolean ok = runtime.dataEntryMgr.getDataEntry(configqueryDataEntryId).execute(item);
            if(ok){
                String account = item.getDataEntry("ACCNT");
                IQueryExtendedResponse qeResponse = this.query(account);
                if( qeResponse == null) {
                    runtime.panel.clearLink(FUERA_DE_SERVICIO, 1);
                }
                else {
                    if( qeResponse.getErrorCode()==0 ){

                        // Both amounts are formatted with the cash tender's decimals. The used
                        // amount is initial minus net: initial 5000 and net 1200 show 3800 used.
                        String saldo = FmtIo.editDec( qeResponse.getNetAmount(), runtime.getTenders()[Tender.CASH].dec);
                        String tenderedAmount = FmtIo.editDec(qeResponse.getInitialAmount() - qeResponse.getNetAmount(), runtime.getTenders()[Tender.CASH].dec);
                        String state = this.configStatusMap.get(qeResponse.getStatus());

                        List<String> msgs = new ArrayList<String>();
                        msgs.add(this.configMessageSaldo+saldo);
                        msgs.add(this.configMessageUtilizado+tenderedAmount);
                        msgs.add(this.configMessageEstado+state);

                        runtime.panel.showMessage(msgs);
                        return ErrorCode.ok();
                    }else{
                        runtime.panel.clearLink(getErrorMessage(qeResponse), 1);
                    }
                }
            } 
        }catch(RuntimeException rex){
            Log.stackTrace(Level.ERROR, getClass(), rex);
        } catch (RemoteException ex) {
            Log.stackTrace(Level.ERROR, getClass(), ex);
        } catch (IGiftCard.GiftCardException ex) {
            Log.group(getClass()).error(ex);
        }
        // Reached by every path that does not return inside the try, including a cancelled data
        // entry, a non-zero error code and any caught exception.
        runtime.panel.clearLink(FUERA_DE_SERVICIO, 1);
        return ErrorCode.ok();
    }
    
    @Override
    public EventResponse onEvent(RunTime runtime, Object listener, ActionEvent e, Object o) {
        // The list is cleared first, so for TRX_CLEAR the card block below finds it empty and does
        // nothing.
        if( e.equals(ActionEvent.TRX_CLEAR) ){
            this.clear();
        }

        if( e.equals(ActionEvent.INIT_POS) ){
            // Building the connection here is what later query and authorization calls depend on.
            this.conn = new ActivacionGiftCardConnection(this.configUrl);
            GiftCardTender.connect(this.configUrl);
        }

        if( giftCards.size() > 0 ){ // Solo chequear envio de activacion si existen gifcards a activar
            // Si es una transaccion de Venta (activar gifcard) hay que descontar el pago (envio de la activacion al server)
            if(e.equals(ActionEvent.AUTHORIZE_TRANSACTION_AFTER_TENDERS)){
                // A transaction whose misc subtype is not the sale subcode is taken as a reversal;
                // the assert is only checked when assertions are enabled. For a sale, the largest
                // tender's code is sent with every card.
                if(runtime.transaction.isMiscTransactionType(this.configmiscSubCode)){
                    Tender largest = this.getLargestTender(runtime.transaction.getTenders());
                    for(int j = 0; j< giftCards.size();j++){
                        // The first failing card stops the loop and its response is returned;
                        // cards before it stay approved.
                        EventResponse retValue = activate(runtime, giftCards.get(j), largest);
                        if( retValue != null) return retValue;
                    }
                }else{
                    assert(runtime.transaction.isMiscTransactionType(this.configrevMiscSubCode));
                    for(int j = 0; j< giftCards.size();j++){
                        EventResponse retValue = revActivate(runtime, giftCards.get(j));
                        if( retValue != null) return retValue;
                    }
                }
            }else if(e.equals(ActionEvent.ALMOST_COMMITED_TRANSACTION)){
                int subCode, itemCode, quantity;
                long amount;
                // A sale of 1500 books quantity 1 and amount 1500; a reversal of 1500 books
                // quantity -1 and amount -1500.
                if(runtime.transaction.isMiscTransactionType(this.configmiscSubCode)){
                    itemCode = this.configSRegIC;
                    subCode = this.configSRegSC;
                    quantity = 1;
                    amount = runtime.transaction.getAmt();
                }else{
                    assert(runtime.transaction.isMiscTransactionType(this.configrevMiscSubCode));
                    itemCode = this.configrevSRegIC;
                    subCode = this.configrevSRegSC;
                    quantity = -1;
                    amount = -runtime.transaction.getAmt();
                }
                if (itemCode > 0) {
                    runtime.registry.add(itemCode, subCode, quantity, amount);
                }
                // Emptying the list here makes later events in this transaction skip the card
                // block.
                this.clear();
            }
        }
        return null;
    }

    /**
     * Copies each configured data entry, in list order, from the item to the transaction, skipping
     * null or empty values.
     */
    public void saveConfigurationDataentries(RunTime runtime, Item item ) {
    	for( String deName :  this.configConfigurationDataEntriesToSave){
    		String deValue = item.getDataEntry(deName);
    		if( deValue != null && ! deValue.isEmpty() ) {
    			runtime.transaction.addDataEntryValue(deName, deValue);	
    		}
    	}
    }
    
    /**
     * Si el IQueryResponse devuelt es null entonces declaro le servicio fuera de servicio
     */
    public IQueryExtendedResponse query(String account) throws  IGiftCard.GiftCardException, RemoteException{
        // Throws NullPointerException when INIT_POS has not yet built the connection.
        return this.conn.query(account);
    }

    /**
     * Si el IQueryResponse devuelt es null entonces declaro le servicio fuera de servicio
     */
    public IQueryExtendedResponse query(String account,String hash) throws IGiftCard.GiftCardException, RemoteException{
        // Same as the one-argument query, but also passes the hash to the connection.
        return this.conn.query(account,hash);
    }
    

    public EventResponse activate(final RunTime runtime,final IGiftCard.GiftCard gc,final Tender tender){
    	// CODAUT is also the data entry name action1 reads the original authorization code from.
    	return this.activate(runtime, gc, tender, "CODAUT");
    }
    
    /**
     * Returns null when approved, otherwise a failed response, whichever thread did the work.
     */
    public EventResponse activate(final RunTime runtime,final IGiftCard.GiftCard gc,final Tender tender,final String authoCodeDEname){

    	if( !ThemeMgr.getInstance().getCurrentTheme().isNative() && this.configForkAuhtorization ) {
    		XInvokeAndWait.Result asyncronicVoid = new XInvokeAndWait.Result();
    		// The worker stores its result in the Result holder so it can be returned after invoke
    		// finishes.
    		XInvokeAndWait waitActivacion = new XInvokeAndWait(RunTime.get().panel.panel.getIdleObject(), new Runnable() {
    			public void run() {
    				asyncronicVoid.value = activateSynchronic(runtime, gc, tender, authoCodeDEname);
    			}
    		});
    		// Each tick formats the configured message with the counter, for example "%d" with
    		// counter 3 shows "3"; end blanks the display.
    		waitActivacion.invoke(new XEventDispatcher.Ticker() {
    			public void timer(int counter) {
    				if(configAuthorizationMessage!=null && configAuthorizationMessage.trim().length() > 0) {
    					StringBuilder sb = new StringBuilder();
    					Formatter f = new Formatter(sb, Locale.US);
    					f.format(configAuthorizationMessage, counter);
    					f.close();
    					Action.gui.dspDisplay(IGdPos.DSP_DISPLAY_1, sb.toString());
    				}
    			}

    			public void end() {
    				Action.gui.dspDisplay(IGdPos.DSP_DISPLAY_1, "");
    			}
    		});
    		return (EventResponse)asyncronicVoid.value;
    	}
    	return this.activateSynchronic(runtime, gc, tender, authoCodeDEname);
    }
    	
    /**
     * Sends the sale request through the authorization service and passes the automatic
     * cancellation request built for the same card alongside it. On approval, it records the card
     * data and adds the validation, then returns null. Otherwise it fails with code 7.
     */
    private EventResponse activateSynchronic(RunTime runtime, IGiftCard.GiftCard gc, Tender tender,String authoCodeDEname) {
        
            MethodConnection.Method method = this.conn.create(gc,tender.getTenderCode());
            boolean success = AuthorizationServiceTrx.get().authorize(runtime, "GiftCard", true, null, this.conn.createAnulacionAutomatica(gc), null, method,null);
            if( success ){
                // The response is only read after authorize succeeds; a null response counts as
                // out of service.
                IOperationResponse response = (IOperationResponse)method.getReturnObject();
                if( response != null ){
                    if( response.getErrorCode()==0 ){
                        Log.group(getClass()).info("Activaction Approved Account="+gc.account+", AuthoCode="+gc.getRequestData().authoCode);
                        runtime.authoService.approve("GiftCard"); // Informo a Autoservice de la aprovacion
                        // replaceDataEntryValue overwrites, so with several cards the transaction
                        // keeps the last approved card's values.
                        runtime.transaction.replaceDataEntryValue(new InputResult("ACCNT",gc.account));
                        runtime.transaction.replaceDataEntryValue(new InputResult("MONTO",""+gc.amount));
                        runtime.transaction.replaceDataEntryValue(new InputResult(authoCodeDEname,gc.getRequestData().authoCode));
                        runtime.validationMgr.addTemporaryValidation(configvalidationCode, 0);
                    }else{
                        Log.group(getClass()).info("Error Activate: Error="+response.getErrorCode()+", Msg="+response.getErrorMessage());
                        return  EventResponse.failed(7, getErrorMessage(response));
                    }
                }else{
                    return EventResponse.failed(7, FUERA_DE_SERVICIO);
                }
            }else{
                return EventResponse.failed(7, FUERA_DE_SERVICIO);
            }
        
        return null;
    }

    public EventResponse revActivate(final RunTime runtime,final IGiftCard.GiftCard gc){
    	return this.revActivate(runtime, gc, "CODAUT");
    }
    
    
    /**
     * Same threading choice and display ticker as activate, but runs the reversal.
     */
    public EventResponse revActivate(final RunTime runtime,final IGiftCard.GiftCard gc,final String authoCodeDEname){

    	if( !ThemeMgr.getInstance().getCurrentTheme().isNative() && this.configForkAuhtorization ) {
    		XInvokeAndWait.Result asyncronicVoid = new XInvokeAndWait.Result();
    		XInvokeAndWait waitActivacion = new XInvokeAndWait(RunTime.get().panel.panel.getIdleObject(), new Runnable() {
    			public void run() {
    				asyncronicVoid.value = revActivateSynchronic(runtime, gc, authoCodeDEname);
    			}
    		});
    		waitActivacion.invoke(new XEventDispatcher.Ticker() {
    			public void timer(int counter) {
    				if(configAuthorizationMessage!=null && configAuthorizationMessage.trim().length() > 0) {
    					StringBuilder sb = new StringBuilder();
    					Formatter f = new Formatter(sb, Locale.US);
    					f.format(configAuthorizationMessage, counter);
    					f.close();
    					Action.gui.dspDisplay(IGdPos.DSP_DISPLAY_1, sb.toString());
    				}
    			}

    			public void end() {
    				Action.gui.dspDisplay(IGdPos.DSP_DISPLAY_1, "");
    			}
    		});
    		return (EventResponse)asyncronicVoid.value;
    	}
    	return this.revActivateSynchronic(runtime, gc, authoCodeDEname);
    }
    	
    
    
    /**
     * Uses the automatic cancellation request as the main request, with no separate cancellation
     * passed. It adds the reversal validation code on approval.
     */
    private EventResponse revActivateSynchronic(RunTime runtime, IGiftCard.GiftCard gc,final String authoCodeDEname) {
        
            MethodConnection.Method method = this.conn.createAnulacionAutomatica(gc);
            boolean success = AuthorizationServiceTrx.get().authorize(runtime, "GiftCard", true, null, null, null, method,null);
            if( success ){
                IOperationResponse response = (IOperationResponse)method.getReturnObject();
                if( response != null ){
                    if( response.getErrorCode()==0 ){
                        Log.group(getClass()).info("Rev Activaction Approved Account="+gc.account+", AuthoCode="+gc.getRequestData().authoCode);
                        runtime.authoService.approve("GiftCard"); // Informo a Autoservice de la aprovacion
                        runtime.transaction.replaceDataEntryValue(new InputResult("ACCNT",gc.account));
                        runtime.transaction.replaceDataEntryValue(new InputResult("MONTO",""+gc.amount));
                        runtime.transaction.replaceDataEntryValue(new InputResult(authoCodeDEname,gc.getRequestData().authoCode));
                        // The reversal uses its own validation code, not configvalidationCode.
                        runtime.validationMgr.addTemporaryValidation(configrevValidationCode, 0);
                    }else{
                        Log.group(getClass()).info("Error Rev Activate: Error="+response.getErrorCode()+", Msg="+response.getErrorMessage());
                        return  EventResponse.failed(7, getErrorMessage(response));
                    }
                }else{
                    return EventResponse.failed(7, FUERA_DE_SERVICIO);
                }
            }else{
                return EventResponse.failed(7, FUERA_DE_SERVICIO);
            }
        
        return null;
    }

    @Override
    public void configure(String name, Attributes attrs) {
    }

    @Override
    public void configure(String elName, Attributes attrs, String bodyText) {
    }


    private void clear(){
        // Called on TRX_CLEAR and after booking at ALMOST_COMMITED_TRANSACTION.
        Log.group(getClass()).info("Clear GiftCards");
        this.giftCards.clear();
    }
    
    public List<IGiftCard.GiftCard> getGiftCards(){
        // Returns the field itself, so changes made by callers change this action's state.
        return this.giftCards;
    }
    
    public long getTotalAmount(){
        // Sums into a long; an empty list gives 0.
        long total = 0;
        for (IGiftCard.GiftCard giftCard : giftCards) {
            total+= giftCard.amount;
        }
        return total;
    }

    /**
     * Devuelve el mayor
     */
    private Tender getLargestTender(List tenders){
        // Keeps the first tender with the highest amount, because ties don't replace it: amounts
        // 500, 800, 800 pick the second. An empty list returns null.
        Tender largest = null;
        for(int i=0;i<tenders.size();i++){
            Tender tender = (Tender)tenders.get(i);
            if(largest == null || tender.getAmt() > largest.getAmt()){
                largest = tender;
            }
        }
        return largest;
    }
    
    public static String getErrorMessage(IOperationResponse op){
        // The error code is boxed to Integer for the lookup. A configured text wins; otherwise the
        // server's message is returned.
        if( configErrorMessagesMap.get(op.getErrorCode() ) != null ) return configErrorMessagesMap.get(op.getErrorCode()).toString();
         else return op.getErrorMessage();
    }
    
    public static String getErrorMessage(IQueryResponse qr){
        // Same lookup for query responses, used by action2.
        if( configErrorMessagesMap.get(qr.getErrorCode() ) != null ) return configErrorMessagesMap.get(qr.getErrorCode()).toString();
        else return qr.getErrorMessage();
    }



    public int getConfigDataEntry() {
        // Returns the data entry id used for sale entry.
        return this.configdataEntryId;
    }



    public int getConfigMenu() {
        // Returns the menu id used to start the sale misc transaction.
        return this.configmiscOperationMenuId;
    }



    public String getConfigMiscSubCode() {
        // Returns the subcode that marks a transaction as a sale in onEvent.
        return this.configmiscSubCode;
    }

    public boolean hasAnyPending(){
        // Asks the runtime authorization service about the "GiftCard" name that activate and
        // revActivate approve under; action0 and action1 refuse new cards while it is true.
        return RunTime.get().authoService.hasAnyPending("GiftCard");
    }
    
    public int getConfigRevDataEntryId(){
        // Returns the data entry id used for reversal entry.
        return this.configrevDataEntryId;
    }

    public int getConfigRevOperationMenuId() {
        // Returns the menu id used to start the reversal misc transaction.
        return this.configrevMiscOperationMenuId;
    }



    public String getConfigRevSubCode() {
        // Returns the subcode used to start reversal transactions.
        return this.configrevMiscSubCode;
    }
    
}
