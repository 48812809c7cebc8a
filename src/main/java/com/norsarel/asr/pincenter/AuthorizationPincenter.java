/*
 * Authorizes Recarga, Pines, Loto and Kino products for sold POS items against the switch client,
 * and settles them when the transaction ends. authorize(Item) calls begin, which registers this
 * object as an event listener, takes the client and opens a reset product list; it then routes the
 * item by its PCTCDP data entry to a builder that fills request values, authorizes the product,
 * queues it in status and pinlist, and copies response fields into the item's data collection.
 * onEvent routes tender authorization to confirm and transaction cancellation to cancel, and both
 * drop pinlist so the next begin opens a new list. The static mappings and printer definitions
 * come from configure and are shared by every instance.
 */
package com.norsarel.asr.pincenter;

import com.norsarel.asr.Action;
import com.norsarel.asr.ActionEvent;
import com.norsarel.asr.EventResponse;
import com.norsarel.asr.IEventListener;
import com.norsarel.asr.IItemAuthorization;
import com.norsarel.asr.IPOSConfigure;
import com.norsarel.asr.IRecoveryEvent;
import com.norsarel.asr.InputResult;
import com.norsarel.asr.Item;
import com.norsarel.asr.ItemMgr;
import com.norsarel.asr.PrinterDefinition;
import com.norsarel.asr.RunTime;
import com.norsarel.asr.SimpleValidationLine;
import com.norsarel.asr._switch.SwitchEventHandler;
import com.norsarel.jutils.Log;
import com.norsarel.switchclient.SwitchClient;
import com.norsarel.switchclient.pincenter.PincenterException;
import com.norsarel.switchclient.pincenter.PincenterProduct;
import com.norsarel.switchclient.pincenter.PincenterProductList;
import com.norsarel.switchclient.pincenter.loteria.Kino;
import com.norsarel.switchclient.pincenter.polla.Loto;
import com.norsarel.switchclient.pincenter.telefonia.Pines;
import com.norsarel.switchclient.pincenter.telefonia.Recarga;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.xml.sax.Attributes;

public class AuthorizationPincenter implements IItemAuthorization, IEventListener, IPOSConfigure, IRecoveryEvent {

	/**
	 * Printer definitions for each product kind, filled by configure and handed to the validation
	 * manager when confirm adds vouchers; static, so all instances share them.
	 */
	private static List<PrinterDefinition> configPollaPrinterDefinitionList = new ArrayList<PrinterDefinition>();
	private static List<PrinterDefinition> configRecargaPrinterDefinitionList = new ArrayList<PrinterDefinition>();
	private static List<PrinterDefinition> configPinesPrinterDefinitionList = new ArrayList<PrinterDefinition>();
	private static List<PrinterDefinition> configKinoPrinterDefinitionList = new ArrayList<PrinterDefinition>();
	/**
	 * Each map goes from a product response field (Attribute) to a data collection code
	 * (DataCollect); LinkedHashMap keeps configuration order, and entries are written in that
	 * order.
	 */
	private static Map<String,String> configPollaResponseToDataCollect = new LinkedHashMap<String,String>();
	private static Map<String,String> configPinesResponseToDataCollect = new LinkedHashMap<String,String>();
	private static Map<String,String> configKinoResponseToDataCollect = new LinkedHashMap<String,String>();
	private static Map<String,String> configRecargaResponseToDataCollect = new LinkedHashMap<String,String>();
	
	/**
	 * Null until begin obtains it from SwitchEventHandler; while it stays null, authorize rejects
	 * every item.
	 */
	private SwitchClient client;
	/**
	 * Open product list for the current transaction; set by begin and set back to null by a
	 * successful confirm or by cancel.
	 */
	private PincenterProductList pinlist;
	/**
	 * Per-transaction queues, replaced as a whole by recoveryEvent.
	 */
	private PS status;
	
