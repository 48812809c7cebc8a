/*
 * Holds the PPL settings as public static fields that configure fills from XML elements. A
 * PaperLess element sets the scalar options, while repeatable elements append header lines,
 * tax-code mappings and document-name overrides. The fields are read directly, as ActionPpl does
 * with enabled. getDTEHeader reads the current transaction from RunTime and the document type from
 * PplAuthorization, and renders nothing until header elements have been configured. stringToRut
 * normalises a RUT string on its own, independent of the stored settings.
 */
package com.norsarel.asr.ppl;

import com.norsarel.asr.FmtIo;
import com.norsarel.asr.IPOSConfigure;
import com.norsarel.asr.RunTime;
import com.norsarel.jutils.Mask;
import com.norsarel.jutils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

public class PplConfiguration implements IPOSConfigure {

	/**
	 * Selects which header line list the two-argument getDTEHeader renders.
	 */
	public enum TemplateSource {
		DTE ,
		GD_DTE,
		TI_DTE,
		MANUAL;
	}

    /**
     * These field defaults only hold until a PaperLess element is read. configure then applies its
     * own defaults, which are false, not true, for enabled, dteEnabled and trainingMode.
     */
    public static boolean enabled = true;
    public static boolean dteEnabled = true;
    public static boolean dteGDEnabled = true;
	public static int dteLinesLimit = 0;
    public static String host = "127.0.0.1";
    public static int port = 5500;
    public static String encoding = "utf-8";
    public static int timeout = 500;
    public static boolean trainingMode = true;
    public static boolean manualMode = false;
	public static int manualModeDataEntry = 0;
	public static int manualModeValidation = 0;
    /**
     * The emitter and origin strings below start empty, but configure assigns the raw attribute
     * values, so an absent attribute leaves them null.
     */
    public static String rutEmisor = "";
    public static String razonSocialEmisor = "";
    public static String direccionEmisor = "";
    public static String giroEmisor = "";
    public static String razonSocialReceptor = "";
    public static int tipoIva = 1;
    public static String nombreSucursal = "";
    public static int printBarcodeHeight = 1275;
    public static int printBarcodeWidth = 2200;
    public static boolean printPdf417 = true;
    public static String acteco = "";

    public static String folioAutorizacion = "";

    public static String fechaAutorizacion = "";
    public static String direccionOrigen = "";
    public static String ciudadOrigen = "";
    public static String comunaOrigen = "";

	public static String barCodeText = "";
	public static String barCodeTextBoleta = "";

	public static int pplVatCode = 0;
	//Objeto que lleva un mapa con los vatCode de ASR y PPL;
	private static Map<Integer, Integer> taxConversion = new HashMap<Integer, Integer> ();
	/**
	 * The header lists are only appended to, one entry per matching element, in the order the
	 * elements are read; nothing in this class clears them.
	 */
	public static List<String> dteHeaderLines =  new ArrayList<String>();

	public static List<String> dteTIHeaderLines =  new ArrayList<String>();

	public static List<String> dteGDHeaderLines =  new ArrayList<String>();

	public static List<String> manualHeaderLines = new ArrayList<String>();

	public static String totalDiscountItemDescription = "";
	public static String totalDiscountGlobalItemDescription = "";
	public static String totalDiscountDescription = "";

	public static boolean sendDiscountElements = false;
	public static boolean touristInvoiceEnabled = false;
	public static boolean replaceCRLFinPDF = false;

	//mapa de tipos de documentos
	private static Map<Integer, String> tipoDocumentConversion = new HashMap<Integer, String>();

	/**
	 * False here, but a PaperLess element without AlwaysSendConfig sets it to true.
	 */
	public static boolean alwaysSendConfig = false;

	public static boolean formatEanToNumber = false;

	public static boolean fillEanWithZero = false;

	//Indica si se debe guardar el folio en el journal.
	public static boolean saveFolioInJournal = false;

	public static int itemLength = 13;

	/**
	 * Null unless the PaperLess element names a Handler class.
	 */
	public static IPplHandler handler = null;

    public static String nombreFacturaElectronica = "FACTURA";

	public static boolean useAdditionalDescriptionInItem = false;

	public static boolean useNewCalcDiscount = false;

	/**
	 * Defaults to the TransactionAmounts class name; a TransactionAmountsClassName attribute
	 * replaces it.
	 */
	public static String transactionAmountsClassName = TransactionAmounts.class.getName ();

