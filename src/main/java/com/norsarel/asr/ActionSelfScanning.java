/*
 * Prints a coupon on a JavaPOS fiscal printer when a suspend is validated and the feature is
 * enabled through configure. onEvent opens and claims the device and builds a 12-digit number from
 * the date, register and last transaction number; getBarCode then appends an EAN-13 check digit.
 * printCoupopn reads back two logo checksums, builds the coupon body from the transaction items or
 * from fixed text lines, and sends everything in one map. While the device is open, this object is
 * also its error and status listener, and shows paper and connection messages on the panel.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import jpos.FiscalPrinter;
import jpos.JposException;
import jpos.events.ErrorEvent;
import jpos.events.ErrorListener;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;

import org.xml.sax.Attributes;

public class ActionSelfScanning extends ActionStub implements IEventListener,ErrorListener,StatusUpdateListener {
	private String configCouponPrinterJposName = "";
	private int configStoreLogo=1;
	private int configProductLogo=1;
	private List<String> configTextLines = new ArrayList<String>();	
	private boolean configEnable = false;
	private boolean configPrintItems = false;
	private boolean configPrintAmount = true;
	private List<String> configPieLines = new ArrayList<String>();
	private List<String> configEncabesadoLines = new ArrayList<String>();
	private List<String> configFiscalLines = new ArrayList<String>();
	private final String BC_EAN13 = "EAN13";
	/**
	 * A checksum equal to this for either logo makes printCoupopn throw, so onEvent logs the
	 * failure and closes the device.
	 */
	private final int NO_CUPON_CHKS = 0xFFFF;
	
	@Override
	public EventResponse onEvent(RunTime runtime, Object source, ActionEvent event, Object value) {
		if(event == ActionEvent.VALIDATE_SUSPEND && this.configEnable)  {
			FiscalPrinter fiscalPrinter = null;
			try {
				fiscalPrinter = new FiscalPrinter();
	    		fiscalPrinter.open(this.configCouponPrinterJposName);
	    		// The claim waits up to 1000 ms, and with async mode off the print calls below
	    		// return only when done or throw.
	    		fiscalPrinter.claim(1000);
	    		fiscalPrinter.addErrorListener(this);
	    		fiscalPrinter.addStatusUpdateListener(this);
		        fiscalPrinter.setAsyncMode(false);                     
		        
				String barCode = "";		
				SimpleDateFormat sdf = new SimpleDateFormat("MMdd");		
				// The 12 digits before the check digit are "1", the month and day as MMdd, the
				// register padded to 3 and the last transaction padded to 4, e.g.
				// "1"+"0315"+"012"+"0045" gives 103150120045.
				barCode += "1"  + sdf.format(new Date()); 		
				barCode += FmtIo.leftFill(String.valueOf(runtime.terminal.getReg_nbr()), 3, '0');						
				barCode += FmtIo.leftFill(String.valueOf(runtime.terminal.getLastTransactionNumber()), 4, '0');
		        
       		 	this.printCoupopn(fiscalPrinter, this.getBarCode(barCode));    		 	     
	    		this.closeJpos(fiscalPrinter);
	    	}catch(JposException e){
	    		Log.group(this.getClass()).info("Cuponera no disponible "); 
	    		Log.group(this.getClass()).info( e.getMessage());  	    		
	    		this.closeJpos(fiscalPrinter);
	    	}		     
		}
		return null;
	}
	
	/**
	 * Element names match without regard to case. List elements add one entry per occurrence, and
	 * unknown names are ignored.
	 */
	public void configure(String name, Attributes attrs, String elementValue) {
		if(name.equalsIgnoreCase("CouponPrinterJposName")) 
			this.configCouponPrinterJposName=elementValue;
		else if(name.equalsIgnoreCase("StoreLogo"))
			this.configStoreLogo=Integer.parseInt(elementValue);
		else if(name.equalsIgnoreCase("ProducLogo"))
			this.configProductLogo=Integer.parseInt(elementValue);		
		else if(name.equalsIgnoreCase("TextLine"))
			this.configTextLines.add(elementValue);
		else if(name.equalsIgnoreCase("enable"))
			this.configEnable=Boolean.parseBoolean(elementValue);
		else if(name.equalsIgnoreCase("PrintItems"))
			this.configPrintItems=Boolean.parseBoolean(elementValue);
		else if(name.equalsIgnoreCase("FooterLines"))
			this.configPieLines.add(elementValue);	
		else if(name.equalsIgnoreCase("HeaderLines"))
			this.configEncabesadoLines.add(elementValue);					
		else if(name.equalsIgnoreCase("FiscalLines"))
			this.configFiscalLines.add(elementValue);	
		else if(name.equalsIgnoreCase("PrintAmount"))
			this.configPrintAmount=Boolean.parseBoolean(elementValue);					
	}
	
	@Override
	public void statusUpdateOccurred(StatusUpdateEvent arg0) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				RunTime.get().panel.clearLink("POCO PAPEL EN CUPONERA", Gui.SHOW_MESSAGE_LIMIT_SPLIT);				
			}});
	}
	
	/**
	 * Decides whether the device retries after an error; extended code 15 returns at once and
	 * leaves the default response.
	 */
	public void errorOccurred(final ErrorEvent e) {
		int errorCode = e.getErrorCode();
		int extErrorCode = e.getErrorCodeExtended();		
		
		int response = -1;
		if (extErrorCode == 15) {
			return;
		}
		
		RunTime runtime = RunTime.get();
		// With no modal open, the operator sees a message for bit 2 or bit 4 of the error code,
		// and a return of 2 means retry. If a modal is already up, retry is chosen without asking.
		// Any other code leaves response at -1, so nothing is set.
		if( runtime.panel.panel.getModal() == null ) {  
			if( (errorCode & 2) != 0 ) {
				response = RunTime.get().panel.showMessage("CUPONERA FUERA DE LINEA REINTENTAR", 2, false,Gui.SHOW_MESSAGE_LIMIT_SPLIT);
			}else if( ( errorCode & 4 ) != 0  ){	
				response = RunTime.get().panel.showMessage("CUPONERA SIN PAPEL REINTENTAR", 2, false,Gui.SHOW_MESSAGE_LIMIT_SPLIT);
			}
		}else
			response =2;		
		
		// 11: retry
		if (response == 2){
			e.setErrorResponse(11);
		}	
	}	
	
	private void printCoupopn(FiscalPrinter fiscalPrinter, String bc) throws JposException{
		//consultar logo comercio
		int[] data = new int[1];
		data[0]=this.configStoreLogo;		
		// For each logo, directIO 9 with the logo number is followed by getData 1. The first
		// string it returns is parsed as hex and compared with NO_CUPON_CHKS, and the same string
		// is later sent as that logo's checksum.
		fiscalPrinter.directIO(9, data, null);
		String store[] = new String[1];
		
		fiscalPrinter.getData(1, null, store);
		
		if(Integer.parseInt(store[0],16) == this.NO_CUPON_CHKS)
			throw new JposException(106);
		
		//consultar logo producto
		data[0]=this.configProductLogo;		
		fiscalPrinter.directIO(9, data, null);
		String product[] = new String[1];		
		fiscalPrinter.getData(1, null, product);
		
		if(Integer.parseInt(product[0],16) == this.NO_CUPON_CHKS)
			throw new JposException(106);		

		String text="";
		if(this.configPrintItems){
			// In item mode each item gives one record: "C,@@", the EAN left-padded to 13, a space,
			// the text right-padded to 19 and, when PrintAmount is on, "$" plus the amount with
			// two decimals and a comma, padded to 8, closed by ";".
			List items = RunTime.get().transaction.getItems();
			for(Object i : items){
				Item itm = (Item)i;
				String ean = FmtIo.leftFill(itm.getEanupc(),13, ' ');
				String description = " "+FmtIo.rightFill(itm.getText(),19, ' ');
				String amount = FmtIo.leftFill("$"+FmtIo.editDec(itm.getAmt(),2).replace('.', ','), 8, ' ');
				text+="C,@@"+ean+description+(this.configPrintAmount ? amount : "")+";";	
			}	
		}
		else
			for(String line : this.configTextLines){
				// Text mode joins the configured lines with no separator, so any delimiters must
				// be in the configured text.
				text+=line;
			}
		
		// All coupon content goes to the device in one directIO 1 call as this keyed map. Footer
		// and header lines have TODAY replaced by the date as MM/dd/yy.
		Map<String, Object> cpn = new HashMap<String, Object>();
		cpn.put("logoComercio", String.valueOf(this.configStoreLogo));
		cpn.put("logoComercioChKs", store[0]);
		cpn.put("logoProductoChKs", product[0]);
		cpn.put("logoProducto", String.valueOf(this.configProductLogo));
		cpn.put("texto", text);
		cpn.put("codigoBarra", bc);
		cpn.put("tipo", String.valueOf(this.BC_EAN13));
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy");
		List<String> footer = new ArrayList<String>();
		for(String str: this.configPieLines)			
			footer.add(str.replaceAll("TODAY", sdf.format(new Date())));
		
		cpn.put("pie", footer);
		
		List<String> header = new ArrayList<String>();
		for(String str: this.configEncabesadoLines)			
			header.add(str.replaceAll("TODAY", sdf.format(new Date())));	
		
		cpn.put("pie", footer);
		cpn.put("cabecera", header);
		cpn.put("fiscal", this.configFiscalLines);
		
		fiscalPrinter.directIO(1, null, cpn);
	}
	
	private void closeJpos(FiscalPrinter prn){
		try{
			if(prn!=null)
				prn.close();
		}catch(JposException e){
			Log.group(this.getClass()).info( e.getMessage());}					
	}
	
	/**
	 * Weighs digits at odd indexes by 3 and at even indexes by 1, then picks the digit that brings
	 * the sum to a multiple of ten. For 103150120045: the odd digits sum to 8, times 3 is 24; the
	 * even digits sum to 14; the total is 38, the next ten is 40, so the digit is 2.
	 */
	private String getBarCode(String barCode){
		int paso1=0;
		
		for (int i=1 ; i<12 ;i+=2)
			paso1+=(barCode.charAt(i) - 48);//48 0x30 caracter 0 unicode 		
		
		paso1=paso1*3;
		int paso2=0;
		for (int i=0 ; i<12 ;i+=2)
			paso2+=(barCode.charAt(i) - 48);//48 0x30 caracter 0 unicode	
		
		int paso3=paso1+paso2;
		// This is always the next ten strictly above, so a total of 40 gives 50 and a difference
		// of 10, which the return turns into 0.
		int paso4=((paso3 / 10)+1)*10;	
		int paso5=paso4-paso3;
		return(barCode+String.valueOf(paso5>=10? 0 : paso5));		
	}
}
