/*
 * Formats custom data-collect records into fixed-width fields and reads values back from them.
 * write dispatches on idcType and pushes each field into pdm with FmtIo formatting, usually
 * followed by skip(). Several types take their fields from dataEntryValue split on semicolons.
 * read pulls two values from fixed offsets of a MISCELLANEOUS record when the matching static flag
 * is set and the current transaction is neither a sale nor a referenced credit note. The public
 * static flags are read on every call.
 */
package com.norsarel.asr;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Aca se implementan todos los datacollects customs de cliente ASR
 */
@SuppressWarnings("unused")
public class DataCollectHandlerCla implements IDataCollectHandler {
	
	/* CONFIGURABLE */
	public static boolean parseDPItemEntryID         				= false;
	public static boolean recoverInternalTaxType          		        = false;
	public static boolean configWriteWalmartFormatInCustomerRecord  = false;
    public static boolean configCheckFiscalBOD         				= false;
    public static boolean configUseCurrentDateWhenFiscalBODisZero   = false;
    
	@Override
	public void write(IdcType idcType, DatIo pdm, Transact tra, String dataEntryValue, long qte, long amt) {
	    
	if(idcType == IdcTypeCla.FISCAL_INFO) {
            // This runs before the fields are written, so the record carries any fiscalBOD value
            // that checkFiscalBOD just stored on tra.
            checkFiscalBOD(tra);
	        pdm.push(FmtIo.editNum(tra.codeFiscal, 2)).skip()
	  		.push(FmtIo.editNum(tra.tranFiscal, 8)).skip()
	  		.push(FmtIo.editNum(tra.zFiscal, 5)).skip()
	  		.push(FmtIo.editNum(qte, 4)).skip()
	  		.push(PerceptionMgr.getInstance().isBienDeUso() ? "S" : "N")
	  		.push(FmtIo.editNum(tra.tranFiscalCount, 2))
	  		.push(FmtIo.editNum(tra.fiscalBOD , 6))
	  		.push(FmtIo.editTxt(" ", 8));
	    }
	    else if(  idcType == IdcTypeCla.FISCAL_TAX ) {
	        // Holds up to four values. "21;100;200;300" gives 21, 100, 200 and 300, and missing
	        // parts stay 0. Five or more parts overflow the array, and an empty or non-numeric
	        // part throws NumberFormatException.
	        long amounts[] = new long[4];
	        String[] st = dataEntryValue.split(";");
	        for( int i = 0; i < st.length; i++ )
	            amounts[i] = Long.parseLong(st[i]);
	            
	        pdm.push(FmtIo.editNum(qte, 4)).skip()
	            .push(FmtIo.editNum((int)amounts[0], 5))
	            .pushDec(amounts[1], 10)
	            .pushDec(amounts[2], 10)
	            .pushDec(amounts[3], 10);
	    }
		else if( idcType == IdcTypeCla.FISCAL_ADDITIONAL_INFO ) {
			pdm.push(FmtIo.rightFill(dataEntryValue, 40, ' '));
		}
		else if( idcType == IdcTypeCla.MISCELLANEOUS ) {
			pdm.push(FmtIo.rightFill(dataEntryValue, 40, ' '));
		}
		else if(idcType == IdcTypeCla.MISCELLANEOUS_2)
		{
			pdm.push(FmtIo.rightFill(dataEntryValue, 40, ' '));
		}
		else if( idcType == IdcType.CUSTOMER ) {
		    // The document number is the default. When the customer-record format flag is set,
		    // cus.number is written instead, and a null value is written as empty text.
		    String cusNro = Struc.cus.documentNumber;
		    if( configWriteWalmartFormatInCustomerRecord ) {
		    	cusNro = Struc.cus.number;
		    }

		    // The remaining customer fields come from the runtime customer, which must be a
		    // CustomerCla or the cast throws.
		    CustomerCla cus = (CustomerCla)RunTime.get().customer;
		    
			pdm.push(FmtIo.editNum( cus.getCurrentCenterCostCode(), 4)).skip()
		       .push(FmtIo.editTxt((cusNro != null) ? cusNro : "", 16)).skip()
		       .push(FmtIo.editNum(cus.taxPayerType, 1)).skip()
		       .push(FmtIo.editHex(cus.code1, 2)).skip()
		       .push(FmtIo.editNum(cus.documentType, 2)).skip()
		       .push(FmtIo.editNum(cus.taxPayerCondition, 2)).skip()
		       .push(FmtIo.editTxt(" ", 7));
		}
		else if( idcType == IdcType.TENDER_ADDITIONAL_INFO ) {
			// Writes the quantity, the text in 16 characters, two zero fields and then the amount.
			pdm.push(FmtIo.editNum( qte, 4)).skip()
		       .push(FmtIo.editTxt(dataEntryValue, 16)).skip()
		       .push(FmtIo.editNum( 0, 2))
		       .pushDec( 0L, 6)
		       .pushDec( amt, 10);
		}
		else if( idcType == IdcType.DONATION ) { 
			pdm.push(FmtIo.editNum( Struc.ctl.ckr_nbr, 4)).skip()
		       .push(FmtIo.editNum( Struc.itm.tnd, 16)).skip()
		       .push(FmtIo.editNum( 0, 2))
		       .pushDec( qte, 6)
		       .pushDec( amt, 10);
		}
		else if( idcType == IdcType.AUTHORIZATION_EXTENDED_INFO ) {
			// Needs five numeric parts, such as "1;2;3;4;5". Fewer parts throw an index exception,
			// and non-numeric parts throw NumberFormatException.
			String[] st = dataEntryValue.split(";");
			
			int ess        = Integer.parseInt( st[0] );
			int sreg       = Integer.parseInt( st[1] );
			int index      = Integer.parseInt( st[2] );
			int status     = Integer.parseInt( st[3] );
			int supervisor = Integer.parseInt( st[4] );
			
			pdm.push(FmtIo.editNum(ess, 3)).skip();
			pdm.push(FmtIo.editNum(sreg, 4)).skip();
			pdm.push(FmtIo.editNum(index, 4)).skip();
			pdm.push(FmtIo.editNum(status, 2)).skip();
			pdm.push(FmtIo.editNum(supervisor, 3)).skip();
			pdm.push(FmtIo.editTxt("", 20));
		}
		else if( idcType == IdcTypeCla.SPECIAL_ITEM ) {
			// The second part is optional, so "ABC" writes code 0 and "ABC;12" writes 12.
			String[] st = dataEntryValue.split(";");
			String entryId    = st[0];
			int specialItemCode = 0;
			
			if( st.length > 1)  
				specialItemCode = Integer.parseInt(st[1]);
				 
			pdm.push(FmtIo.editNum(specialItemCode, 4)).skip()
			   .push(FmtIo.editTxt(entryId, 16)).skip()
			   .push(FmtIo.editNum( qte, 7)).skip()
			   .pushDec( amt, 10);
		}
		else if( idcType == IdcTypeCla.WARRANTY ) {
			// Needs at least two parts. amt is cast to int and written in two digits.
			String[] st = dataEntryValue.split(";");
			
			pdm.push(FmtIo.editTxt(st[0], 16)).skip()
			   .push(FmtIo.editTxt(st[1], 16)).skip()
			   .push(FmtIo.editNum(qte, 3)).skip()
			   .push(FmtIo.editNum((int) amt, 2));
		}
	}
	