	/**
	 * Like alwaysSendConfig, this becomes true when a PaperLess element omits NewTaxCalcEnabled.
	 */
	public static boolean newTaxCalcEnabled = false;

	public static String superoCantidadMaximaItemsPermitidos = "SE SUPERO LA CANTIDAD MAXIMA DE ITEMS PERMITIDOS";

	public static boolean tendersToPlat = false;

	public static boolean invoiceCedible = true;

	public static boolean NCCedible = false;

	public static boolean NDCedible = false;

	public static int pplOriginalCodeFreeCreditNote = 35;

	public static String nroComprobanteDefault = "";

	public static int ncOriginalDateDataEntryCode = 0;

	public final static String ITEM_ORDER_PREFIX = "GD No. ";

	public static boolean longFolio = false;

	public static boolean mayoristaEnabled = false;

	public static String textRetention = "";

	/**
	 * configure passes the current value as its default, so an absent Version attribute keeps 1 or
	 * whatever was set before.
	 */
	public static int version = 1;

	public static String pathLogo = null;

	public static boolean automaticMode = false;

	/**
	 * Has no initializer, so it is 0 until a PaperLess element sets it, then defaulting to 1;
	 * dteGdTipoTraslado likewise defaults to 2.
	 */
	public static int dteGdTipoDespacho;

	public static int dteGdTipoTraslado;

	public static boolean groupByPplTaxCode = false;

	public static String redondeoTitulo = "REDONDEO LEY 20956";

	public static String redondeoFiscal = "LEY 20956 Art.12";

    /**
     * A repeated itemTax replaces its earlier mapping.
     */
    public static void addTaxConversion (int itemTax, int pplTax) {
    	taxConversion.put (new Integer(itemTax), new Integer (pplTax));
    }

    /**
     * With no mappings every code passes through unchanged; once any mapping exists, unmapped
     * codes become 0. With {1->14}, code 1 gives 14 and code 2 gives 0; with an empty map, code 2
     * gives 2.
     */
    public static int getPplTaxCode (int asrCode) {
		if (taxConversion.size () == 0)
			return asrCode;

    	Integer tax = taxConversion.get (new Integer (asrCode));

		if (tax != null)
			return tax.intValue();

    	return 0;
    }

    public static String getDTEHeader (long folio){
       // GD header lines are used only for an item-order transaction when GD DTE is off and at
       // least one GD line was configured; every other case falls back to the regular DTE lines.
       // The TemplateSource overload, by contrast, picks the GD list for GD_DTE regardless of
       // these conditions.
       List<String> headerLines = RunTime.get ().transaction.isItemOrder() && ! dteGDEnabled && dteGDHeaderLines.size () > 0 ? dteGDHeaderLines : dteHeaderLines;

	   return parseLines (folio, headerLines);
    }

	public static String getManualModeHeader (long folio){
        return parseLines (folio, manualHeaderLines);
	}

    public static String getDTEHeader (long folio, TemplateSource templateSource){

		// Each constant maps to its own list; a null templateSource throws NullPointerException at
		// the switch.
		switch (templateSource) {

			case  MANUAL:
				  return parseLines (folio, manualHeaderLines);

			case  TI_DTE: return parseLines (folio, dteTIHeaderLines);

			case GD_DTE: return parseLines (folio, dteGDHeaderLines);

			case DTE: return parseLines (folio, dteHeaderLines);
			default: return parseLines (folio, dteHeaderLines);

		}
    }

