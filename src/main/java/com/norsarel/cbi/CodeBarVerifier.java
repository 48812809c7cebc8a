package com.norsarel.cbi;

import com.norsarel.asr.Action;
import com.norsarel.asr.ActionEvent;
import com.norsarel.asr.DataEntryMenuInput;
import com.norsarel.asr.EventResponse;
import com.norsarel.asr.FmtIo;
import com.norsarel.asr.IBoletin;
import com.norsarel.asr.IEventListener;
import com.norsarel.asr.IGdPos;
import com.norsarel.asr.IPOSConfigure;
import com.norsarel.asr.Item;
import com.norsarel.asr.RunTime;
import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.xml.sax.Attributes;

/**
 * This class offers a full codebar verification.
 * You only need to call verifyAndAdd(codebar, tenderType)
 * 
 */
public class CodeBarVerifier implements IPOSConfigure, IEventListener {
	private int tenderSubType;
	private long amountAccumulated;
	private final CodeBarInterpreter cbi;
	private final Map<String, IBoletin> boletinMap = new HashMap<String, IBoletin>();
	/**
	 * Codebars accepted since the last begin() or clear(); cancel() uses it to undo only this
	 * instance's entries in duplicadoMap.
	 */
	private final List<String> codebarList = new ArrayList<String>();;
	/**
	 * Static, so shared by every instance: a codebar accepted here is rejected as a
	 * cross-transaction duplicate by any verifier until a transaction event or cancel() clears it.
	 */
	private static Map<String, String> duplicadoMap = new HashMap<String, String>();
	
	private boolean open;
	// Cuantos decimales lleva el codebar
	private int configDecimals = 0;
	private String configMenuTitle = "TICKET VARIEDAD";
	private String configMenuPrompt = "VARIEDAD";
	private String configVueltoExcedido = "VUELTO EXCEDIDO $ ";
	private String configDeseaContinuar = " DESEA CONT?";
	private String configLimiteExcedido = "LIMITE EXCEDIDO";
	private String configTicketDuplicado = "TICKET DUPLICADO";
	private String configTipoTicketNoConcide = "TIPO DE TICKET NO COINCIDE";
	private String configTicketEnBoletin = "TICKET EN BOLETIN";
	private String configTicketVencido = "TICKET NO RECONOCIDO O VENCIDO";
	private String configAmountTitle = "MONTO $"; 
	private boolean configVerifyChange;
	private Map<Integer, String> configErrorMessage = new HashMap<Integer, String>();
	private CodeBarInterpreter.Response cbiResponse;
	
	/**
	 * Loads the codebar interpreter and creates one boletin checker per configured verifier
	 */
	public CodeBarVerifier() {
		// Verifier keys come from the interpreter file; a key repeated there still gets only one
		// boletin instance.
		cbi = new CodeBarInterpreter(CodeBarInterpreter.getDefaultFileName(), true);
		String[] classOptions = cbi.getVerifiers();
		for (int i = 0; i < classOptions.length; i++) {
            Map o = Util.createOptions(classOptions[i]);
            if (!boletinMap.containsKey(classOptions[i])) {
            	// Option "0" names the class to instantiate; it must implement IBoletin or the
            	// cast throws and construction fails.
            	IBoletin boletin = (IBoletin) Util.createInstance((String) o.get("0"));
            	boletin.create(o);
            	boletinMap.put(classOptions[i], boletin);
            }
        }
	}
	
	public void begin() {
		Log.group(getClass()).info("Begin=" + open);
		// A session left open is cancelled first, so its codebars leave the shared duplicate map
		// before the counters reset.
		if (open) {
			cancel();
		}
		clear(); 
		open= true;
	}

	public void clear() {
		tenderSubType = 0;
		amountAccumulated = 0;
		codebarList.clear();
	}
	
	/**
	 * Shows a tender menu
	 * @param tenderType tender code
	 * @return Returns tender subtype selected
	 */
	public int showTenderMenu(int tenderType) {
		// Stays 0 when the menu is dismissed, and 0 later means "no subtype fixed" in
		// verifyAndAdd.
		tenderSubType = 0;
		DataEntryMenuInput demi = new DataEntryMenuInput("MENU", new Integer(0), 
				cbi.getGroupDescription(tenderType), configMenuTitle, configMenuPrompt, 2);
		CodeBarInterpreter.Tender[] tenders = cbi.getTenders(tenderType);
		for (int i = 0 ; i < tenders.length; i++) {
			demi.addMenuElement(i+1, tenders[i].getSubTenderDescription(), Integer.toString(tenders[i].getSubTenderCode()));
		}
		if (demi.execute()) {
			tenderSubType = Integer.parseInt(demi.getResult());
			return tenderSubType;
		}
		return tenderSubType;
	}


