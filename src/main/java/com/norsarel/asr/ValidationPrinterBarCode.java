package com.norsarel.asr;

import com.norsarel.jposservice.utils.BarCodeParam;

import java.io.Serializable;

/**
 * The <code>ValidationPrinterBarCode</code> object implements jpos bar code printing.
 * Bar code can be printed on slip, journal, receipt.
 *
 */
public class ValidationPrinterBarCode implements ValidationElement, Serializable {
	
	// These fields will correspond to the values passed to DevIo.tpmLabel.
	private String data;
	private int symbology;
	private int height;
	private int width;
	private int alignment;
	private int textPosition;

	public ValidationPrinterBarCode(String data, int symbology, int height, int width, int alignment, int textPosition)
	{
		this.data = data;
		this.symbology = symbology;
		this.height = height;
		this.width = width;
		this.alignment = alignment;
		this.textPosition = textPosition;
	}
	
	// For documentation, look at inherited method(s) under hierarchy
	public void printText(Itemdata item, int station, boolean propagateError)
	{
		// Flag 0x100 also sends the bar code to the persistent printing station; it is stripped before printing.
		if ((station & 0x100) > 0)
		{
			// The flag bit is cleared first so that both the persistent station and tpmLabel
			// receive the plain station number.
			station &= ~0x100;
			BarCodeParam soBarCode = new BarCodeParam();
			soBarCode.setStation(station);
			soBarCode.setData(data);
			soBarCode.setSymbology(symbology);
			soBarCode.setHeight(height);
			soBarCode.setWidth(width);				
			soBarCode.setAlignment(alignment);
			soBarCode.setTextPosition(textPosition);
			soBarCode.setData(data);
			
			// The bar code is serialized with all its parameters before the normal print below, so
			// it is printed twice: once here and once by tpmLabel.
			ValidationMgr.getInstance().persitentPrintingStation.print(Validation.toBase64String(soBarCode));
		}
		
		// Runs for every station, with or without the 0x100 flag.
		DevIo.tpmLabel(station, data, symbology, height, width, alignment, textPosition);
	}
	
	// For documentation, look at inherited method(s) under hierarchy
	public String getText(Itemdata item)
	{
		// Bar codes have no text form, so callers get null rather than a string.
		return null;
	}

	/**
	 * Convert from a String value representing the input symbology code to appropriate symbology code required
	 * by the tpmLabel method.
	 */
	
	public static int getSymbologyFromString(String in_Symbology)
	{
		// Null and any unrecognized name both fall back to 104, the same code as "EAN13", so a
		// misspelled symbology prints as EAN13 instead of failing.
		int result = 104;
		
		if(in_Symbology == null) {
			result = 104;
		}
		else if(in_Symbology.equalsIgnoreCase("EAN13")) {				
			result = 104;
		}
		else if(in_Symbology.equalsIgnoreCase("EAN8")) {
			result = 103;
		}
		else if(in_Symbology.equalsIgnoreCase("UPCA")) {
			result = 101;
		}
		else if(in_Symbology.equalsIgnoreCase("UPCE")) {
			result = 102;
		}
		else if(in_Symbology.equalsIgnoreCase("EAN128")) {
			// "EAN128" and "CODE128" map to different codes (120 and 110), so the two names are
			// not interchangeable.
			result = 120;
		}
		else if(in_Symbology.equalsIgnoreCase("TF")) {
			result = 105;
		}
		else if(in_Symbology.equalsIgnoreCase("ITF")) {
			result = 106;
		}
		else if(in_Symbology.equalsIgnoreCase("CODE39")) {
			result = 108;
		}
		
		else if(in_Symbology.equalsIgnoreCase("CODE93")) {
			result = 109;
		}
		else if(in_Symbology.equalsIgnoreCase("CODE128")) {
			result = 110;
		}
		else if(in_Symbology.equalsIgnoreCase("PDF417")) {
			result = 201;
		}
		else if(in_Symbology.equalsIgnoreCase("QRCODE")) {
			result = 204;
		}
		return(result);
	}