	@Override
	public void read( IdcType idcType, DatIo pdm, Transact tra, Itemdata itd )
	{
		if( (idcType == IdcTypeCla.MISCELLANEOUS) && parseDPItemEntryID && !RunTime.get().transaction.isAnySaleTransaction() && !RunTime.get().transaction.isCreditNoteReferenced()){
			// Reads the four characters from offset 66 to 69. The parse is not caught, so
			// non-digits there throw out of read.
			int itemEntryIdDP = Integer.parseInt( new String ( pdm.pb.substring(66, 70) ) );
			itd.DPEntryID = itemEntryIdDP;
		}
		
		if( (idcType == IdcTypeCla.MISCELLANEOUS) && recoverInternalTaxType && !RunTime.get().transaction.isAnySaleTransaction() && !RunTime.get().transaction.isCreditNoteReferenced()){
			try {
				// Reads the single character at offset 77. Any failure, such as a short buffer or
				// a non-digit, is ignored and leaves internalTaxType unchanged.
				int taxInternalType = Integer.parseInt( new String ( pdm.pb.substring(77, 78) ) );
				itd.internalTaxType = taxInternalType;
			} catch ( Exception e ) {
				/*DO NOTHING*/
			}
		}
       
	}

	/* auxs para escribir estos datacollects */
	public static void writeMiscellaneous(int qty, int tndNbr, String docNbr) {
		// Writes a MISCELLANEOUS record with both amounts set to zero. The document number becomes
		// the dataEntryValue that write pads to 40 characters.
		Itmdc.IDC_write(IdcTypeCla.MISCELLANEOUS, qty, tndNbr, docNbr, 0L, 0L);
	}

	public static void writeMiscellaneous2(int qty, int tndNbr, String docNbr) {
		Itmdc.IDC_write(IdcTypeCla.MISCELLANEOUS_2, qty, tndNbr, docNbr, 0L, 0L);
	}

	@Override
	public boolean isItemRelated(IdcType idcType) {
		// Only the two miscellaneous types count as item related.
		return (idcType == IdcTypeCla.MISCELLANEOUS || idcType == IdcTypeCla.MISCELLANEOUS_2);
	}

	private void checkFiscalBOD(Transact tra)
	{
	// Returns unless the check is enabled and fiscalBOD is zero, so a nonzero value is never
	// replaced. If the fiscal source also gives zero and the fallback flag is set, today's date
	// formatted as yyMMdd is parsed into a six-digit number, which fits the six-digit field write
	// uses.
	if( !(configCheckFiscalBOD && (tra.fiscalBOD == 0)) )return;
        tra.fiscalBOD = Fiscal.getInstance().getFiscalBOD();
        if( tra.fiscalBOD == 0 && configUseCurrentDateWhenFiscalBODisZero){
        	SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
        	tra.fiscalBOD = Integer.parseInt(sdf.format(new Date()));
        }
    }
}
