/*
 * Holds one immutable printing rule read from configuration: a bit set of printer stations, a
 * printing place code, a priority, two DNF type values and a reprint flag. configure builds one
 * rule for each element whose name ends in PrintingDefinition, turning the Station and
 * PrintingPlace attribute text into codes through the static parsers.
 */
package com.norsarel.asr;

import java.io.Serializable;
import java.util.List;

import org.xml.sax.Attributes;

public class PrinterDefinition implements Serializable {
	
	private final int station, printingPlace, priority, dnfType, dnfTypeOnRePrint;
	private final boolean rePrintOnException;
	
	public PrinterDefinition(String station, String printingPlace, int priority, int dnfType, int dnfTypeOnRepPrint, boolean rePrintOnException){
			this(getStationsFromString(station),getPrintingPlaceFromString(printingPlace),priority,dnfType,dnfTypeOnRepPrint,rePrintOnException);
	}

	public PrinterDefinition(int station, int printingPlace, int priority, int dnfType, int dnfTypeOnRepPrint, boolean rePrintOnException){
		this.station=station;
		this.printingPlace=printingPlace;
		this.priority=priority;
		this.dnfType=dnfType;
		this.dnfTypeOnRePrint=dnfTypeOnRepPrint;
		this.rePrintOnException=rePrintOnException;
	}	

	/**
	 * Comma-separated names are OR-ed together, so "Receipt, Journal" gives 2|16 = 18, the same as
	 * ReceiptAndJournal; unknown names add 0 and a null string yields 0.
	 */
	public static int getStationsFromString(String station){
		if(station != null){
			int st=0,t=0;
			String[] ss=station.split("\\,");
			for(String s : ss){
				t=getStationFromString(s.trim());
				st|=t;
			}
			return st;
		}
		return 0;
	}	

	/**
	 * Names match ignoring case; each known name maps to a single bit except ReceiptAndJournal,
	 * and any other name returns 0.
	 */
	public static int getStationFromString(String station){
		if(station.equalsIgnoreCase("Receipt"))return 2;
		if(station.equalsIgnoreCase("Slip"))return 4;
		if(station.equalsIgnoreCase("Journal"))return 16;
		if(station.equalsIgnoreCase("FiscalJournal"))return 64;
		if(station.equalsIgnoreCase("Custom"))return 128;
		if(station.equalsIgnoreCase("ReceiptAndJournal"))return 18;
		if(station.equalsIgnoreCase("ShowMessage"))return 32;
		if(station.equalsIgnoreCase("Persistent"))return 256;
		return 0;
	}

	/**
	 * Places map to the codes 1 to 5 and unknown names to 0; unlike the station parser, this one
	 * needs a non-null argument.
	 */
	public static int getPrintingPlaceFromString(String printingPlace){
		if(printingPlace.equalsIgnoreCase("InsideTicket"))return 1;
		if(printingPlace.equalsIgnoreCase("OutsideTicket"))return 2;
		if(printingPlace.equalsIgnoreCase("FinishedTicket"))return 3;
		if(printingPlace.equalsIgnoreCase("InsideTicketBeforeTrailer"))return 4;
		if(printingPlace.equalsIgnoreCase("InsideTicketAfterTrailer"))return 5;
		return 0;
	}

	public int getStation() {
		return station;
	}

	public int getPrintingPlace() {
		return printingPlace;
	}

	public int getPriority() {
		return priority;
	}

	public int getDnfType() {
		return dnfType;
	}

	public int getDnfTypeOnRePrint() {
		return dnfTypeOnRePrint;
	}

	public boolean isRePrintOnException() {
		return rePrintOnException;
	}

	/**
	 * Elements with other names are ignored; the numeric and boolean attributes are read with the
	 * defaults 0 and false passed to the POSConfigurations helpers.
	 */
	public static void configure(List<PrinterDefinition> configPrinterDefinitionList, String name,	Attributes attrs, String elementValue) {
		if (name.endsWith("PrintingDefinition")) { 
			PrinterDefinition pd=new PrinterDefinition(
					attrs.getValue("Station"),	attrs.getValue("PrintingPlace"),
					POSConfigurations.getIntegerAttribute(attrs, "Priority", 0),
					POSConfigurations.getIntegerAttribute(attrs, "DNFType", 0),
					POSConfigurations.getIntegerAttribute(attrs, "DNFTypeOnRePrint", 0),
					POSConfigurations.getBooleanAttribute(attrs, "RePrintOnException", false));
			configPrinterDefinitionList.add(pd);
		}
	}
}