	// Replaces the <RUT>, <TIPO DOC>, <FOLIO>, <EXENTA> and <ESC> tags of each line and joins them with ';'
	private static String parseLines (long folio, List<String> headerLines) {
		// An empty list yields an empty string.
		String header = "";
		int beginIndex;

		// For each tag only the first occurrence in a line is replaced, because indexOf finds a
		// single position. <ESC> is the exception and is replaced everywhere.
		for (int ii = 0; ii < headerLines.size (); ii++) {
		    String line = headerLines.get (ii);

        	beginIndex = line.indexOf ("<RUT>");
        	// Hyphens and dots are removed so the mask receives bare digits. rutEmisor must be
        	// non-null for any line that contains <RUT>.
        	if (beginIndex >= 0)
           		line = line.substring (0, beginIndex)+ Mask.applyPattern (rutEmisor.replaceAll ("\\-","").replaceAll ("\\.",""), '0', "###.###.###-#")+line.substring (beginIndex+"<RUT>".length ());

			beginIndex = line.indexOf ("<TIPO DOC>");

        	if (beginIndex >= 0) {
            	String  tipoDocumentoAsString = PplAuthorization.getTipoDocumentoAsString ();
            	int tipoDoc = PplAuthorization.getTipoDocumento ();
				// A name configured through PaperLess-Document-Header-Name for this document type
				// overrides the one from PplAuthorization. The result is centred in 27 characters.
				if (tipoDocumentConversion.containsKey (new Integer (tipoDoc)))
				    tipoDocumentoAsString = tipoDocumentConversion.get (new Integer (tipoDoc));
            	line = line.substring (0, beginIndex)+FmtIo.center (tipoDocumentoAsString, 27, ' ')+line.substring (beginIndex+"<TIPO DOC>".length ());
        	}
			beginIndex = line.indexOf ("<FOLIO>");
        	if (beginIndex >= 0) {
            	long number = folio;
            	// number differs from folio only for an item order with GD DTE off, where the
            	// terminal transaction number is used. That value is consumed only by the
            	// longFolio branch, which applies a 12-digit mask; the other branch masks folio to
            	// 8 digits.
            	if (RunTime.get ().transaction.isItemOrder() && ! dteGDEnabled)
                	number = RunTime.get ().terminal.getTransactionNumber();

            	if (longFolio)
                	line = line.substring(0, beginIndex)+Mask.applyNumericMask (number, "999999999999")+line.substring(beginIndex+"<FOLIO>".length ());
            	else
                	line = line.substring(0, beginIndex)+Mask.applyNumericMask (folio, "99999999")+line.substring(beginIndex+"<FOLIO>".length ());
        	}

        	beginIndex = line.indexOf ("<EXENTA>");
        	if (beginIndex >= 0) {
       			// Both texts are six characters, so the line keeps the same width whether or not
       			// the document is exempt.
       			String text = PplAuthorization.isDTEExento () ? "EXENTA" : "      ";
           		line = line.substring (0, beginIndex)+text+line.substring (beginIndex+"<EXENTA>".length ());
        	}

			// Turns every <ESC> tag into ASCII character 27.
			line = line.replaceAll ("<ESC>", "" + (char) 27);

        	// Every line, including the last, is followed by ';', so lines A and B give "A;B;".
        	header=header+line+";";
    	}

		return header;
	}