	public boolean assignTenderAmount(boolean noChange, Item item) {
		try {
			RunTime runtime = RunTime.get();
			item.setTenderAmount(amountAccumulated);
			if (noChange) {
				// Positive balance means the tender does not cover the total; a negative one is
				// the change that would be given.
				long balance = runtime.transaction.getBal() - item.getTenderAmount();
				if (runtime.transaction.isAnyVoidTransaction()) {
					// Void transactions carry the balance with the opposite sign, so it is flipped
					// to keep "negative means change".
					balance = -balance;
				}
				if (balance < 0) {
					// An answer of 1 aborts the tender; any other answer caps the tender at the
					// balance so no change is given.
					int rta = runtime.panel.clearLink(configVueltoExcedido + FmtIo.editDec(-balance, configDecimals) + configDeseaContinuar, 3);
					if (rta == 1) {
						return false;
					}
					item.setTenderAmount(runtime.transaction.getBal());
				}
			}
			item.subTenderCode = tenderSubType;
			return true;
		} catch (Exception e) {
			Log.group(getClass()).error(e);
			return false;
		}
	}
	
	
	public boolean verifyAndAddAmount(long amount, long totalLimit, int tenderSubType) {
		RunTime runtime = RunTime.get();
		// Added before the checks so the limit test includes this amount; each rejection below
		// subtracts it again to leave the total unchanged.
		amountAccumulated += amount;
		// A limit of zero or less disables the cap. Example: limit 1000, accumulated 800, amount
		// 300 gives 1100, rejected and back to 800.
		if (totalLimit > 0 && amountAccumulated > totalLimit) {
			String errorMessage = configLimiteExcedido;
			// A message configured for this subtype overrides the generic limit text.
			if (configErrorMessage.get(tenderSubType) != null) {
				errorMessage = configErrorMessage.get(tenderSubType);
			}
			runtime.panel.clearLink(errorMessage, 1);
			amountAccumulated-= amount;
			return false;
		}
		if (configVerifyChange && runtime.transaction.getBal() - amountAccumulated < 0) {
			int rta = runtime.panel.clearLink(configVueltoExcedido + FmtIo.editDec(-(runtime.transaction.getBal() - amountAccumulated), cbi.getDecimals()) + configDeseaContinuar, 3);
			if (rta == 1) {
				amountAccumulated-= amount;
				return false;
			}
			// Continuing past the change prompt caps the accumulated amount at the balance,
			// discarding the excess.
			amountAccumulated = runtime.transaction.getBal();
		}
		// The first accepted codebar fixes the subtype; later ones must match it in step 3 of
		// verifyAndAdd.
		this.tenderSubType = tenderSubType;
		return true;
	}
	
