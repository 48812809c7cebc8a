/*
 * Loads a customer's extra data from a hashed file into CustomerCla and decides whether that
 * customer may be used. parse reads record '5' (tax data), '6' (center-cost codes) and '7' (mail),
 * each keyed by record id and customer number, and falls back to defaults when a record is missing
 * or unreadable. It switches the transaction to item-order mode when required. If S_HSHCC.DAT
 * existed at construction, center costs come from that file instead of record '6'. A cancelled
 * center-cost prompt sets costCenterCanceled, which makes isAvailable refuse the customer, so
 * parse must run first.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Util;

import java.io.File;
import java.util.Collections;

import org.xml.sax.Attributes;

/**
 * @category Customer (cliente) <p>
 * CustomerParserCla contains the definitions and constants which are established <br>
 * to the <b>class</b> country.<br>
 *
 */
public class CustomerParserCla implements ICustomerParser {
	private boolean costCenterCanceled;
	/**
	 * Opened once per parser and only if the file exists; null means center costs come from record
	 * '6'.
	 */
	private HshIo lCC = (new File("inq/S_HSHCC.DAT").exists()) ? new HshIo("CC", 16, 41) : null;
	public CustomerParserCla() {
	}

	@Override
	public void configure(String name, Attributes attributes) {
	}

	@Override
	public void configure(String name, Attributes attributes, String value) {
	}

	@Override
	public boolean isAvailable(Customer customer) {
		CustomerCla cus = (CustomerCla) customer;
		if (costCenterCanceled) {
			return false;
		}
		if (cus.expirationFiscalDate != null && cus.expirationFiscalDate.length() == 8)
			if (Integer.parseInt(cus.expirationFiscalDate.substring(2, 4)) * 10000 + Integer.parseInt(cus.expirationFiscalDate.substring(4, 6)) * 100 + Integer.parseInt(cus.expirationFiscalDate.substring(6, 8)) < Action.ctl.date) {
				Action.gui.showMessage("CLIENTE BLOQUEADO", 1, true);
				return false;
			}
		return true;
	}

	/**
	 * Returns 0 on success, 7 or 16 when the key is not found, and 8 when a numeric field fails to
	 * parse; parse treats any non-zero result as missing data.
	 */
	private int parseRecord(HshIo lCLU, char id, String nbr, Customer customer) {
		String key = "C" + id + FmtIo.editTxt(nbr, 14);
		CustomerCla cus = (CustomerCla) customer;
		int sts = lCLU.find(key, Table.rMNT.recno > 0);
		if (sts < 1) {
			return (sts == 0 || Table.ctl.lan > 2) ? 7 : 16;
		}
		try {
			lCLU.skip(lCLU.fixSize);
			if (id == '5') {
				// The widths 1, 2, 8, 8, 4, 8, 8, 4, 8, 2 and 2 read 55 characters in this order,
				// which must match the record layout.
				cus.DGIPerception = lCLU.scanNum(1);
				cus.DGRRetention = lCLU.scanNum(2);
				cus.beginDateDGRExclusion = lCLU.scan(8);
				cus.endDateDGRExclusion = lCLU.scan(8);
				cus.percentDGRExclusion = lCLU.scanNum(4);
				cus.beginDateDGIExclusion = lCLU.scan(8);
				cus.endDateDGIExclusion = lCLU.scan(8);
				cus.percentDGIExclusion = lCLU.scanNum(4);
				cus.expirationFiscalDate = lCLU.scan(8);
				cus.taxPayerType = lCLU.scanNum(2);
				cus.code1 = lCLU.scanNum(2);
				// Clearing bit 0 keeps isItemOrderMode false for this customer.
				if (RunTime.get().transaction.invoiceItemOrder)
					cus.code1 &= 0xfe;
			}
			if (id == '6') {
				cus.centerCostList.clear();
				// Ten three-digit codes, 30 characters in all; codes of zero are dropped.
				for (int i = 0; i< 10; i++){
					CustomerCla.CenterCost costCenter = new CustomerCla.CenterCost(lCLU.scanNum(3));
					if (costCenter.centerCost>0) {
						cus.centerCostList.add(costCenter);
					}
				}
			}
			if (id == '7') {
				cus.mail = lCLU.scan(50);
			}
		} catch (NumberFormatException e) {
			lCLU.error(e, false);
			return 8;
		}
		return 0;
	}

	@Override
	public void parse(HshIo lCLU, String number, Customer customer) {
		CustomerCla cus = (CustomerCla) customer;
		if (parseRecord(lCLU, '5', number, cus) > 0) {
			cus.taxPayerType = CustomerCla.TAXPAYER_REGULAR;
			cus.code1 = 0;
		}
		if (!useExtendedCenterCost() && parseRecord(lCLU, '6', number, cus) > 0) {
			cus.centerCostList.clear();
		}
		if (parseRecord(lCLU, '7', number, cus) > 0) {
			cus.mail = "";
		}

		if (cus.isItemOrderMode()) {
			RunTime.get().transaction.setItemOrderMode(true);
			RunTime.get().transaction.setSubCode(2);
		}
		if (useExtendedCenterCost()){
			loadExtendedCenterCost(cus.number);
		}
		costCenterCanceled = false;
		if (cus.askCenterCost()) {
			if(!cus.doAskCenterCost()){
				costCenterCanceled = true;
			}
		}
	}

	private void loadExtendedCenterCost(String number){
		if (lCC != null){
			int index=0;
			int rta;
			// Keys run from sequence 1 upward, and loading stops at the first missing key. Entries
			// go into the list of RunTime.get().customer and are then sorted by code.
			while ((rta = lCC.find(Util.padLeft(number, 12, ' ') + Util.padLeft(Integer.toString(index+1), 4, '0'))) > 0 ) {
				lCC.scan(12);
				lCC.scan(4);
				int cc=lCC.scanNum(3);
				String desc=lCC.scan(20);
				((CustomerCla)RunTime.get().customer).centerCostList.add(new CustomerCla.CenterCost(cc,desc));
				index++;
			}
			Collections.sort(((CustomerCla)RunTime.get().customer).centerCostList);
		}
	}

	private boolean useExtendedCenterCost(){
		return (lCC != null);
	}
}
