/*
 * Enforces cash-withdrawal limits on the cash held at the terminal. Above limite2, onEvent refuses
 * sale items and cash counts whose action code is listed. After a committed transaction that began
 * with a sale item, it only warns when cash exceeds limite1. getMoney chooses the cash source by
 * the engine's compatibility mode.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Util;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Action Controlador de Retiro
 *
 */
public class ActionControlRetiro extends ActionStub
		implements IEventAction, IEventListener {

	private long limite1;
	private long limite2;
	private boolean beginTrx;
	private String messageDebeRealizarRetiro1 = "DEBE REALIZAR UN RETIRO";
	private String messageDebeRealizarRetiro2 = "DEBE REALIZAR UN RETIRO";
	private final List<Integer> cashCountRejectActionCode = new ArrayList<Integer>();
	
	
	public ActionControlRetiro() {
		super();
		// Por defecto se agrega el ActionCode 10 para COMMIT CASH_COUNT
		// Con este action code se decide si rechazar el ARQ si el monto en caja es mayor al limite2 
		cashCountRejectActionCode.add( Integer.valueOf(10) );
	}



	@Override
	public EventResponse onEvent(RunTime runtime, Object source, ActionEvent event, Object value) {

		// value is cast to an Integer action code; the list defaults to 10 unless
		// CashCountRejectActionCode replaces it.
		if (event == ActionEvent.VALIDATE_CASH_COUNT){						
			Integer ac = (Integer) value;
			if (cashCountRejectActionCode.contains(ac)){
				if (this.limite2 > 0){
					// The comparison is strict: with limite2 at 5000, cash of 5000 passes and 5001
					// fails. A limit of 0 turns the check off.
					if (getMoney() > this.limite2) {
						runtime.panel.clearLink(this.messageDebeRealizarRetiro2, 1);
						return EventResponse.failed(ErrorCode.unavailable());
					}
				}
			}
		}

		if (event == ActionEvent.VALIDATE_SALE_ITEM) {
			if (this.limite2 > 0){
				if (getMoney() > this.limite2) {
					runtime.panel.clearLink(this.messageDebeRealizarRetiro2, 1);
					return EventResponse.failed(ErrorCode.unavailable());
				}
			}
			// Marks that a sale started, so the commit check below runs only for transactions that
			// had an item.
			this.beginTrx = true;
		}
	
		if (this.beginTrx && event==ActionEvent.COMMITED_TRANSACTION) {
			this.beginTrx=false;
			if (this.limite1 > 0) { 
				if (getMoney() > this.limite1) {
					// This only shows a message; the commit is not refused.
					runtime.panel.clearLink(this.messageDebeRealizarRetiro1, 1);
				}
			}
		}
		
		return null;		
	}

	private long getMoney() {
		if (Engine.getInstance().isVersionCompatibility2()) {
			return RunTime.get().terminal.getMoney();
		}
		return ClaConfiguration.getMoneyByChecker(Tender.CASH);
	}


	public void configure(String name, Attributes attrs) {
	}


	public void configure(String name, Attributes attrs, String elementValue) {
		if ( name.equals("RetiroLimite1") ) {
			int m = Integer.parseInt(elementValue);
			this.limite1 = m;
		} else if ( name.equals("RetiroLimite2") ) {
			int m = Integer.parseInt(elementValue);
			this.limite2 = m;
		} else if (name.equals("MessageDebeRealizarRetiro1")) {
			this.messageDebeRealizarRetiro1 = elementValue;
		} else if (name.equals("MessageDebeRealizarRetiro2")) {
			this.messageDebeRealizarRetiro2 = elementValue;
		} else if (name.equals("CashCountRejectActionCode")) {
			// Clears the list first, so the default 10 is kept only if it is listed again.
			String[] tmp = elementValue.split("\\,");
			this.cashCountRejectActionCode.clear();
			for (String string : tmp) {
				this.cashCountRejectActionCode.add( Integer.valueOf(Util.parseInt(string)) );
			}
		}
		
	}

}