	/**
	 * Verifies codebar
	 * In order:
	 * <ul>
	 * <li>1.- Search local duplicates</li>
	 * <li>2.- Verifies against codebar verifier</li>
	 * <li>3.- Verifies different tender type selected vs ticket type</li>
	 * <li>4.- Verifies ticket located in boletin</li>
	 * <li>5.- Verifies across transaction</li>
	 * <li>6.- Verifies number of tenders and limit amount</li>
	 * <li>7.- Verifies change amount</li>
	 * </ul>
	 * @param codebar Codebar read
	 * @param tenderType Tender code
	 * @param totalLimit Limit amount hold by group
	 * @return if codebar passed and is in range then return true else false  
	 */
	public boolean verifyAndAdd(String codebar, int tenderType, long totalLimit) {
		try {
			RunTime runtime = RunTime.get();
			// Paso 1.- Verificamos duplicados locales.
			if (search(codebarList, codebar)) {
				runtime.panel.clearLink(configTicketDuplicado, 1);
				return false;
			}
			Log.group(getClass()).info("Codebar=" + codebar);
			cbiResponse = cbi.verify(tenderType, codebar);
			// Paso 2.- Verifica contra cbi
			if (cbiResponse == null || cbiResponse.isAmbigous()) {
				runtime.panel.clearLink(configTicketVencido, 1);
				return false;
			}
			// Paso 3.- Verifica subtiped distintos
			if (tenderSubType != 0 && cbiResponse.getSubType() != tenderSubType) {
				runtime.panel.clearLink(configTipoTicketNoConcide, 1);
				return false;
			}
			// Paso 4.- Verifica que el ticket no se encuentra en boletines
			if (cbiResponse.getKeyVerfier() != null) {
				IBoletin boletin = boletinMap.get(cbiResponse.getKeyVerfier());
				// Assumes every verifier key the interpreter returns was loaded in the
				// constructor; an unknown key gives null and is caught below as a failure.
				if (!boletin.valido(cbiResponse.getType(), cbiResponse.getSubType(), cbiResponse.getKey())) {
					runtime.panel.clearLink(configTicketEnBoletin, 1);
					return false;
				}
			}
			// Paso 5.- Duplicado cross transaction
			if (duplicadoMap.containsKey(codebar)) {
				runtime.panel.clearLink(configTicketDuplicado, 1);
				return false;
			}
			// Paso 6.- Verifica numero de tarjetas y limite del monto
			if (!verifyAndAddAmount(cbiResponse.getAmount(), totalLimit, cbiResponse.getSubType())) {
				return false;
			}
			// Sino se asiganron durante el proceso de pago se guarda
			codebarList.add(codebar);
			duplicadoMap.put(codebar, codebar);
			Log.group(getClass()).info("Adding codebar SubType = " + tenderSubType);
			return true;
		} catch (Exception e) {
			Log.stackTrace(Level.ERROR, getClass(), e);
			return false;
		}
	}
	
	/**
	 * Verifies codebar
	 * @param codebar Codebar read
	 * @param tenderType Tender code
	 * @return True passes all validations otherwise returns false
	 */
	public boolean verifyAndAdd(String codebar, int tenderType) {
		try {
			RunTime runtime = RunTime.get();
			// Paso 1.- Verificamos duplicados locales.
			if (search(codebarList, codebar)) {
				runtime.panel.clearLink(configTicketDuplicado, 1);
				return false;
			}
			Log.group(getClass()).info("Codebar=" + codebar);
			cbiResponse = cbi.verify(tenderType, codebar);
			// Paso 2.- Verifica contra cbi
			if (cbiResponse == null || cbiResponse.isAmbigous()) {
				runtime.panel.clearLink(configTicketVencido, 1);
				return false;
			}
			// Paso 3.- Verifica que el ticket no se encuentra en boletines
			if (cbiResponse.getKeyVerfier() != null) {
				IBoletin boletin = boletinMap.get(cbiResponse.getKeyVerfier());
				if (!boletin.valido(cbiResponse.getType(), cbiResponse.getSubType(), cbiResponse.getKey())) {
					runtime.panel.clearLink(configTicketEnBoletin, 1);
					return false;
				}
			}
			// Paso 4.- Duplicado cross transaction
			if (duplicadoMap.containsKey(codebar)) {
				runtime.panel.clearLink(configTicketDuplicado, 1);
				return false;
			}
			codebarList.add(codebar);
			duplicadoMap.put(codebar, codebar);
			return true;
		} catch (Exception e) {
			Log.stackTrace(Level.ERROR, getClass(), e);
			return false;
		}		
	}
	
	/**
	 * Linear scan; fine for the handful of codebars one tender holds.
	 */
	private boolean search(List codebarList, String codebar) {
		for (int i = 0; i < codebarList.size(); i++) {
			if (codebarList.get(i).equals(codebar)) {
				return true;
			}
		}
		return false;
	}
	
	// Lee la configuracion
	@Override
	public void configure(String name, Attributes attrs) {}
	