	/**
	 * Dispatches on the element name. The PaperLess element sets the scalar options, while the
	 * others set one value or append to a list or map, so they may appear many times.
	 */
	public void configure (String name, Attributes atts) {
		if (name.equals ("PaperLess")) {
			enabled = com.norsarel.asr.POSConfigurations.getBooleanAttribute (atts,"Enabled", false);
	   		dteEnabled = com.norsarel.asr.POSConfigurations.getBooleanAttribute (atts,"DTEEnabled", false);
			dteLinesLimit = com.norsarel.asr.POSConfigurations.getIntegerAttribute (atts, "DTELinesLimit", 0);
	   		// Host and Encoding fall back to the field defaults when absent; most other string
	   		// attributes are copied as-is, null included.
	   		host =  atts.getValue ("Host") != null ? atts.getValue ("Host") : "127.0.0.1";
	   		port = com.norsarel.asr.POSConfigurations.getIntegerAttribute (atts, "Port", 5500);
	   		encoding =  atts.getValue ("Encoding") != null ? atts.getValue ("Encoding") : "utf-8";
	   		timeout = com.norsarel.asr.POSConfigurations.getIntegerAttribute (atts, "Timeout", 500);
	   		trainingMode = com.norsarel.asr.POSConfigurations.getBooleanAttribute (atts, "TrainingMode", false);
	   		manualMode = com.norsarel.asr.POSConfigurations.getBooleanAttribute (atts, "ManualMode", false);
			manualModeDataEntry = com.norsarel.asr.POSConfigurations.getIntegerAttribute (atts, "ManualModeDataEntry", 0);
			manualModeValidation = com.norsarel.asr.POSConfigurations.getIntegerAttribute (atts, "ManualModeValidation", 0);
	   		rutEmisor = atts.getValue ("RutEmisor");
	   		giroEmisor = atts.getValue ("GiroEmisor");
	   		razonSocialEmisor = atts.getValue ("RazonSocialEmisor");
	   		direccionEmisor = atts.getValue ("DireccionEmisor");
	   		tipoIva = com.norsarel.asr.POSConfigurations.getIntegerAttribute (atts, "TipoIva", 1);
	   		nombreSucursal = atts.getValue ("NombreSucursal");
	   		printBarcodeHeight = com.norsarel.asr.POSConfigurations.getIntegerAttribute (atts, "PrintBarcodeHeight", 1275);
	   		printBarcodeWidth = com.norsarel.asr.POSConfigurations.getIntegerAttribute (atts, "PrintBarcodeWidth", 2200);
	   		printPdf417 = com.norsarel.asr.POSConfigurations.getBooleanAttribute (atts,"PrintPdf417", true);
	   		acteco = atts.getValue ("Acteco");

	   		folioAutorizacion = atts.getValue ("FolioAutorizacion");
	   		fechaAutorizacion = atts.getValue ("FechaAutorizacion");
	   		direccionOrigen = atts.getValue ("DireccionOrigen");
	   		ciudadOrigen = atts.getValue ("CiudadOrigen");
	   		comunaOrigen = atts.getValue ("ComunaOrigen");

	   		barCodeTextBoleta = atts.getValue ("BarCodeTextBoleta");
	   		barCodeText = atts.getValue ("BarCodeText");

			sendDiscountElements =  com.norsarel.asr.POSConfigurations.getBooleanAttribute (atts,"SendDiscountElements", false);
			touristInvoiceEnabled =  com.norsarel.asr.POSConfigurations.getBooleanAttribute (atts,"TouristInvoiceEnabled", false);
			automaticMode =  com.norsarel.asr.POSConfigurations.getBooleanAttribute (atts,"AutomaticMode", false);

			totalDiscountItemDescription = atts.getValue ("TotalDiscountItemDescription");
			totalDiscountGlobalItemDescription =  atts.getValue ("TotalDiscountGlobalItemDescription");
			totalDiscountDescription = atts.getValue ("TotalDiscountDescription");

			replaceCRLFinPDF =  com.norsarel.asr.POSConfigurations.getBooleanAttribute (atts,"ReplaceCRLFinPDF", false);

			alwaysSendConfig =  com.norsarel.asr.POSConfigurations.getBooleanAttribute (atts,"AlwaysSendConfig", true);

			formatEanToNumber = com.norsarel.asr.POSConfigurations.getBooleanAttribute (atts,"FormatEanToNumber", false);

			fillEanWithZero = com.norsarel.asr.POSConfigurations.getBooleanAttribute (atts,"FillEanWithZero", false);

			saveFolioInJournal =  com.norsarel.asr.POSConfigurations.getBooleanAttribute (atts,"SaveFolioInJournal", false);

			itemLength = com.norsarel.asr.POSConfigurations.getIntegerAttribute (atts, "ItemLength", 13);

			useAdditionalDescriptionInItem =  com.norsarel.asr.POSConfigurations.getBooleanAttribute (atts,"UseAdditionalDescriptionInItem", false);

			useNewCalcDiscount =  com.norsarel.asr.POSConfigurations.getBooleanAttribute (atts,"UseNewCalcDiscount", false);

			invoiceCedible = com.norsarel.asr.POSConfigurations.getBooleanAttribute (atts,"InvoiceCedible", true);

			NCCedible = com.norsarel.asr.POSConfigurations.getBooleanAttribute (atts,"NCCedible", false);

			NDCedible = com.norsarel.asr.POSConfigurations.getBooleanAttribute (atts,"NDCedible", false);

			pplOriginalCodeFreeCreditNote = com.norsarel.asr.POSConfigurations.getIntegerAttribute (atts, "PplOriginalCodeFreeCreditNote", 35);

			dteGDEnabled = com.norsarel.asr.POSConfigurations.getBooleanAttribute (atts,"DTEGDEnabled", true);

			longFolio = com.norsarel.asr.POSConfigurations.getBooleanAttribute (atts,"LongFolio", false);

			mayoristaEnabled = com.norsarel.asr.POSConfigurations.getBooleanAttribute (atts,"MayoristaEnabled", false);

			version = com.norsarel.asr.POSConfigurations.getIntegerAttribute (atts, "Version", version);
			dteGdTipoDespacho = com.norsarel.asr.POSConfigurations.getIntegerAttribute (atts, "DteGdTipoDespacho", 1);
			dteGdTipoTraslado = com.norsarel.asr.POSConfigurations.getIntegerAttribute (atts, "DteGdTipoTraslado", 2);
			pathLogo = atts.getValue ("PathLogo");

			redondeoTitulo = atts.getValue ("RedondeoTitulo");
			redondeoFiscal = atts.getValue ("RedondeoFiscal");

			tendersToPlat = com.norsarel.asr.POSConfigurations.getBooleanAttribute (atts,"TendersToPlat", false);

			// Handler and TransactionAmountsClassName change only when present, so an absent
			// attribute keeps the previous value. The handler class is instantiated by
			// Util.createInstance and must implement IPplHandler, or the cast throws
			// ClassCastException.
			if (atts.getValue ("Handler") != null)
	   			handler = (IPplHandler) Util.createInstance (atts.getValue ("Handler"));

			if (atts.getValue ("TransactionAmountsClassName") != null)
				transactionAmountsClassName = atts.getValue ("TransactionAmountsClassName");

			newTaxCalcEnabled = com.norsarel.asr.POSConfigurations.getBooleanAttribute (atts, "NewTaxCalcEnabled", true);

    	} else if (name.equals ("PaperLess-ConversionTaxes")) {
    		// This element only sets these two options; the mappings themselves come from
    		// PaperLess-Tax elements.
    		pplVatCode = com.norsarel.asr.POSConfigurations.getIntegerAttribute (atts,"PPLVatCode", 0);
			groupByPplTaxCode = com.norsarel.asr.POSConfigurations.getBooleanAttribute (atts,"GroupByPplTaxCode", false);
    	} else if (name.equals ("PaperLess-HeaderGDDTE")) {
	   		dteGDHeaderLines.add (atts.getValue ("Line") );
	    } else if (name.equals ("PaperLess-HeaderTIDTE")) {
	   		dteTIHeaderLines.add (atts.getValue ("Line") );
	    }else if (name.equals ("PaperLess-HeaderDTE")) {
	   		dteHeaderLines.add (atts.getValue ("Line") );
	    } else if (name.equals ("PaperLess-HeaderManualMode")) {
	   		manualHeaderLines.add (atts.getValue ("Line") );
		} else if (name.equals ("PaperLess-SuperoMaximoItemsMessage")) {
			superoCantidadMaximaItemsPermitidos = atts.getValue ("Message");
    	} else if (name.equals ("PaperLess-Tax")) {
    		// A missing ItemTax or PPLTax defaults to 0, so such an element still adds a mapping
    		// and takes getPplTaxCode out of pass-through mode.
    		int itemTax = com.norsarel.asr.POSConfigurations.getIntegerAttribute (atts,"ItemTax", 0);
    		int pplTax = com.norsarel.asr.POSConfigurations.getIntegerAttribute (atts,"PPLTax", 0);
    		addTaxConversion (itemTax, pplTax);
    	}	else if (name.equals ("PaperLess-Document-Header-Name")) {
    		int tipoDoc = com.norsarel.asr.POSConfigurations.getIntegerAttribute (atts,"Document", 0);
    		// Overrides the document-type name shown for <TIPO DOC> in parseLines; a later element
    		// for the same number replaces an earlier one.
    		tipoDocumentConversion.put (new Integer (tipoDoc), atts.getValue ("Name"));
		}	else if (name.equals ("PaperLess-TextTaxRetention")) {
			textRetention = atts.getValue ("Text");
		}
	}

	/**
	 * Elements with text content are ignored.
	 */
	public void configure (String name, Attributes atts,  String s) {

	}

	/**
	 * After trimming and removing hyphens and dots, the last two characters are the check value:
	 * 10 or more becomes K, anything less its number. When Util.parseInt reads the tail as
	 * decimal, "12.345.678-10" gives "12345678K" and "12.345.678-05" gives "123456785". Null
	 * returns null, and fewer than two remaining characters throws
	 * StringIndexOutOfBoundsException.
	 */
	public static String stringToRut (String number) {
		if (number != null) {
			number = number.trim ();
			number = number.replaceAll ("\\-","");
			number = number.replaceAll ("\\.","");
			String s = number.substring (0,number.length ()-2);
			int d = Util.parseInt (number.substring (number.length ()-2));
			if (d >= 10)
				return s+"K";
			else
				return s+d;
		}
		return null;
	}
}
