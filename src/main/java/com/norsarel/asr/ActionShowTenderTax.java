/*
 * When a configured tender is validated, shows in one panel message how much of its amount is
 * tax-free, how much is VAT and the total.
 */
package com.norsarel.asr;

import java.util.Collections;
import java.util.Set;

import org.xml.sax.Attributes;

public class ActionShowTenderTax extends ActionStub implements IEventListener {
	/**
	 * Empty until TenderList is configured, so by default no tender shows a message.
	 */
	private Set<Integer> configTenderList = Collections.emptySet();
	private String configNoVatTenderMessage = "SIN IMPUESTO ";
	private String configVatTenderMessage = "IVA ";
	private String configTotalTenderMessage = "TOTAL ";
	
	@Override
	public EventResponse onEvent(RunTime runtime, Object source, ActionEvent event, Object value) {
		if (event == ActionEvent.TENDER_VALIDATED) {
			Item tender = (Item) value;
			if (configTenderList.contains(tender.getTnd())) {
				long tenderVat = prorrateVatTotal(runtime, tender);
				showMessage(runtime, tender, tenderVat);
			}
		}
		return EventResponse.ok();
	}

	/**
	 * Applies the tender's share of the transaction total plus all VAT slots to the VAT sum,
	 * rounded. With a total of 1000, VAT of 210 and a tender of 605, the ratio is 0.5, giving VAT
	 * 105 and 500 tax-free.
	 */
	private long prorrateVatTotal(RunTime runtime, Item tender) { 
		long vatTotal = calculateVatTotal(runtime);
		double ratio = tender.getAmt() / (double)(runtime.transaction.getTotal() + vatTotal);
		return Math.round(vatTotal * ratio);
	}

	private long calculateVatTotal(RunTime runtime) {
		long vatTotal = 0;
		for (int i = 0; i < runtime.getVatSize(); i++) {
			vatTotal += runtime.transaction.getVatAmount(i);
		}
		return vatTotal;
	}

	private void showMessage(RunTime runtime, Item tender, long tenderVat) {
		// Three label=amount parts are joined by "#" and shown centered with type 2.
		String msg = configNoVatTenderMessage + "=" + formatAmount(tender.getAmt() - tenderVat) + "#"; 
		msg += configVatTenderMessage + "=" + formatAmount(tenderVat) + "#";
		msg += configTotalTenderMessage + "=" + formatAmount(tender.getAmt());
		int type = 2;
		boolean centerText = true;
		runtime.panel.showMessage(msg, type, centerText);
	}

	private String formatAmount(long amt) {
		return Action.editMoney(0, amt);
	}

	public void configure(String name, Attributes attrs, String elementValue) {
		if (name.equals("TenderList")) {
			configTenderList = POSConfigurations.toIntSet(elementValue);
		}else if (name.equals("NoVatTotalMessage")) {
			configNoVatTenderMessage = elementValue;
		}else if (name.equals("VatTotalMessage")) {
			configVatTenderMessage = elementValue;
		}else if (name.equals("TotalTenderMessage")) {
			configTotalTenderMessage = elementValue;
		}
	}	
}