	/**
	 * Only a PS instance is accepted; anything else is logged and the current state kept.
	 */
	public void recoveryEvent(Object o)
	{
		if (o instanceof PS) 
			status = (PS) o;
		else 
			Log.group(this.getClass()).error("Cannot recover from transaction event");
	}
	/**
	 * Serializable so it can be restored through recoveryEvent. The four kind vectors stay null
	 * until the first approved product of that kind; the two afterComfirm vectors are parallel,
	 * entry i of the fields vector being a (field, data collection code) pair for product i.
	 */
	private static class PS implements Serializable 
	{ 
		private Vector<Recarga> recargaList;
		private Vector <Pines> pinesList;
		private Vector<Loto> pollaList;
		private Vector<Kino> kinoList;
        private Vector<Object> afterComfirmFields;
        private Vector<PincenterProduct> afterComfirmProducts;
	}
	
	/**
	 * Only the afterComfirm vectors are created here, because confirm and cancel use them without
	 * null checks.
	 */
	public AuthorizationPincenter() {
		status = new PS();
        status.afterComfirmFields = new Vector();
        status.afterComfirmProducts = new Vector();
	}
	
	/**
	 * Does nothing and returns null when no list is open. The whole list is confirmed first, so
	 * deferred response values can be read afterwards; a PincenterException returns a failed
	 * response with code 7 and leaves pinlist set.
	 */
	public EventResponse confirm(RunTime runtime) {

		if(client != null && pinlist != null)
		{
            Log.group(this.getClass()).info("Confirm");
			
			try 
			{
				pinlist.confirm();

                // Add after confirm fields in Data Collection
                if(status.afterComfirmFields.size() > 0){
                    for(int i = 0 ; i < status.afterComfirmFields.size(); i++)
                    {
                        String field = ((Map.Entry<String, String>)status.afterComfirmFields.get(i)).getKey();
                        String dc = ((Map.Entry<String, String>)status.afterComfirmFields.get(i)).getValue();
                        String value = status.afterComfirmProducts.get(i).getStringValue(field);

                        Log.group(this.getClass()).info("Confirm Method: Field: " + field +" Value: " + value);
                        if(value != null && value.length() > 0)
                            runtime.transaction.addDataEntryValue(new InputResult(dc,value + ""));
                    }
                    // Cleared so a later confirm does not write the same entries again.
                    status.afterComfirmFields.clear();
                    status.afterComfirmProducts.clear();
                }//end status.afterComfirmFields.size() > 0

				
				// Vouchers are added in a fixed order, Recarga, Pines, Loto, Kino, and each vector
				// is cleared afterwards so no product is printed twice.
				for (int i = 0; status.recargaList != null && i < status.recargaList.size(); i++)
				{
					Recarga pincenter = status.recargaList.elementAt(i);
					addVouchers(runtime,pincenter, configRecargaPrinterDefinitionList);
				}
				if(status.recargaList!=null)
					status.recargaList.clear();

				for (int i = 0; status.pinesList != null && i < status.pinesList.size(); i++)
				{
					Pines pincenter = status.pinesList.elementAt(i);
					addVouchers(runtime,pincenter, configPinesPrinterDefinitionList);
				}
				if(status.pinesList!=null)
					status.pinesList.clear();

				for (int i = 0; status.pollaList != null && i < status.pollaList.size(); i++) 
				{
					Loto pincenter = status.pollaList.elementAt(i);
					addVouchers(runtime,pincenter, configPollaPrinterDefinitionList);
				}
				if(status.pollaList!=null)
					status.pollaList.clear();

				for (int i = 0; status.kinoList != null && i < status.kinoList.size(); i++)
				{
					Kino pincenter = status.kinoList.elementAt(i);
					addVouchers(runtime,pincenter, configKinoPrinterDefinitionList);
				}
				if(status.kinoList!=null)
					status.kinoList.clear();
			} 
			catch(PincenterException pce)
			{
                Log.group(this.getClass()).error("Confir error: " + pce.getMessage());
                return EventResponse.failed(7,pce.getMessage());
			}
			
			// Without this, the next begin would keep using the already confirmed list instead of
			// resetting a new one.
			pinlist = null;
		}
		
		return null;
	}

