/*
 * Produces the printed text for a custom-register reference. A single register code, or a
 * ';'-separated list of signed codes, is resolved to total, items and trans counters, combined,
 * and formatted according to the type and mask. Values come from an IValidationCustomRegister
 * implementation that is created lazily, shared statically, and chosen per origin. Each value is
 * cached in ValidationMgr's customRegBuffer, so later reads of the same code and origin return the
 * first value stored. Any exception in getText is logged and yields an empty string.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;
import com.norsarel.jutils.Mask;
import com.norsarel.jutils.Util;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.log4j.Level;

/**
 * En esta clase se usa la implementacion del objeto
 * IValidationCustomRegister encargado de recibir los datos de registros
 * que se debe de devolver. La clase a instanciar se obtiene de
 * Terminal.getCustomRegisterValidationClass().
 */

class ValidationPrintCustomRegister implements IValidationPrintElement, Serializable { 
    private final String regCode;
    private final Orig orig;
    private final String mask;                  
    private final Type type;                   
    private final boolean showAsNegative;      
      
    /**
     * Static, so every instance shares the implementation created on the first lookup from the
     * terminal's configured class name.
     */
    private static IValidationCustomRegister iValidationCustomRegister = null;
    
    private enum Operation {    
        SUM,
        SUBTRACTION;
    };
    
    private enum Orig {  
        HISTORIC_DATA,
        CURRENT_TRANSACTION_DATA,
        DAILY_DATA_BY_CASHIER,
        DAILY_DATA;
    };
    
    private enum Type {
        TRANS,
        TOTAL,
        ITEMS,
        TIMEDATE;
    };

	/**
	 * orig and type are ordinals into Orig and Type; for example, orig 1 and type 1 give
	 * CURRENT_TRANSACTION_DATA and TOTAL. An out-of-range value throws
	 * ArrayIndexOutOfBoundsException here.
	 */
	public ValidationPrintCustomRegister(String regCode, int orig, String mask, int type, boolean showAsNegative) {
        this.regCode = regCode;
        this.orig = Orig.values()[orig];
        this.mask = mask;
        this.type = Type.values()[type];
        this.showAsNegative = showAsNegative;
    }

    //Obtengo el Custom Register Data
    private CustomRegisterBufferElement getCustomRegisterBufferElement(int regCode, Orig orig) {
        // The last two digits are the sub-code: 1203 gives ic 12 and sc 3.
        int ic = regCode / 100;
        int sc = regCode % 100;      
        
        CustomRegisterBufferElement reg = null;
        if (iValidationCustomRegister == null)
            iValidationCustomRegister = 
            (IValidationCustomRegister)Util.createInstance(Terminal.getCustomRegisterValidationClass().trim());
        
        if (orig == Orig.HISTORIC_DATA) {
            reg = iValidationCustomRegister.getHistoricData (ic, sc);
        } else if (orig == Orig.CURRENT_TRANSACTION_DATA) {
            reg = iValidationCustomRegister.getCurrentTrxData(ic, sc);
        } else if (orig == Orig.DAILY_DATA_BY_CASHIER) {
            reg = iValidationCustomRegister.getDailyDataByChecker(ic, sc);
        } else if (orig == Orig.DAILY_DATA) {
            reg = iValidationCustomRegister.getDailyData(ic, sc);
        }

        // The first value fetched for a code is cached per code and origin.
        // Later reads return the cached value until the buffer changes.
        if (reg != null) {
            // The key packs code and origin together. With four origins, code 1203 and DAILY_DATA
            // (ordinal 3) give 1203*4+3 = 4815, which is distinct for every non-negative code.
            int key = regCode * Orig.values().length + orig.ordinal();
            if(!ValidationMgr.getInstance().customRegBuffer.containsKey(key)) {
                ValidationMgr.getInstance().customRegBuffer.put(key, reg);
            }
            // Reading back from the buffer means an already cached value wins over the one just
            // fetched.
            reg = ValidationMgr.getInstance().customRegBuffer.get(key);
        }
        return reg;
    }

    //Altera el que se imprime a final de forma segun el mask
    @Override
	public String getText (Itemdata item) {
		String retVal = "";
		
		try {
			long total = 0;
			int items = 0;
			int trans = 0;
			
			// A non-numeric single code makes Integer.valueOf throw, and the catch below returns
			// an empty string.
			if (regCode.contains(";") == false) {
				CustomRegisterBufferElement bufferElement = getCustomRegisterBufferElement(Integer.valueOf(regCode), orig);
				if(bufferElement != null) {
					total = bufferElement.getTotal();
	                items = bufferElement.getItems();
	                trans = bufferElement.getTrans();
				}
			} else {
				String[] regCodes = regCode.split(";");
				
				for (int i = 0; i < regCodes.length; i++) {
					Operation operation = Operation.SUM;
					// The first character gives the sign, and an unsigned code adds.
					// "+1203;-1205;1300" yields 1203 + 1300 - 1205 for each counter. An empty
					// middle segment makes substring throw, which empties the whole result.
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
					
					CustomRegisterBufferElement bufferElement = getCustomRegisterBufferElement(sregCode, orig);
					if (bufferElement == null) {
						// A code with no register data contributes nothing, and the other codes
						// are still combined.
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
	                // The sign is inverted after all codes are combined, so only the final figure
	                // is negated.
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
	            // For TIMEDATE, total holds seconds since the Unix epoch and is scaled to
	            // milliseconds. The mask is then used as a SimpleDateFormat pattern in UTC; total
	            // 86400 formats as one day after the epoch.
	            calendar.setTimeInMillis(total * 1000);                 
	            Date date = calendar.getTime();
	            if (date != null) {
	                SimpleDateFormat sdf = new SimpleDateFormat(mask);                  
	                sdf.setTimeZone(TimeZone.getTimeZone("UTC")); 
	                retVal = sdf.format(date);
	            }
			}

		} catch (Exception ex) {
			// Parse, lookup and format failures all end here, and the element prints as an empty
			// string.
			Log.stackTrace(Level.ERROR, getClass(), ex);
			retVal ="";
		}
        
        return retVal;    
    }
}
