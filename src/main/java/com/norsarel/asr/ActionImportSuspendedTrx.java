/*
 * Recovers a suspended transaction. action0 runs a configured data entry to read the register,
 * sequence and original date, then asks the gateway for that transaction's records. It checks that
 * the records carry the suspended flag and adds their items again to the current transaction. The
 * origin and start-time values it reads are kept in fields until END_TRANSACTION, when
 * saveDataEntries writes them into the transaction and resets them. On VALIDATE_SUSPEND the code
 * stamps STARTT with the current time and sets ORIGEN to 0 unless the self-checkout entry is
 * "true".
 */
package com.norsarel.asr;

import com.norsarel.idcreader.ItemStructure;
import com.norsarel.idcreader.TransactionAccumulated;
import com.norsarel.idcreader.TransactionArray;
import com.norsarel.jutils.Log;
import com.norsarel.jutils.Mask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * @Description Import Suspended transaction
 */
public class ActionImportSuspendedTrx extends ActionStub implements IEventAction, IEventListener {
	/**
	 * Id of the data entry that action0 runs to collect register, sequence and date; set by the
	 * "dataEntry" configuration element and 0 until then.
	 */
	int dataEntryId = 0;
	/**
	 * When false, saveDataEntries writes nothing at END_TRANSACTION and the captured origin and
	 * start time are not reset.
	 */
	boolean configSaveIndentDE = true;
	private String DT_CAJA = "CAJA";
	private String DT_SECUENCIA = "SEC";
	private String DT_FECHA_ORIGINAL = "FECORI";
	private String DE_SELF = "SELFSC";
	
	public static final String DE_ORIGEN = "ORIGEN";
	public static final String DE_TM_ORIGEN = "STARTT";
	/**
	 * Origin set by action0 to 1 or 7, written as ORIGEN by saveDataEntries and then reset to 0.
	 */
	private int origen = 0;
	/**
	 * Start time taken from the recovered transaction; when empty, saveDataEntries falls back to
	 * the transaction's own STARTT or to the current time.
	 */
	private String starttt = "";

	/**
	 * Each element must be a String, or the cast throws ClassCastException.
	 */
	private static String[] toArray(List records) {
		String[] xs = new String[records.size()];

		for (int i = 0; i < xs.length; i++)
			xs[i] = (String) records.get(i);

		return xs;
	}

	/**
	 * Queries by store, formatted original date, register and sequence; returns the IDC records on
	 * response code 0 and null on any other code.
	 */
	protected String[] retrieveOriginalTransaction(RunTime runtime, int caja, int sec, int originalDate) {
		Object rta_obj = runtime.authoService.query(runtime, "Gateway-TxRelationshipQuery", 
				new Object[] { new Integer(runtime.terminal.getStoreNumber()), 
							   Mask.applyYYMMDDDateMask(originalDate, "yyyymmdd"),
							   new Integer(caja), 
							   new Integer(sec) });
		// The cast assumes the service returned a gateway Transaction; any other object throws,
		// and action0 catches it.
		com.norsarel.asr.xml.gateway.core.Transaction rta_consulta = (com.norsarel.asr.xml.gateway.core.Transaction) rta_obj;
		com.norsarel.asr.xml.gateway.core.TransactionType.TxRelationshipType.QueryResponseType query = rta_consulta
				.getTxRelationship().getQueryResponse();
		
		if(query.getResponseCode() == 0)
			return toArray(query.getTransactionDetail().getIdcRecord());
		
		return null;
	}
	
	public ErrorCode action0(Event event, RunTime runtime, int spec) {
		Item itemTmp = null;
		try {
			
			DataEntry de = runtime.dataEntryMgr.getDataEntry(dataEntryId);

			itemTmp = Item.create();

			if (de.execute(itemTmp)) {
				int caja = getDataEntryAsInt(itemTmp, DT_CAJA);
				int sec = getDataEntryAsInt(itemTmp, DT_SECUENCIA);
				// The date is entered in ddMMyyyy form and turned into the integer date that
				// retrieveOriginalTransaction masks for the query.
				int originalDate = FmtIo.getIntegerDate(itemTmp.getDataEntryAsDate("ddMMyyyy", DT_FECHA_ORIGINAL));
				
				String[] tx = retrieveOriginalTransaction(runtime, caja, sec, originalDate);
				
				if (tx == null) {
					//errore al obtener tx original
					runtime.panel.clearLink("NO SE PUDO ENCONTRAR TX ORIGINAL", 1);
					return ErrorCode.unavailable();
				}
				
				if (!validateTransaction(tx)) {
					runtime.panel.clearLink("TX NO VALIDA PARA RECUPERAR", 1);
					return ErrorCode.unavailable();
				}
				
				runtime.printJournal(runtime.getMenuString(47));
				
				TransactionArray trx = DataCollect.create(tx);
				// The static config call comes before the accumulator is built, so the
				// accumulation below runs with these settings.
				TransactionAccumulated.config(false, false, true, 2);
				TransactionAccumulated acc = new TransactionAccumulated(trx);

				for (ItemStructure is : acc.get()) {
					if(is.isWeight()) {
						// Weighed items are added back at unit price times weight, with the
						// product cast to int so any fraction is dropped.
						int price = (int) (is.getOriginalUnitPrice() * is.getOriginalWeight()) ;
						runtime.transaction.addItemWithPrice(is.getItemNumber(), 0, price, 16, false);
					} else {
						runtime.transaction.addItem(is.getItemNumber(), is.getQuantity());
					}
				}
				
				// The reference joins the register number (width 3) and the sequence (width 4); it
				// is printed in the journal and also written to data collection.
				String nbr = editKey(ctl.reg_nbr, 3) + editNum(sec, 4);
				runtime.printJournal(Mnemo.getText(21) + " " + tra.cnt + "  "
						+ Mnemo.getText(30) + " " + nbr);

				runtime.dataCollect.writeTxRef(nbr);
				
				// An origin of "1" keeps 1 and any other value becomes 7; a null origin throws
				// NullPointerException, which the catch below turns into an entry error.
				String ori = trx.getDataEntry(DE_ORIGEN);
				starttt = trx.getDataEntry(DE_TM_ORIGEN);
				if (starttt.length() <= 0)
					starttt = trx.getDataEntry(DE_TM_ORIGEN);
				if (ori.equals("1"))
					origen = 1;
				else 
					origen = 7;
			}

		} catch (Exception e) {
			// Missing entries from getDataEntryAsInt, failed casts and parse errors all end here,
			// showing an entry error and returning unavailable.
			Log.group(this.getClass()).error(e.getMessage());
			Log.group(this.getClass()).error(e.getStackTrace());
			runtime.panel.clearLink("ERROR DE INGRESO", 1);
			Log.group(this.getClass()).error(e.getMessage());

			return ErrorCode.unavailable();
		}

		return ErrorCode.ok();
	}