	/**
	 * Listener registration and client lookup run while client is null; a list is fetched and
	 * reset only when none is open, so the first item of each transaction opens it.
	 */
	public void begin() {
		if (client == null) {
			Action.addEventListener(this);
            client = SwitchEventHandler.getInstance().getClient();
		}
		
		if (client != null && pinlist == null) {
			Log.group(this.getClass()).info("Reset Pincenter List");
			
			pinlist = client.getPincenterList();
			pinlist.reset();
		}
	}
	
	/**
	 * Cancels the whole list with the switch and discards queued products and deferred fields;
	 * nothing happens when no list is open.
	 */
	public void cancel()
	{
		if(client != null && pinlist != null)
		{
			Log.group(this.getClass()).info("Cancel");
			pinlist.cancel();
			pinlist = null;
            status.afterComfirmFields.clear();
            status.afterComfirmProducts.clear();
			if(status.recargaList!=null)
				status.recargaList.clear();
			if(status.pinesList!=null)
				status.pinesList.clear();
			if(status.pollaList!=null)
				status.pollaList.clear();
			if(status.kinoList!=null)
				status.kinoList.clear();
		}		
	}
	
	/**
	 * Casts without checking; callers test the authorization object with instanceof first.
	 */
	private static PincenterProduct getPincenterProduct(Item itm) {
		return (PincenterProduct)itm.getAutorizationObject();
	}

	/**
	 * Void items cancel an earlier product and return true even when that item holds no pincenter
	 * product. Other items are routed by the PCTCDP entry: REC, PIN, KIN or LOT; any other value
	 * shows a system error and rejects the item.
	 */
	public boolean authorize(Item item) {
		begin();

		if (client == null) {
			
			RunTime.get().panel.clearLink("PINCENTER NO CONFIGURADO", 1);
			return false;
		}
		
		if (item.isVoid()) 
        {
			List items = RunTime.get().transaction.searchItemByItemEqual(item);
			if(items.size() == 0) 
            {
				Log.group(this.getClass()).info("No se puede anular item");
				return false;
			}

			Log.group(this.getClass()).info("Lista de producto con ese item, size=" + items.size());
			
			// The last match is taken, so with three equal items sold, the third one's product is
			// cancelled.
			Item itm = (Item)items.get(items.size() - 1);
			
			if (itm.getAutorizationObject() instanceof PincenterProduct) 
            {
				getPincenterProduct(itm).cancel();
				voidPincenterProductFromList(getPincenterProduct(itm));
			}
			
			return true;
		
		}
        else if(item.getDataEntry("PCTCDP").equals("REC")) {
			return authorizeRecarga(item);
		}
        else if(item.getDataEntry("PCTCDP").equals("PIN")) {
			return authorizePines(item);
		}
        else if(item.getDataEntry("PCTCDP").equals("KIN")) {
			return authorizeKino(item);
		}
        else if(item.getDataEntry("PCTCDP").equals("LOT")) {
			return authorizePolla(item);
		}
        else {
			Log.group(this.getClass()).info("Error de configuracion");
			RunTime.get().panel.clearLink("ERROR DE SISTEMA", 1);
			return false;
		}
	}

	/**
	 * Removes by equality from the vector of the product's kind; a product of any other kind is
	 * ignored.
	 */
	private void voidPincenterProductFromList(PincenterProduct pincenter) 
	{
		if(pincenter instanceof Recarga)
			status.recargaList.remove(pincenter);
		else if(pincenter instanceof Pines)
			status.pinesList.remove(pincenter);
		else if(pincenter instanceof Loto)
			status.pollaList.remove(pincenter);
		else if(pincenter instanceof Kino)
			status.kinoList.remove(pincenter);	
	}
	

