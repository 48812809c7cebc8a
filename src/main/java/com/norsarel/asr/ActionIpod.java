/*
 * Looks up a scanned code through the "QBuster-Query" service and adds the returned products to
 * the current transaction. Each code whose products were added is remembered with its response in
 * queryMap. action1 reads a code through the configured void data entry, voids that code's
 * products and drops the code. commit sends the code, the last transaction number and the
 * formatted amount through authorizeSaf as "QBuster-Commit". While any code is held and
 * suspendControl is on, a suspend is refused when the parent class returns no response. The static
 * flags accumItems and saveDE are shared across classes; saveDE makes ActionImportSuspendedTrx
 * write origin 2, and clear resets it together with the map.
 */
package com.norsarel.asr;

import com.norsarel.asr.annotation.POSConfig;
import com.norsarel.jutils.Log;
import com.norsarel.jutils.Mask;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

public class ActionIpod extends ActionQueryCommit implements IEventAction, IEventListener, IRecoveryEvent,
		ActionQueryCommit.IAuthorize {

	private static final String DT_CODE = "CODE";

	/**
	 * Maps each accepted code to its query response; query refuses a code already present, and
	 * entries leave on a successful void or on clear.
	 */
	private final Map<String, GwIpodQueryResponse> queryMap = new HashMap<String, GwIpodQueryResponse>();

	private String codeNotEntered = "CODIGO NO INGRESADO";

	private String codeAlreadyEntered = "CODIGO YA INGRESADO";

	private String itemsNotInFile = "NO EXISTEN LOS ARTICULOS";

	private String voidError = "ERROR AL ANULAR";

	private String saleCanceled = "SE CANCELA TODO EL TICKET";

	private String suspendWarning = "NO ESTA PERMITIDO SUSPENDER TRX";

	private boolean suspendControl = true;

	private int configDataEntryIdAnulacion;

	private boolean configWriteCodeInTransaction = false;

	private boolean configAlwaysAddItemWithPrice = false;

	@POSConfig
	private boolean configStopAddingItemsIfShowsUpAnError = !FastLaneConfig.isEnabled();

	/**
	 * Set by the "cleanTicket" element; when true, entries with the same EAN are merged before
	 * adding and voided only once.
	 */
	public static boolean accumItems = false;
	
	/**
	 * Set once query accepts a code and cleared only by clear.
	 */
	public static boolean saveDE = false;

	/**
	 * Returns without the alternate path only when the code is held and every product voids; a
	 * cancelled entry, an unknown code or a failed void all set the alternate path.
	 */
	public ErrorCode action1(Event event, RunTime runtime, int spec) {
		Item item = Item.create();

		if (runtime.dataEntryMgr.getDataEntry(configDataEntryIdAnulacion).execute(item)) {
			String code = item.getDataEntry(DT_CODE);

			if (queryMap.containsKey(code)) {
				GwIpodQueryResponse response = getQueryResponse(code);

				if (voidItems(runtime, response.plu)) {
					queryMap.remove(code);
					removeQueryResult(code);

					return ErrorCode.ok();
				}
			} else {
				// codigo no ingresado
				runtime.panel.clearLink(codeNotEntered, 1);
			}
		}

		event.setGotoAlter();

		return ErrorCode.ok();
	}

	private GwIpodQueryResponse getQueryResponse(String code) {
		return queryMap.get(code);
	}

	public void clear() {
		saveDE = false;
		queryMap.clear();
	}

	public boolean commit(RunTime runtime, Serializable queryResult) {
		return commit(runtime, queryResult, true);
	}

	/**
	 * When validate is false, the commit is sent even for a code not held in queryMap.
	 */
	public boolean commit(RunTime runtime, Serializable queryResult, boolean validate) {
		String code = (String) queryResult;
		String nrotkt = String.valueOf(runtime.terminal.getLastTransactionNumber());
		String monto = Mask.applyNumericMask(runtime.transaction.getAmt(), "999990.00").trim();  

		if (validate && !queryMap.containsKey(code)) {
			return false;
		} else {
			return super.authorizeSaf(runtime, "QBuster-Commit", new Object[][] { null, null,
				{ new GwIpodCommit(code, nrotkt, monto) } });
		}
	}

	/**
	 * Returns the code when its products were added, or null after showing a message for a
	 * duplicate, a failed response or an unavailable service.
	 */
	public Serializable query(RunTime runtime, Item item) {
		String code = item.getDataEntry(DT_CODE);
		if (queryMap.containsKey(code)) {
			// codigo de barras ya ingresado
			runtime.panel.clearLink(codeAlreadyEntered, 1);

			return null;
		}

		GwIpodQueryResponse rta = (GwIpodQueryResponse) super.query(runtime, "QBuster-Query", new Object[] { new GwIpodQuery(
				code) });

		if (rta != null) {
			if (rta.responseCode == 0/*SUCCESS*/) {
				// The start time and delta are recorded only for the first code of the
				// transaction, and only when a start date came back.
				if (queryMap.size() == 0 && rta.startDate != null && !rta.startDate.isEmpty()) {
					// toma la fecha del sistema
					int deltaInSeconds = 0;
					// parsear fecha recibida y tiempo actual
					try {
						// Start time and start date are joined and parsed together as
						// HHmmssyyyyMMdd.
						Date date = new SimpleDateFormat("HHmmssyyyyMMdd").parse(rta.startTime+rta.startDate);
						Date current = new Date();
						// getTime values are milliseconds and the compound assignment narrows the
						// long difference to int; when parsing fails the value stays 0 and is
						// still written.
						deltaInSeconds += current.getTime() - date.getTime();
						
						
					} catch (ParseException e) {
						Log.group(this.getClass()).error(e);
					}
					// dif des las fechas y almacenar en delta
					runtime.transaction.addDataEntryValue(new InputResult("QBDLTA", deltaInSeconds));
					runtime.transaction.addDataEntryValue(new InputResult("STARTT", rta.startTime));
				}
				
				// The code is remembered only when processItems succeeds; items already added on a
				// failed call stay in the transaction.
				if (processItems(runtime, rta.plu)) {
					queryMap.put(code, rta);
					runtime.transaction.addDataEntryValue(new InputResult("QBUSTE", "true"));
					if(configWriteCodeInTransaction) {
						runtime.transaction.addDataEntryValue(new InputResult("QBCODE", code));
					}
					saveDE = true;
					
					return code;
				}
			} else {
				runtime.panel.clearLink(getErrorMessage(new ErrorMessage(rta.responseCode, rta.responseMessage)),
						1);
			}
		} else {
			// fuera de servicio
			runtime.panel.clearLink(getErrorMessage(FUERA_DE_SERVICIO), 1);
		}

		return null;
	}

	/**
	 * Each void must return the expected quantity: 1 for a weighed entry voided at its computed
	 * price, or the entry's quantity otherwise. Any mismatch cancels the whole transaction.
	 */
	private boolean voidItems(RunTime runtime, GwIpodQueryResponse.Plu[] pluList) {
		int quantity;
		// with accumItems the first entry of each EAN already holds the merged quantity
		List<String> voidedEans = new ArrayList<String>();

		for (int i = 0; i < pluList.length; i++) {
			if (accumItems) {
				if (voidedEans.contains(pluList[i].ean)) {
					continue;
				}
				voidedEans.add(pluList[i].ean);
			}
			int expectedQuantity = 1;
			if (pluList[i].weight) {
				int price = (int) (pluList[i].price * pluList[i].getWeight());
				quantity = runtime.transaction.voidItem(pluList[i].ean, 1, price, 0);
			} else {
				expectedQuantity = pluList[i].quantity;
				quantity = runtime.transaction.voidItem(pluList[i].ean, pluList[i].quantity, pluList[i].price, 0);
			}

			if (quantity != expectedQuantity) {
				// retiro toda la transaccion!
				runtime.transaction.cancelTransaction();
				runtime.panel.clearLink(voidError, 1);
				runtime.panel.clearLink(saleCanceled, 1);

				return false;
			}
		}

		return true;
	}

	/**
	 * Merges entries by EAN into the first occurrence, keeping first-seen order. For A, B, A the
	 * result is [A, B], with accum called on the first A using the second A's quantity. The Plu
	 * objects are reused, so that first A is changed in place.
	 */
	public static List<GwIpodQueryResponse.Plu> accumItems(GwIpodQueryResponse.Plu[] pluList) {
		boolean accum = false;
		List<GwIpodQueryResponse.Plu> listItems = new ArrayList<GwIpodQueryResponse.Plu>();
		for (int i = 0; i < pluList.length; i++) {
				for (int j = 0; j < listItems.size(); j++) {
					if (pluList[i].ean.equals(listItems.get(j).ean)) {
						listItems.get(j).accum(pluList[i].quantity);
						accum = true;
						break;
					}
				}
				if (!accum) {
					listItems.add(pluList[i]);
				}
				accum = false;
		}
		return listItems;
	}

	protected boolean processItems(RunTime runtime, GwIpodQueryResponse.Plu[] pluList) {
		// The total is captured before adding so the check below can tell whether anything was
		// actually added.
		long previousTotal = runtime.transaction.getTotal();
		// add items
		boolean retVal = true;
		if(accumItems) {
			List<GwIpodQueryResponse.Plu> accumulatedItems = accumItems(pluList);
			for (int i = 0; i < accumulatedItems.size() && retVal; i++) {
				if (accumulatedItems.get(i).weight) {
					int price = (int) (accumulatedItems.get(i).price * accumulatedItems.get(i).getWeight());
					retVal = runtime.transaction.addItemWithPrice(accumulatedItems.get(i).ean, 0, price, 16, false);
				} else { 
					retVal = runtime.transaction.addItem(accumulatedItems.get(i).ean, accumulatedItems.get(i).quantity);
				}
			}
		}
		else if (configStopAddingItemsIfShowsUpAnError) {
			// Adding stops at the first item that fails.
			for (int i = 0; i < pluList.length && retVal; i++) {
				if (pluList[i].weight) {
					int price = (int) (pluList[i].price * pluList[i].getWeight());
					retVal = runtime.transaction.addItemWithPrice(pluList[i].ean, 0, price, 16, false);
				} else if (configAlwaysAddItemWithPrice) {
					// Adds with the price from the response rather than the file price.
					retVal = runtime.transaction.addItemWithPrice(pluList[i].ean, pluList[i].quantity, pluList[i].price, 0, true);
				} else { 
					retVal = runtime.transaction.addItem(pluList[i].ean, pluList[i].quantity);
				}
			}
		} else {
			// continue adding items even if one fails; succeeds if any was added
			retVal = false;
			for (int i = 0; i < pluList.length; i++) {
				if (pluList[i].weight) {
					int price = (int) (pluList[i].price * pluList[i].getWeight());
					// The call comes before || retVal, so every item is still attempted after an
					// earlier success.
					retVal = runtime.transaction.addItemWithPrice(pluList[i].ean, 0, price, 16, false) || retVal;
				} else if (configAlwaysAddItemWithPrice) {
					retVal = runtime.transaction.addItemWithPrice(pluList[i].ean, pluList[i].quantity, pluList[i].price, 0, true) || retVal;
				} else { 
					retVal = runtime.transaction.addItem(pluList[i].ean, pluList[i].quantity) || retVal;
				}
			}
		}

		// The result is overridden to false whenever the total did not change, even if the
		// individual adds reported success.
		if (runtime.transaction.getTotal() == previousTotal) {
			// ningun item existia en el archivo
			runtime.panel.clearLink(itemsNotInFile, 1);

			retVal = false;
		}

		// notification
		publishEvent(this, ActionEventCla.DATA_ENTERED, this);

		return retVal;
	}

	@Override
	public EventResponse onEvent(RunTime runtime, Object source, ActionEvent name, Object value) {
		// The parent is consulted first; a suspension is blocked here only when the parent gave no
		// response.
		Object rta = super.onEvent(runtime, source, name, value);
		
		if (rta == null && !queryMap.isEmpty() && suspendControl && name.equals(ActionEvent.VALIDATE_SUSPEND)) {
			runtime.panel.clearLink(suspendWarning, 1);
			return EventResponse.failed(7, null);
		}
		
		return null;
	}

	@Override
	public void configure(String name, Attributes attrs, String elementValue) {
		// The parent sees every element first, so the elements it handles are read there as well.
		super.configure(name, attrs, elementValue);
		
		if (name.equals("DataEntryIdAnulacion"))
			configDataEntryIdAnulacion = Integer.parseInt(elementValue);
		else if (name.equals("codeNotEntered"))
			codeNotEntered = elementValue;
		else if (name.equals("codeAlreadyEntered"))
			codeAlreadyEntered = elementValue;
		else if (name.equals("itemsNotInFile"))
			itemsNotInFile = elementValue;
		else if (name.equals("voidError"))
			voidError = elementValue;
		else if (name.equals("saleCanceled"))
			saleCanceled = elementValue;
		else if (name.equals("suspendWarning"))
			suspendWarning = elementValue;
		else if (name.equals("suspendControl")) 
			suspendControl = elementValue.equalsIgnoreCase("true");
		else if (name.equals("cleanTicket")) 
			accumItems = elementValue.equalsIgnoreCase("true");
		else if (name.equals("writeCodeInTransaction")) 
			configWriteCodeInTransaction = Boolean.valueOf(elementValue);
		else if (name.equals("AlwaysAddItemWithPrice"))
			configAlwaysAddItemWithPrice = Boolean.valueOf(elementValue);
	}
}