	/**
	 * Convert from a String value representing the Text Position in this object to a jpos spec defined constant.
	 * @param in_TextPosition The text position for the bar code expressed as a string {"none", "above", "below"}
	 * @return The jpos spec defined constant which correspond to the passed in text position.
	 */
	public static int getTextPositionFromString(String in_TextPosition)
	{
		// Null and unrecognized strings fall back to -11, the same as "NONE", so bad input prints
		// no text rather than failing.
		int result = -11;
		
		if(in_TextPosition == null) 
			result = -11;
		else if(in_TextPosition.equalsIgnoreCase("NONE")) 
			result = -11;
		else if(in_TextPosition.equalsIgnoreCase("ABOVE")) 
			result = -12;
		else if(in_TextPosition.equalsIgnoreCase("BELOW")) 
			result = -13;
		return(result);
	}

	/**
	 * Convert from a String value representing the Alignment Position in this object to a jpos spec defined constant.
	 * @param in_Alignment The alignment Position for the bar code expressed as a string {"LEFT", "CENTER", "RIGHT"}
	 * @return The jpos spec defined constant which correspond to the passed in alignment position.
	 */
	public static int getAlignmentFromString(String in_Alignment)
	{
		// Null and unrecognized strings fall back to -1, the same as "LEFT".
		int result = -1;
		
		if(in_Alignment == null) 
			result = -1;
		else if(in_Alignment.equalsIgnoreCase("LEFT")) 
			result = -1;
		else if(in_Alignment.equalsIgnoreCase("CENTER"))
			result = -2;
		else if(in_Alignment.equalsIgnoreCase("RIGHT"))
			result = -3;
		return(result);
	}

	/**
	 * Convert from a symbology constant, defined by the jpos spec, to its string value.
	 * @param in_Symbology The symbology constant defined within the jpos spec.
	 * @return The string value that corresponds to the symbology value that was passed to the method.
	 */
	public static String getSymbologyToString(int in_Symbology)
	{
		// The names returned here do not always match the case that getSymbologyFromString
		// expects, for example "Ean13". Round trips still work only because the parser compares
		// with equalsIgnoreCase.
		String result = "EAN13";
		
		if(in_Symbology == 104) 				
			result = "Ean13";
		else if(in_Symbology == 103) 	
			result = "Ean8";
		else if(in_Symbology == 101) 			
			result = "UPCA";
		else if(in_Symbology == 102) 	
			result = "UPCE";
		else if(in_Symbology == 120)
			result = "Ean128";
		else if(in_Symbology == 105) 
			result = "TF";
		else if(in_Symbology == 106) 
			result = "ITF";
		else if(in_Symbology == 108)
			result = "Code39";
		else if(in_Symbology == 109)
			result = "Code93";
		else if(in_Symbology == 110)
			result = "Code128";
		else if(in_Symbology == 201)
			result = "Pdf417";
		else if(in_Symbology == 204)
			result = "QRCODE";
		return(result);
	}

	/**
	 * Convert from a Text Position jpos constant, defined by the jpos spec, to its string value.
	 * @param in_TextPosition The Text Position constant defined within the jpos spec.
	 * @return The string value that corresponds to the Text Position value that was passed 
	 * 			to the method. {"none", "above", "below"}
	 */
	public static String getTextPositionToString(int in_TextPosition)
	{
		// Unknown codes come back as "none", so converting a code to text and back can change its
		// value.
		String result = "none";
		if(in_TextPosition == -11) result = "none";
		else if(in_TextPosition == -12) result = "above";
		else if(in_TextPosition == -13) result = "below";		
		return(result);
	}

	/**
	 * Convert from a Alignment jpos constant, defined by the jpos spec, to its string value.
	 * @param in_Alignment The Alignment constant defined within the jpos spec.
	 * @return The string value that corresponds to the passed in Alignment value.
	 */
	public static String getAlignmentToString(int in_Alignment)
	{
		// Code -2 comes back as "centered", but getAlignmentFromString only accepts "CENTER", so
		// parsing "centered" gives -1 (left).
		String result = "left";
		if(in_Alignment == -1) result = "left";
		else if(in_Alignment == -2) result = "centered";
		else if(in_Alignment == -3) result = "right";		
		return(result);
	}
	
}