	/**
	 * Builds a Loto request with a bet count of 1. When _REPETIR has text, the card number comes
	 * from CODIGO; otherwise, with _INGRESO and NRO-LS both present, the trimmed NRO-LS value is
	 * sent as the balls.
	 */
	private boolean authorizePolla(Item item) {
		RunTime runtime = RunTime.get();
		Loto pincenter = new Loto();
		item.setAutorizationObject(pincenter);

		pincenter.setValue("CantidadApuesta", 1);
		
		if (item.getDataEntry("_REPETIR") != null  && item.getDataEntry("_REPETIR").trim().length() > 0 ) {
			if (item.getDataEntry("CODIGO") != null  && item.getDataEntry("CODIGO").trim().length() > 0 ) {
				pincenter.setValue("NumeroCarton", item.getDataEntry("CODIGO"));
			}
		}
		else {
			if (item.getDataEntry("_INGRESO") != null  && item.getDataEntry("_INGRESO").trim().length() > 0  
					&& item.getDataEntry("NRO-LS") != null  && item.getDataEntry("NRO-LS").trim().length() > 0 )	
				pincenter.setValue("BolitasApuesta", item.getDataEntry("NRO-LS").trim());
		}
		
		pincenter.setValue("Operador", runtime.terminal.getCheckerNumber());
		pincenter.setValue("Transaccion", runtime.terminal.getTransactionNumber());
		
		pincenter.setValue("Monto", item.getAmt());
		
		// Azar is "true" when either _AZAR or AZAR holds non-blank text.
		if ( (item.getDataEntry("_AZAR") != null  && item.getDataEntry("_AZAR").trim().length() > 0) || (item.getDataEntry("AZAR") != null  && item.getDataEntry("AZAR").trim().length() > 0 ) )
			pincenter.setValue("Azar", "true");
		else 
			pincenter.setValue("Azar", "false");
		
		if (item.getDataEntry("TIPO") != null  && item.getDataEntry("TIPO").trim().length() > 0) {
			// TIPO holds two flags split on a pipe; for example "true|false" gives Revancha "true"
			// and Desquite "false". The escape is needed because split takes a regular expression.
			String tmp[] = item.getDataEntry("TIPO").split("\\|");
			
			pincenter.setValue("Revancha", tmp[0]);	
			pincenter.setValue("Desquite", tmp[1]);
		}
		else {
			pincenter.setValue("Revancha", "false");
			pincenter.setValue("Desquite", "false");
		}

		// Only approved products are queued and added to pinlist, so confirm and cancel act on
		// approved products alone.
		if (authorize(runtime, pincenter)) 
		{

			if (status.pollaList == null) 
				status.pollaList = new Vector<Loto>();

			status.pollaList.add(pincenter);
			pinlist.add(pincenter);

			addDataCollect(runtime, pincenter, item, configPollaResponseToDataCollect);
			
			return true;
		}
		else
			return false;
	}
	
	
	/**
	 * Same shape as the Loto builder: card code from PCTCBA, and TIPO split into Rekino and
	 * GanaMas, both "false" when TIPO is blank.
	 */
	private boolean authorizeKino(Item item) 
	{
		RunTime runtime = RunTime.get();
		Kino pincenter = new Kino();
		item.setAutorizationObject(pincenter);

		pincenter.setValue("CodigoCarton", item.getDataEntry("PCTCBA"));
		
		if (item.getDataEntry("TIPO") != null  && item.getDataEntry("TIPO").trim().length() > 0) {
			String tmp[] = item.getDataEntry("TIPO").split("\\|");
			
			pincenter.setValue("Rekino", tmp[0]);
			pincenter.setValue("GanaMas", tmp[1]);
		}
		else {
			pincenter.setValue("Rekino", "false");
			pincenter.setValue("GanaMas", "false");
		}				
		
		pincenter.setValue("Operador", runtime.terminal.getCheckerNumber());
		pincenter.setValue("Monto", item.getAmt());
		
		if (authorize(runtime, pincenter)) 
		{
			if (status.kinoList == null) 
				status.kinoList = new Vector<Kino>();
			status.kinoList.add(pincenter);
			pinlist.add(pincenter);

			addDataCollect(runtime, pincenter, item, configKinoResponseToDataCollect);
			
			return true;
		}
		else
			return false;
	}
	
	
	/**
	 * Sends company from COMP, the checker number and the item amount; no phone number is set
	 * here.
	 */
	private boolean authorizePines(Item item) 
	{
		RunTime runtime = RunTime.get();
		Pines pincenter = new Pines();
		item.setAutorizationObject(pincenter);

		pincenter.setValue("Compania", item.getDataEntry("COMP"));
		pincenter.setValue("Operador", runtime.terminal.getCheckerNumber());
		
		pincenter.setValue("Monto", item.getAmt());
		
		if (authorize(runtime, pincenter)) 
		{
			if (status.pinesList == null) 
				status.pinesList = new Vector<Pines>();
			status.pinesList.add(pincenter);
			pinlist.add(pincenter);

			addDataCollect(runtime, pincenter, item, configPinesResponseToDataCollect);
			
			return true;
		} 
		else
			return false;
	}
	
