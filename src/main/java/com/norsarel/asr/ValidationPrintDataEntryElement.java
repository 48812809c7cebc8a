package com.norsarel.asr;

import com.norsarel.jutils.Log;
import com.norsarel.jutils.Mask;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * the actual <DATAENTRY> element. This is contained in the Validation
 * container
 */

class ValidationPrintDataEntryElement implements IValidationPrintElement, Serializable {
	private final String IDDataEntry;
	
	private final String mask;
	
	private final boolean isDate;

	public ValidationPrintDataEntryElement(String IDDataEntry, String mask, boolean isDate) {
		this.IDDataEntry = IDDataEntry;
		this.mask = mask;
		this.isDate = isDate;
	}

	/**
	 * Writes the text the data entry just like C does 
	 */
	@Override
	public String getText(Itemdata item) {
		// Returns the raw value, possibly null, when no mask is set.
		String result = item.getDataEntry(IDDataEntry);
		if (result == null || mask == null) {
			return result;
		}
	
		if (result.length() > 0) {
			if (isDate) {
				// A date mask has the form "inputPattern;outputPattern". On a parse error the
				// original text is kept.
				String[] tmp = mask.split(";");
				if (tmp.length > 1) {
					try {
						Date date = new SimpleDateFormat(tmp[0]).parse(result);
						if (date != null) {
							result = new SimpleDateFormat(tmp[1]).format(date);
						} else {
							Log.group(getClass()).error("Date is null: " + result);
						}
					} catch(Exception e) {
						Log.group(getClass()).error("Error parsing date: " + result + " " + tmp[0]);
					}
				} else {
					Log.group(getClass()).error("Date mask is empty");
				}
			} else {
				try {
					// Numeric values are masked. Non-numeric values are returned unchanged.
					long rta = Long.parseLong(result);
					result = Mask.applyNumericMask(rta, mask);
				} catch(Exception e) {
					// probablemente esto sea un string, ya no podemos hacer
					// mucho para marcarle con el stringmask dado que la clase
					// esta siendo utilizada por el customer comment y el
					// customer comment de trx no tiene ni itemdata ni dataentry
				}
			}
		} else {
			// pese a que estamos usando un formato string, se usa applyString
			// porque los formatos de C no son los mismo de Java
			result = Mask.applyStringMask(result, mask);
		}
		return result;
	}
}
