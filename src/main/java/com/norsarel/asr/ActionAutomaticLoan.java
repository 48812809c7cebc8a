/*
 * Provides a cashier loan amount automatically when the gateway reports none yet today for the
 * cashier. action0 queries the gateway through authoService. If no loan is found, it opens a loan
 * transaction for cashierLoanAmount, tenders it and sends an insert record. createQuery and
 * createInsert build Transaction messages with the shared ObjectFactory and serialize them with
 * XmlParser. onEvent posts the configured keys when a transaction with action code 1 is finalized.
 */
package com.norsarel.asr;

import com.norsarel.asr.xml.XmlParser;
import com.norsarel.asr.xml.gateway.ObjectFactory;
import com.norsarel.asr.xml.gateway.Transaction;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.xml.bind.JAXBException;

import org.xml.sax.Attributes;

/**
 * Accion usada para dotar de monto de Cambio en forma automatica
 *
 */
public class ActionAutomaticLoan extends ActionStub
		implements IEventAction, IPOSConfigure, IEventListener {
	
	private static final String C_NAME_QUERY = "Gateway-CashierLoanQuery";
	private static final String C_NAME_INSERT = "Gateway-CashierLoanInsert";
	
	/**
	 * The default 0 disables both the loan and the follow-up keys.
	 */
	private long cashierLoanAmount;
	/**
	 * Stays null until keysAutomaticLoan is configured.
	 */
	private List<Integer> keysAutomaticLoan;
	
	private boolean configUseAutomaticLoan = false;
	private String configOfflineMessage = "AUTOMATIC LOAN OFFLINE";
	private String dotacionAutomaticaOkMessage = "DOTACION AUTOMATICA EFECTUADA";
	
	private final ObjectFactory factory;
	
	public ActionAutomaticLoan() throws JAXBException
	{
		super();
		this.cashierLoanAmount = 0;
		this.factory = new ObjectFactory();
	}

	public ErrorCode action0(Event event, RunTime runtime, int spec) {
		int idCashier = runtime.terminal.getCheckerNumber();
		int posNumber = runtime.terminal.getTerminalNumber();
		
		if (this.configUseAutomaticLoan) {
			// Pregunto si ya se hizo una dotacion automatica hoy
			if (this.queryExistLoanToday(runtime, idCashier)) {
	    		return ErrorCode.ok();
			} else {
				// This long is compared with 0.01, so any amount of 1 or more passes and 0 skips
				// the loan.
				if (this.cashierLoanAmount > 0.01) {
					// The loan is started, totalled and tendered before the gateway insert; none
					// of these results is checked.
					runtime.transaction.startLoanTransaction(4,"0");
					runtime.transaction.total(this.cashierLoanAmount,false);
					runtime.transaction.addTender(1,this.cashierLoanAmount,false,true);
					this.insertCashierLoan(runtime,idCashier,posNumber);
					runtime.panel.clearLink(this.dotacionAutomaticaOkMessage,1);
				}
			}
		}
		return ErrorCode.ok();
	}
	
	
	/**
	 * Returns true when the gateway answers with response code 0 and an amount above 0.01, and
	 * false for any other parsed answer. A null answer or a JAXBException shows the offline
	 * message and also returns true, so action0 skips the loan whenever the check cannot be made.
	 */
	private boolean queryExistLoanToday(RunTime runtime, int idCashier) {
		
		try {
			String rta = runtime.authoService.query(runtime, ActionAutomaticLoan.C_NAME_QUERY, this.createQuery(runtime, idCashier), true);
			
			if (rta != null) {
		        GwMessages gw = new GwMessages();
		        Transaction trx = (Transaction) gw.create(rta);
		        if (trx.getCashierLoan().getCashierloanQueryResponse().getResponseCode()==0) {
		        	if (trx.getCashierLoan().getCashierloanQueryResponse().getAmount() > 0.01) {
                        return true;
		        	}
		        }
		        return false;
			} 
		} catch (JAXBException e) {
			e.printStackTrace();
		}
		
		runtime.panel.clearLink(configOfflineMessage, 1);
		return true;
	}
	
	public String createQuery(RunTime runtime, int codCashier) throws JAXBException {
        // The message carries only the cashier id; its XML is what queryExistLoanToday sends.
        Transaction tran = GwMessages.createTransaction(factory, runtime, "cashierloan-query", "cashierLoan");
        tran.setCashierLoan(factory.createTransactionTypeCashierLoanType());
        tran.getCashierLoan().setCashierloanQuery(factory.createTransactionTypeCashierLoanTypeCashierloanQueryType());
        tran.getCashierLoan().getCashierloanQuery().setIdCashier(codCashier);
        return XmlParser.toString(Transaction.class, tran);
	}
	
	
	/**
	 * The gateway answer is discarded, and a serialization failure is only printed; the tender
	 * already added stays in place.
	 */
	private void insertCashierLoan(RunTime runtime, int idCashier, int posNumber) {
		
		try {
			runtime.authoService.query(runtime, ActionAutomaticLoan.C_NAME_INSERT, this.createInsert(runtime,idCashier,posNumber), true);
		} catch (JAXBException e) {
			e.printStackTrace();
		}
        
	}
	
	private String createInsert(RunTime runtime, int idCashier, int posNumber) throws JAXBException {
		// Eight digits, year then month then day, from the JVM clock and default time zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		String pDate = dateFormat.format(new Date());

        Transaction tran = GwMessages.createTransaction(factory, runtime, "cashierloan-insert", "cashierLoan");
        tran.setCashierLoan(factory.createTransactionTypeCashierLoanType());
        tran.getCashierLoan().setCashierloanInsert(factory.createTransactionTypeCashierLoanTypeCashierloanInsertType());
        tran.getCashierLoan().getCashierloanInsert().setIdCashier(idCashier);
        tran.getCashierLoan().getCashierloanInsert().setAmount(this.cashierLoanAmount);
        tran.getCashierLoan().getCashierloanInsert().setDate(pDate);
        tran.getCashierLoan().getCashierloanInsert().setPos(posNumber);        
        return XmlParser.toString(Transaction.class, tran);
	}
	
	
	@Override
	public EventResponse onEvent(RunTime runtime, Object source, ActionEvent event, Object value) {
		// Keys go out only for a finalized transaction with action code 1, the feature on and a
		// positive amount; every event returns ok.
		if(event.equals(ActionEvent.FINALIZED_TRANSACTION)) {
			// Envio los keys al cerrar la transaccion y si el parametro "configUseAutomaticLoan" es true
			if (this.configUseAutomaticLoan) {
				if (this.cashierLoanAmount > 0.01) {
					if (RunTime.get().transaction.getActionCode()==1) {
						sendKeysModal(this.keysAutomaticLoan);
					}
				}
			}
	    }
		return EventResponse.ok();	
	}

	
	private void sendKeysModal(List<Integer> keys) {
		for (Integer key : keys) {
			Engine.getInstance().postKeyModal(key);
		}
	}

	@Override
	public void configure(String name, Attributes attrs, String elementValue) {
		// Names match case-sensitively; Boolean.valueOf makes anything but "true" (ignoring case)
		// false.
		if ( name.equals("keysAutomaticLoan") ) {
			this.keysAutomaticLoan = FastLaneConfig.parseKeys(elementValue);
		} else if (name.equals("CashierLoanAmount")) {
			this.cashierLoanAmount = Long.parseLong(elementValue);
		} else if (name.equals("UseAutomaticLoan")) {
			this.configUseAutomaticLoan = Boolean.valueOf(elementValue);
		} else if (name.equals("configOfflineMessage")) {
			this.configOfflineMessage = elementValue;
		} else if (name.equals("dotacionAutomaticaOkMessage")) {
			this.dotacionAutomaticaOkMessage = elementValue;
		}
	}

}