	/**
	 * Like the Pines builder, plus Telefono taken from PCTCEL.
	 */
	private boolean authorizeRecarga(Item item) {
		RunTime runtime = RunTime.get();
		Recarga pincenter = new Recarga();
		item.setAutorizationObject(pincenter);

		pincenter.setValue("Compania", item.getDataEntry("COMP"));
		pincenter.setValue("Telefono", item.getDataEntry("PCTCEL"));
		pincenter.setValue("Operador", runtime.terminal.getCheckerNumber());
		
		pincenter.setValue("Monto", item.getAmt());
		
		if (authorize(runtime, pincenter)) 
		{
			if (status.recargaList == null)
				status.recargaList = new Vector<Recarga>();

			pinlist.add(pincenter);
			status.recargaList.add(pincenter);

			addDataCollect(runtime, pincenter, item, configRecargaResponseToDataCollect);
			return true;
		}
		else
			return false;
	}

	/**
	 * Common last step of every builder: Transaccion is set just before authorizing. On failure
	 * the message appears on the panel and false is returned; the product stays attached to the
	 * item but is not queued.
	 */
	private boolean authorize(RunTime runtime, PincenterProduct pincenter) {
		try
		{
			pincenter.setValue("Transaccion", runtime.terminal.getTransactionNumber());
			pincenter.authorize();
			return true;
		}
		catch (PincenterException pce) 
		{
			Log.group(this.getClass()).info("" + pincenter.getClass() + " no autorizado: " + pce.getMessage());
			runtime.panel.clearLink(pce.getMessage(), 1);
			return false;
		}
	}

    /**
     * For each configured mapping, a non-empty response value goes straight into the item; an
     * empty one is deferred, paired with its product, for confirm to read after the list is
     * confirmed. PCTSTT is then set to "A" for a void item and to "V" otherwise.
     */
    private void addDataCollect(RunTime runtime, PincenterProduct pincenter, Item item, Map<String,String> responseToDataCollect){
        Object[] arrayMap = responseToDataCollect.entrySet().toArray();
        for(int i = 0; i< arrayMap.length; i++)
        {
            String field = ((Map.Entry<String, String>)arrayMap[i]).getKey();
            String dc    = ((Map.Entry<String, String>)arrayMap[i]).getValue();
            String value = pincenter.getStringValue(field);

            if(value != null && value.length() >0) 
                item.addDataEntryValue(new InputResult(dc,value + ""));

            else {
                Log.group(this.getClass()).info("Field: " + field + " Empty. Posponed to Confirm method.");
                status.afterComfirmFields.add(new AbstractMap.SimpleEntry<String, String>(field, dc));
                status.afterComfirmProducts.add(pincenter);
            }
        }
        
        item.addDataEntryValue(new InputResult("PCTSTT", item.isVoid() ? "A" : "V"));
    }
	