	@Override
	public void configure(String name, Attributes attrs, String elementValue) {
		if ( name.equals("Decimals")) {
			configDecimals = Integer.parseInt(elementValue.trim());
		} else if( name.equals("MenuTitle") ) {
			configMenuTitle = elementValue;
		} else if( name.equals("MenuPrompt") ) {
			configMenuPrompt = elementValue;
		} else if( name.equals("VueltoExcedido") ) {
			configVueltoExcedido = elementValue;
		} else if( name.equals("DeseaContinuar") ) {
			configDeseaContinuar = elementValue;
		} else if( name.equals("LimiteExcedido") ) {
			configLimiteExcedido = elementValue;
		} else if( name.equals("TicketDuplicado") ) {
			configTicketDuplicado = elementValue;
		} else if( name.equals("TipoTicketNoConcide") ) {
			configTipoTicketNoConcide = elementValue;
		} else if( name.equals("TicketEnBoletin") ) {
			configTicketEnBoletin = elementValue;
		} else if( name.equals("TicketVencido") ) {
			configTicketVencido = elementValue;
		} else if( name.equals("AmountTitle") ) {
			configAmountTitle = elementValue;
		} else if( name.equals("VerifyChange") ) {
			configVerifyChange = (elementValue.trim().equalsIgnoreCase("true"));
		} else if( name.startsWith("ErrorMessageTenderCode")) {
			// The key must end in an integer after the prefix and one separator character, e.g.
			// ErrorMessageTenderCode.5 maps subtype 5; anything else throws NumberFormatException.
			String aux = name.replaceAll("ErrorMessageTenderCode.", "");
			configErrorMessage.put(Integer.valueOf(aux), elementValue);
		}
	}
	
	/**
	 * Intercepts the actions during transaction
	 */
	@Override
	public EventResponse onEvent(RunTime runtime, Object source, ActionEvent name, Object value) {

		// The shared duplicate map lives only for one totalling step; these events start it again
		// empty.
		if (name.equals(ActionEvent.BEGIN_TOTAL)) {
			duplicadoMap.clear();
		}
		if (name.equals(ActionEvent.END_TRANSACTION)) {
			duplicadoMap.clear();
		}
		if (name.equals(ActionEvent.CANCEL_TRANSACTION)) {
			duplicadoMap.clear();
		}
		if (name.equals(ActionEvent.RESUME_AFTER_TOTAL)) {
			duplicadoMap.clear();
		}
		// The first tender added after begin() closes the session, so the next begin() does not
		// cancel its codebars.
		if (open && name.equals(ActionEvent.TENDER_ADDED) ) {
			open = false;
			Log.group(getClass()).info("Close");
		}
		return null;
	}

	public long getAmount() {
		return amountAccumulated;
	}
	
	/**
	 * Display format in method argument using FS. 
	 * Eg. singleProductEvent=$ = 10    (Amount need to have FS, even if is 0 or empty)
	 * @param amount Text with the amount after the FS
	 */
	public void displayAmount(String amount) {
		// Si la fila viene con FS en la columna 2 muestra amountAccumulated
		String[] aux = amount.split("=");
		// Input without "=" shows the accumulated amount; an unparsable value after "=" counts as
		// 0.
		if (aux.length >= 2) {
			long amt = 0;
			try {
				amt = Long.parseLong(aux[1]);
			} catch (Exception e) {
				amt = 0;
			}
			// Si el monto es mayor a cero se muestra el acumulado
			if (getAmount() > 0) {
				Action.gui.dspDisplay(IGdPos.DSP_DISPLAY_1, configAmountTitle + FmtIo.editDec(getAmount(), configDecimals));	
			} else {
				Action.gui.dspDisplay(IGdPos.DSP_DISPLAY_1, configAmountTitle + FmtIo.editDec(amt, configDecimals));
			}
		} else {
			Action.gui.dspDisplay(IGdPos.DSP_DISPLAY_1, configAmountTitle + FmtIo.editDec(getAmount(), configDecimals));
		}
	}
	
	/** 
	 * Display amount accumulated
	 */
	public void displayAmount() {
		Action.gui.dspDisplay(IGdPos.DSP_DISPLAY_1, configAmountTitle + FmtIo.editDec(getAmount(), configDecimals));
	}

	public void cancel() {
		// Removes only this instance's codebars from the shared map, leaving those accepted by
		// other verifiers.
		for (String cb: codebarList) {
			if (duplicadoMap.containsKey(cb)) {
				duplicadoMap.remove(cb);
			}
		}
		clear();
	}

	public int getSubType() {
		// Subtype of the last interpreter response, even one that was later rejected; 0 before any
		// verify.
		if (cbiResponse != null) {
			return cbiResponse.getSubType();
		}
		return 0;
	}
	

}
