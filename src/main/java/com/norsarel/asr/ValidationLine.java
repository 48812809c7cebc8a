package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;

/**
 * This class is the specification of the ValidationElement.
 * It is used to represent the actual 'text' that has to be 
 * printed as a single line.
 */

class ValidationLine implements ValidationElement, Serializable {

	String line;
	List<IValidationPrintElement> validationPrintElementsList;
    Validation validation;

	// --------------------------------------------
	// Constructor
	// --------------------------------------------

	public ValidationLine(Validation validation) {
        this.validation = validation;
        validationPrintElementsList = new ArrayList<IValidationPrintElement>();
	}

	public void addValidationPrintElement(IValidationPrintElement element) {
        validationPrintElementsList.add(element);
    }
	
	/**
	 * Concatenates the parts in insertion order. A part that returns null adds "null" to the line.
	 */
	@Override
	public String getText(Itemdata item) {
		String text = "";
		for (int i = 0; i < validationPrintElementsList.size(); i++) {
			text = text + validationPrintElementsList.get(i).getText(item);
		}
		return text;
	}
	
	@Override
	public void printText (Itemdata item, int station, boolean throwException) throws ValidationRePrintException {
		// If empty-line printing is on, an empty line becomes a single blank. If it is off, an
		// empty line prints nothing on any station.
		String line = getText (item);
		if (validation.isPrintEmptyLine() == true) {
			if (line.length() == 0) {
				line = " ";
			}
		} else if (line.length() == 0) {
			return;
		}
		
		// Striping
		if (line.length () == 1) {
			line = line + " ";
		}

		// Print Line
		int journalStation = (Engine.isVersionCompatibility2() ? 16 : 1);
		if ((station & journalStation) > 0) {
			int stationToPrint = (Engine.isVersionCompatibility2() ? 16 : journalStation | 0x10);
			// Lines sent to the journal get a leading blank unless they already start with one.
			if (line.length() > 1 && line.charAt(0)!=' ')
   				Engine.getInstance().print (stationToPrint , (" " + line), true, false);
			else Engine.getInstance().print (stationToPrint , line, true, false);
			// Clears the journal bit so that the final print call does not send to the journal
			// again.
			station -= journalStation;
			// Outside compatibility-2 mode, a remaining mask of exactly 16 is treated as already
			// covered by the 0x10 journal print.
			if (!Engine.isVersionCompatibility2() && (station == 16)) {
				station = 0;
			}
		}

		// Custom Printing Station
		if ((station & 0x80) > 0) {
			// For this station the line must be a base64-encoded custom object. If decoding fails,
			// the error is only logged.
			ICustomPrintingStation.ICustomObject obj = (ICustomPrintingStation.ICustomObject)Validation.fromBase64String(line);
			if (obj == null) {
				RuntimeException e = new RuntimeException("Error parsing base64 object");
				e.fillInStackTrace();
				Log.stackTrace(Level.ERROR, getClass(), e);
			} else {
				ValidationMgr.getInstance().customPrintingStation.print(obj);
			}
			station -= 0x80;
		}

		// Persistent Printing 'Station' 
		if ((station & 0x100) > 0) {			
			// Info to Persistent printing
			ValidationMgr.getInstance().persitentPrintingStation.print(line);
			station -= 0x100;
		}

		// Fiscal Pritting
		if (station > 0) {
			if (validation.isPrintTextAsTrailerLines()) {
				// Send Fiscal Trailer info to FiscalMgr
				FiscalMgr.getInstance().addFiscalTrailerLine(line);
			} else {
				// Print all output devices with a single call.
				Engine.getInstance().print(station, line, true, throwException);
			}
		}
	}
}
