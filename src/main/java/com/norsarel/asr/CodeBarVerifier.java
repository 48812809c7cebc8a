package com.norsarel.asr;

import com.norsarel.cbi.CodeBarInterpreter;
import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;

public class CodeBarVerifier extends InputDataEntry implements IOptions,
		IEventListener {

	private final CodeBarInterpreter cbi;
	private final Map<String, IBoletin> boletinMap;

	// control de tipo de operacion //
	private boolean hasCode = true;
	private boolean clear = false;
	private boolean menu = false;
	// parametros de entrada //
	private String codeId;
	private String tenderTypeId;
	private String tenderSubTypeId;
	private String amountId;
	private String amountDiscaredId;
	private int menuTendersubType;

	// Datos a devolver para el total en comprobantes //
	private long amount;
	private long amountDiscared;

	/**
	 * Static, so scanned codes and the locked sub-type are shared across instances until a
	 * clear-mode entry resets them.
	 */
	private static List<String> codebarList = new ArrayList<String>();
	private static int currentTenderSubType = 0;

	private CodeBarInterpreter.Response cbiResponse;

	public CodeBarVerifier(String ID, Integer inputOrder) {
		super(ID, inputOrder);

		// se instancia el inteprete de códigos de barra
		cbi = new CodeBarInterpreter(
				CodeBarInterpreter.getDefaultFileName(), true);

		// se alojan los datos de los distintos boletines
		boletinMap = new HashMap<String, IBoletin>();
		Action.addEventListener(this);
	}

	/**
	 * Option count picks the mode: 1 means clear, 3 means menu, 4 or more means code entry, and 2
	 * means amount only.
	 */
	public void create(Map options) {
		
		
		if (options.keySet().size() == 1){
			clear = true;			
		} else if (options.keySet().size() == 3){
			menu = true;
			tenderTypeId = (String) options.get("2");
			tenderSubTypeId = (String) options.get("3");
		} else {
			hasCode = options.keySet().size() >= 4;
			if (hasCode) {
				// las opciones son:
				// 1:El id del input
				// 2:El Id del monto ingresado por el operador.
				// 3:El Id del tipo de medio de pago (ITM.TTYP).
				// 4:El Id del subtipo de medio de pago (ITM.TND).
				// 5:El Id del monto descartado (opcional).
				codeId = (String) options.get("1");
				amountId = (String) options.get("2");
				tenderTypeId = (String) options.get("3");
				tenderSubTypeId = (String) options.get("4");
				if (options.get("5") != null) {
					amountDiscaredId = (String) options.get("5");
				}
			} else {
				amountId = (String) options.get("1");
				tenderTypeId = (String) options.get("2");
				tenderSubTypeId = (String) options.get("3");
			}
		}
	}

	public EventResponse onEvent(RunTime rt, Object source, ActionEvent name,
			Object value) {
		// Builds each verifier named in the interpreter config once, keyed by its option string.
		if (name.equals(ActionEvent.INIT_POS)) {
				String[] classOptions = cbi.getVerifiers();
				for (int i = 0; i < classOptions.length; i++) {
					Map options = Util.createOptions(classOptions[i]);
					if (!boletinMap.containsKey(classOptions[i])) {
						IBoletin boletin = (IBoletin) Util
								.createInstance((String) options.get("0"));
						boletin.create(options);
						boletinMap.put(classOptions[i], boletin);
					}
				}
		}
		return null;
	}

	public boolean executeInput(List<InputResult> actionResultList, Item item) {
		try {
			RunTime rt = RunTime.get();
			amount = 0;
			amountDiscared = 0;
			if (clear) {
				currentTenderSubType = 0;
				codebarList.clear();
				return true;
			} 
			if (menu){
				menuTendersubType=0;
				int tenderType = item.tnd;
				DataEntryMenuInput demi = 
						new DataEntryMenuInput(tenderSubTypeId, new Integer(0), cbi.getGroupDescription(tenderType), 
								"TICKET VARIEDAD", "VARIEDAD", 2);
				
				CodeBarInterpreter.Tender tenders[] = cbi.getTenders(tenderType);
				for (int i = 0; i < tenders.length; i++){
					demi.addMenuElement(i + 1, tenders[i].getSubTenderDescription(), 
							Integer.toString(tenders[i].getSubTenderCode()));
				}
				if (demi.execute()){
					menuTendersubType = Integer.parseInt(demi.getResult());
				} else {
					return false;
				}
				return true;
			}

			String codebar = DataEntry.search(codeId, actionResultList)
					.getResult(); // Cod de Barra - Boletin
			// Rejects a code already used since the last clear.
			if (search(codebarList, codebar)) {
				rt.panel.clearLink("TICKET DUPLICADO", 1);
				return false;
			}
			Log.group(this.getClass()).info("Codebar: " + codebar);

			// obtenemos los datos del cod de barra:
			cbiResponse = cbi.verify(item.tnd, codebar);
			if (cbiResponse == null || cbiResponse.isAmbigous()) {
				rt.panel.clearLink("TICKET NO RECONOCIDO O VENCIDO", 1);
				return false;
			}
			Log.group(this.getClass()).info("Current Tender SubType = " + currentTenderSubType);
			// After the first accepted code, later codes must have the same sub-type until clear.
			if (currentTenderSubType != 0 && cbiResponse.getSubType() != currentTenderSubType){
				rt.panel.clearLink("TIPO DE TICKET NO COINCIDE", 1);
				return false;
			}
			
			if (cbiResponse.getKeyVerfier() != null) {
				// Assumes a verifier was built at INIT_POS for every key the interpreter returns;
				// a missing one would throw and be caught as failure.
				IBoletin boletin = boletinMap.get(cbiResponse
						.getKeyVerfier());
				//Si existe, entonces exitste un método de verificacion global para ese medio de pago
				if (!boletin.valido(cbiResponse.getType(), cbiResponse
						.getSubType(), cbiResponse.getKey())) {
					rt.panel.clearLink("TICKET EN BOLETIN", 1);
					return false;
				}
			}
						
			// El monto del cupón es mayor al vuelto de la venta?
			amount = cbiResponse.getAmount();
			// When the coupon exceeds the balance, answer 1 rejects it; otherwise only the balance
			// is taken and the excess is recorded as discarded.
			if (rt.transaction.getBal() - cbiResponse.getAmount() < 0){
				// Example: balance 500, coupon 800, so the excess shown is 300.
				int rta = rt.panel.clearLink("VUELTO EXCEDIDO $ " + 
						FmtIo.editDec(-(rt.transaction.getBal()-cbiResponse.getAmount()), cbi.getDecimals())
						+ " DESEA CONT?", 3);
				
				if (rta == 1){
					return false;
				} else {
					amount = rt.transaction.getBal();
					amountDiscared = cbiResponse.getAmount() - amount; 
				} 
			}

			// The code is recorded only after every check passes.
			codebarList.add(codebar);
			currentTenderSubType = cbiResponse.getSubType();

		} catch (Exception e) {
			Log.stackTrace(Level.ERROR, this.getClass(), e);
			return false;
		}

		return true;
	}

	private boolean search(List codebarList, String codebar) {
		for (int i = 0; i < codebarList.size(); i++) {
			if (codebarList.get(i).equals(codebar)) {
				return true;
			}
		}
		return false;
	}

	/* Solo en caso de Ok */
	public void addResults(List<InputResult> actionResultList) {
		// Writes tender type, sub-type and amounts from the last verify; this relies on
		// executeInput having succeeded in code mode.
		if (!clear && !menu){
			super.addResults(actionResultList);

			// Guardamos el tipo de mediopago obtenido
			DataEntry.replace(tenderTypeId, new InputResult(tenderTypeId,
					Integer.toString(cbiResponse.getType()), false),
					actionResultList);

			// Guardamos el subtipo de mediopago obtenido
			DataEntry.replace(tenderSubTypeId, new InputResult(tenderSubTypeId,
					Integer.toString(cbiResponse.getSubType()), false),
					actionResultList);

			// Guardamos el monto obtenido
			DataEntry.replace(amountId, new InputResult(amountId, Long
					.toString(amount), false), actionResultList);

			// Guardamos el monto descartado
			if (amountDiscaredId != null) {
				DataEntry.replace(amountDiscaredId, new InputResult(
						amountDiscaredId, Long.toString(amountDiscared), false),
						actionResultList);
			}
		} if (menu) {
			super.addResults(actionResultList);
			// Guardamos el subtipo de mediopago elegido
			DataEntry.replace(tenderSubTypeId, new InputResult(tenderSubTypeId,
					Integer.toString(menuTendersubType), false),
					actionResultList);

		}
	}
	
}
