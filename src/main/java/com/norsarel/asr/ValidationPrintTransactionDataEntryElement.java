package com.norsarel.asr;

import java.io.Serializable;

/**
 * the actual <TRXDATAENTRY> element. This is contained in the Validation
 * container
 */

class ValidationPrintTransactionDataEntryElement implements IValidationPrintElement, Serializable {
	private String IDDataEntry;
	
	public ValidationPrintTransactionDataEntryElement(String IDDataEntry) {
		this.IDDataEntry = IDDataEntry;
	}

	/**
	 * Returns the data entry of the current transaction
	 */
	@Override
	public String getText(Itemdata item) {
		// Reads from the current transaction rather than from the item passed in, so item may be
		// null.
		return Struc.tra.getDataEntry(IDDataEntry);
	}
}