	/**
	 * The transaction is accepted only when bit 0x08 of the header's first code is set, the
	 * condition the log text calls suspended.
	 */
	private boolean validateTransaction(String[] tx) {
		TransactionArray idcArray = new TransactionArray(tx);
		
		if ((idcArray.getRecordH().getCode1() & 0x08 /* xxxx 1xxx */) > 0) {
			return true;
		} else {
			Log.group(this.getClass()).error("La Tx Original no cumple con las condiciones requeridas");
			Log.group(this.getClass()).error("tx != SUSPEDIDA");
		}
		
		return false;
	}
	
	/**
	 * An empty or missing value throws an Exception naming the code; non-numeric text throws
	 * NumberFormatException from parseInt.
	 */
	private int getDataEntryAsInt(Item dataEntry, String code) throws Exception {
		String value = dataEntry.getDataEntry(code);
		
		if (value != null && value.length() > 0) {
			return Integer.parseInt(value);
		}else {
			throw new Exception("DataEntry code:" + code + " missing");
		}
	}

	public void configure(String name, Attributes attrs, String elementValue) {
		if (name.equalsIgnoreCase("dataEntry")) {
			dataEntryId = Integer.parseInt(elementValue);
		}else if (name.equalsIgnoreCase("SaveIdentDE")) {
			configSaveIndentDE =  Boolean.parseBoolean(elementValue);
		}
	}
	
	private String getTime(){
		Date today = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
		return sdf.format(today);
	}
	
	/**
	 * STARTT is taken first from the recovered value, then from the transaction's existing STARTT,
	 * and otherwise from the current HHmmss time.
	 */
	private void saveDataEntries() {
		RunTime runtime = RunTime.get();
		if (configSaveIndentDE) {
			runtime.transaction.replaceDataEntryValue(new InputResult("ORIGEN", origen));
			if (starttt.length() > 0){
				runtime.transaction.replaceDataEntryValue(new InputResult(DE_TM_ORIGEN, starttt));
			}else {
				starttt = runtime.transaction.getDataEntry(DE_TM_ORIGEN); 
				if (starttt.length() > 0){
					runtime.transaction.replaceDataEntryValue(new InputResult(DE_TM_ORIGEN, starttt));
				}else{
					runtime.transaction.replaceDataEntryValue(new InputResult(DE_TM_ORIGEN, getTime()));
				}
			}
			// Resetting here keeps values captured for one recovered transaction from reaching the
			// next one.
			origen = 0;
			starttt = "";
			// chequeo de QB
			if(ActionIpod.saveDE){
				// Written after the origin, so a code accepted by ActionIpod overrides ORIGEN with
				// 2; ActionIpod.clear resets the static flag.
				runtime.transaction.replaceDataEntryValue(new InputResult("ORIGEN", 2));
			}
		}
	}

	@Override
	public EventResponse onEvent(RunTime runtime, Object source, ActionEvent event, Object value) {
		if(event.equals(ActionEvent.END_TRANSACTION)) {
			saveDataEntries();
		}
		//valido suspensión de trx
		if(event.equals(ActionEvent.VALIDATE_SUSPEND)){
			// The origin survives suspension only when the self-checkout entry equals "true",
			// ignoring case; STARTT is always restamped.
			String de = runtime.transaction.getDataEntry(DE_SELF);
			if(!de.equalsIgnoreCase("true")){
				runtime.transaction.replaceDataEntryValue(new InputResult("ORIGEN", 0));
			}
			runtime.transaction.replaceDataEntryValue(new InputResult("STARTT", getTime()));
		}
		return null;
	}
}