	/**
	 * Products without a Voucher array add nothing; otherwise a temporary validation under this
	 * class name is printed with the kind's printer definitions.
	 */
	private void addVouchers(RunTime runtime, PincenterProduct pincenter, List<PrinterDefinition> configPrinterDefinitionList) 
	{
		String[] voucher = pincenter.getStringArray("Voucher");

		if (voucher != null)
			runtime.validationMgr.addTemporaryValidation(getClass().getName()
					, SimpleValidationLine.create(voucher)
					, configPrinterDefinitionList);
	}
	
	/**
	 * Returns the value of the first group, in the map's iteration order, that contains the item,
	 * or 0 when none does; keys and values must be Integer. For example, with {10=3, 20=5} and the
	 * item only in group 20, the result is 5.
	 */
	public static int convertGroupToCode(Map conversion, Item item) {
		Iterator it = conversion.entrySet().iterator();

		while(it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			int groupNumber = ((Integer) entry.getKey()).intValue();
			if(ItemMgr.getInstance().isItemInGroup(groupNumber, item))
				return ((Integer) entry.getValue()).intValue();
		}
		
		return 0;
	}

	/**
	 * Only confirm can return a response; cancellation and every other event return null.
	 */
	public EventResponse onEvent(RunTime runtime, Object source, ActionEvent name, Object value) {
		if (name.equals(ActionEvent.AUTHORIZE_TRANSACTION_AFTER_TENDERS)) {
			return confirm(runtime);
		}
		else if (name.equals(ActionEvent.CANCEL_TRANSACTION)) {
			cancel();
		}
		return null;
	}

	/**
	 * This form ignores its configuration.
	 */
	public void configure(String name, Attributes attrs) {
	}

	/**
	 * A repeated Attribute replaces the data collection code set before it; printing definitions
	 * are appended through PrinterDefinition into the list for the kind named by the element.
	 */
	public void configure(String name, Attributes attrs, String elementValue) {
		if (name.equals("PinesResponseToDataCollect")) {
        	configPinesResponseToDataCollect.put(attrs.getValue("Attribute"), attrs.getValue("DataCollect"));
		}
		else if (name.equals("KinoResponseToDataCollect")) {
        	configKinoResponseToDataCollect.put(attrs.getValue("Attribute"), attrs.getValue("DataCollect"));
		}
		else if (name.equals("RecargaResponseToDataCollect")) {
        	configRecargaResponseToDataCollect.put(attrs.getValue("Attribute"), attrs.getValue("DataCollect"));
		}
		else if (name.equals("PollaResponseToDataCollect")) {
        	configPollaResponseToDataCollect.put(attrs.getValue("Attribute"), attrs.getValue("DataCollect"));
		}
		else if (name.equals("PinesPrintingDefinition")) {
			PrinterDefinition.configure(configPinesPrinterDefinitionList, name, attrs, elementValue);
		}
		else if (name.equals("KinoPrintingDefinition")) {
			PrinterDefinition.configure(configKinoPrinterDefinitionList, name, attrs, elementValue);
		}
		else if (name.equals("PollaPrintingDefinition")) {
			PrinterDefinition.configure(configPollaPrinterDefinitionList, name, attrs, elementValue);
		}			
		else if (name.equals("RecargaPrintingDefinition")) {
			PrinterDefinition.configure(configRecargaPrinterDefinitionList, name, attrs, elementValue);
		}			
	}

	/**
	 * Accepts every item without checks.
	 */
	public boolean validate(Item item) {
		return true;
	}
}
