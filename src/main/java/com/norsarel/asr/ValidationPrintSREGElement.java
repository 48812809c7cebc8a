/*
 * Resolves SREG register codes to printable text. A single code, or ';'-separated signed codes, is
 * read from the runtime registry according to the origin, combined, and formatted as total, items,
 * trans or a UTC date. Each record read is copied into ValidationMgr's SREGBuffer keyed by the
 * code alone, so later reads of that code reuse the first stored value, whatever their origin,
 * until the buffer is cleared. The all-terminals origin first issues a global SPOT request,
 * guarded by the shared SPOTinitialized flag that ValidationPrintCleanSREGBufferElement can reset.
 * Errors produce an empty string.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;
import com.norsarel.jutils.Mask;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.log4j.Level;

/**
 * The actual <SREG> element. This is contained in the Validation
 * container
 */

class ValidationPrintSREGElement implements IValidationPrintElement, Serializable {
    private final String regCode;                       // Format: "ICSC"
    private final Orig orig;                             // Data Source
    private final String mask;                          // Mask
    private final Type type;                            // Type
    private final boolean showAsNegative;               // Print the value with inverted sign

    private enum Operation {
        SUM,
        SUBTRACTION;
    };

    private enum Orig {
        HISTORIC_DATA,
        CURRENT_TRANSACTION,
        CASHIER_DATA,
        CASHIER_DATA_ALL_TERMINALS,
        CASHIER_DATA_SELECTED_TERMINAL;
    };

    private enum Type {
        TRANS,
        TOTAL,
        ITEMS,
        TIMEDATE;
    };

	/**
	 * orig and type index the enums by position; for example, orig 3 is
	 * CASHIER_DATA_ALL_TERMINALS. An out-of-range value throws at construction.
	 */
	public ValidationPrintSREGElement(String regCode, int orig, String mask, int type, boolean showAsNegative) {
        this.regCode = regCode;
        this.orig = Orig.values()[orig];
        this.mask = mask;
        this.type = Type.values()[type];
        this.showAsNegative = showAsNegative;
    }

    //Obtengo el regElement idependientemente del origen seteado para este elemento
    private SREGBufferElement getSREGBufferElement(int regCode, Orig orig) {
        SREGBufferElement retVal = null;
        // Code 2105 splits into ic 21 and sc 5.
        int ic = regCode / 100;
        int sc = regCode % 100;
        Registry.Record tmpRecord = null;

        if (orig == Orig.CURRENT_TRANSACTION) {
            tmpRecord = RunTime.get().registry.getRecord (ic, sc);                        // Obtengo el reg actual
        } else if (orig == Orig.HISTORIC_DATA) {
            tmpRecord = RunTime.get().registry.getRecordFromSREG (ic, sc);                // Obtengo el reg de paso
        } else if (orig == Orig.CASHIER_DATA) {
            tmpRecord = RunTime.get().registry.getRecordFromSPOT (ic, sc);                // Obtengo el reg del checker actual
        } else if (orig == Orig.CASHIER_DATA_ALL_TERMINALS) {
            // The request is made only while the flag is false, so it runs once until the flag is
            // reset.
            if (!ValidationMgr.SPOTinitialized) {
                Basis.netio.regckr (0, Table.lLAN.ckr, 21);    // Pido el SPOT global
                ValidationMgr.SPOTinitialized = true;
            }
            tmpRecord = RunTime.get().registry.getRecordFromSPOT (ic, sc, 0);     // Obtengo el reg de todas los terminales
        } else if (orig == Orig.CASHIER_DATA_SELECTED_TERMINAL) {
        	tmpRecord = RunTime.get().registry.getRecordFromSPOT (ic, sc, Struc.tra.comm);     // Obtengo el reg de la terminal con el que se genera la transaccion
        }

        if (tmpRecord != null) {
            // The key has no origin component, so the same code read under two origins shares one
            // buffered entry.
            if(!ValidationMgr.getInstance().SREGBuffer.containsKey(regCode)) {
                ValidationMgr.getInstance().SREGBuffer.put(regCode, new SREGBufferElement(tmpRecord.total, tmpRecord.items, tmpRecord.trans));        // Guardo el regCode
            }
            // Returning the buffered entry keeps the value stable across repeated reads within one
            // buffer lifetime.
            retVal = ValidationMgr.getInstance().SREGBuffer.get(regCode);                                                                           // Obtengo el bufferElement
        }
        return retVal;
    }

    //Altera el que se imprime a final de forma segun el mask
    @Override
	public String getText (Itemdata item) {
		
		String retVal = "";
		
		try {
			long total = 0;
			int items = 0;
			int trans = 0;
			
			if (regCode.contains(";") == false) {
				// A non-numeric code throws here, and the element then prints as an empty string.
				SREGBufferElement bufferElement = getSREGBufferElement(Integer.valueOf(regCode), orig);
				if(bufferElement != null) {
					total = bufferElement.getTotal();
	                items = bufferElement.getItems();
	                trans = bufferElement.getTrans();
				}
			} else {
				String[] regCodes = regCode.split(";");
				
				for (int i = 0; i < regCodes.length; i++) {
					Operation operation = Operation.SUM;
					// "-2105;2110" subtracts register 2105 and adds 2110. A leading '+' is
					// optional, and a code whose register is not found is skipped.
					String op = regCodes[i].substring(0, 1);    
					int sregCode = 0;                
					if (op.equals("-")) {
						sregCode = Integer.valueOf(regCodes[i].substring(1));
						operation = Operation.SUBTRACTION;
					} else if (op.equals("+")) {
						sregCode = Integer.valueOf(regCodes[i].substring(1));
					} else {
						sregCode = Integer.valueOf(regCodes[i]);
					}
					
					SREGBufferElement bufferElement = getSREGBufferElement(sregCode, orig);
					if (bufferElement == null) {
						continue;
					}
					
					if (operation == Operation.SUM) {
						total += bufferElement.getTotal();
			            items += bufferElement.getItems();
			            trans += bufferElement.getTrans();
					} else if (operation == Operation.SUBTRACTION) {
						total -= bufferElement.getTotal();
			            items -= bufferElement.getItems();
			            trans -= bufferElement.getTrans();
					}
			   }
			}
			
			if (type == Type.TOTAL) {
				if (showAsNegative) {
	                // Negation follows the combination step, so it applies to the net figure only.
	                total = total * (-1);
	            }
				retVal = Mask.applyNumericMask(total, mask);
			} else if (type == Type.ITEMS) {
				if (showAsNegative) {
	                items = items * (-1);
	            }
				retVal = Mask.applyNumericMask(items, mask);
			} else if (type == Type.TRANS) {
				if (showAsNegative) {
	                trans = trans * (-1);
	            }
				retVal = Mask.applyNumericMask(trans, mask);
			} else if (type == Type.TIMEDATE) {
				// Time and Date is stored in unixTime format                
	            Calendar calendar = Calendar.getInstance();                
	            // total is read as Unix seconds, and the mask is a SimpleDateFormat pattern
	            // applied in UTC.
	            calendar.setTimeInMillis(total * 1000);                 
	            Date date = calendar.getTime();
	            if (date != null) {
	                SimpleDateFormat sdf = new SimpleDateFormat(mask);                  
	                sdf.setTimeZone(TimeZone.getTimeZone("UTC")); 
	                retVal = sdf.format(date);
	            }
			}

		} catch (Exception ex) {
			// Any failure, including an invalid date pattern, is logged, and the text falls back
			// to an empty string.
			Log.stackTrace(Level.ERROR, getClass(), ex);
			retVal ="";
		}
        
        return retVal;            
	}
}
