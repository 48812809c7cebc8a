/*
 * Splits a validation template into plain-text runs and angle-bracket tags once, at construction,
 * and then hands them out one at a time as ValidationElement objects. The constructor calls
 * splitText to fill the token list, and hasNext and nextObject walk that list by index. Each token
 * first has its bracketed style markers replaced with ESC sequences. A token starting with '<'
 * goes to parseCommand, which builds a barcode or printer command; any other token becomes a
 * ValidationLine holding a single text element. Unknown or malformed tags, and an exhausted
 * iterator, yield null instead of an exception.
 */
package com.norsarel.asr;

import java.util.ArrayList;
import java.util.List;

/**
 * This iterator is used to get a token by token interation on 
 * the srgString
 */

public class ValidationElementIterator {
	private static final char ESC = '\u001B';
	private String text;
	private int index;
	private List<String> tokens;
	private Validation validation;
	
	public ValidationElementIterator (String text, Validation validation) {
		this.text = text;
		index = 0;
		tokens = new ArrayList<String> ();
		this.validation = validation;
		splitText ();
	}

	private void splitText () {
		int beginIndex = 0;
		int endIndex;

		int lastIndex = 0;
		// Tags may nest, and the depth counter keeps the whole outer tag as one token. For
		// "ab<X:<Y>>cd" the tokens are "ab", "<X:<Y>>" and "cd": depth goes 1, 2, 1, 0 across the
		// two '<' and two '>'.
		while ((beginIndex = text.indexOf ("<", lastIndex)) >= 0) {
			/* The token so far looks like an html tag */
			if (beginIndex > lastIndex) {
				tokens.add (text.substring (lastIndex, beginIndex));
			}
			int deep = 1;
			endIndex = beginIndex + 1;
			// Manage nestes tags
			while ((deep > 0) && (endIndex < text.length ())) {
				if (text.charAt (endIndex) == '>') {
					deep--;
				} else if (text.charAt (endIndex) == '<') {
					deep++;
				}
				endIndex++;
			} 
			if (deep == 0) {
				tokens.add (text.substring (beginIndex, endIndex));
				lastIndex = endIndex;
			} else {
				// When a '<' is never closed, the next search starts one past it, so the rest of
				// the text is picked up by later tokens or by the tail.
				lastIndex = beginIndex + 1;
			}
		}
		if (text.length () > lastIndex) {
			/* The last token (could be everything!) */
			tokens.add (text.substring (lastIndex));
		}
	} // end splittText

	public boolean hasNext () {
		if (tokens.size () > index) {
			return true;
		}
		return false;
	}

	public ValidationElement nextObject () {
		String token;

		if (!hasNext ()) {
			return null;
		}
		// The post-increment consumes each token once, and tokens are never empty, so the
		// charAt(0) below is in range.
		token = tokens.get (index++);
		// is token to be ESC processed?
		token = replaceESCSequences (token);
		// The replacements only touch bracketed markers, so a tag keeps its leading '<' and is
		// still recognised here.
		if (token.charAt (0) == '<') {
			// Handle the command object
			return parseCommand (token);
		}
		// 'normal' text stuff
		ValidationLine element = new ValidationLine (validation);
		element.addValidationPrintElement (new ValidationPrintTextElement (token));
		return element;
	}

	/**
	 * Here the chars are replaced with the related ESC sequences
	 * @param text
	 *            The originating string
	 * @return the processed string
	 */
	
	private static String replaceESCSequences (String text) {
		// Bold under to be processed ?
		text = text.replaceAll ("\\[BoldOn\\]", ESC + "|bC");				
		text = text.replaceAll ("\\[BoldOff\\]", ESC + "|N");
		
		// Rev video to be processed ?
		text = text.replaceAll ("\\[ReversoVideoOn\\]" , ESC + "|rvC");		
		text = text.replaceAll ("\\[ReversoVideoOff\\]", ESC + "|N");
		
		// Double wide to be processed ?
		text = text.replaceAll ("\\[DoubleWide\\]" , ESC + "|2C");
		
		// Double high to be processed ?
		text = text.replaceAll ("\\[DoubleHigh\\]" , ESC + "|3C");
		
		// Double wide & high to be processed ?
		text = text.replaceAll ("\\[DoubleWideHigh\\]" , ESC + "|4C");
		
		text = text.replaceAll ("\\[SingleWideHigh\\]" , ESC + "|1C");
		return text;
	}

	private ValidationElement parseCommand (String command) {
		// Uppercasing makes tag names case-insensitive, but it also uppercases every parameter
		// value, including barcode data.
		command = command.toUpperCase ();
		// Dropping the trailing '>' keeps it out of the last split parameter.
		if (command.charAt (command.length () - 1) == '>') {
			command = command.substring (0, command.length () - 1);
		}
		// is command a barcode ?
		if (command.startsWith ("<BARCODE:")) {
			// The fields are taken in order after "<BARCODE": data, symbology, height, width,
			// alignment and text position. A missing field or a non-numeric height or width
			// throws, and the catch turns that into null. Data that contains ':' shifts the later
			// fields.
			String[] parameters = command.split (":");
			try {
				String data = parameters[1];
				int symbology =
					ValidationPrinterBarCode.getSymbologyFromString (parameters[2]);
				int height = Integer.parseInt (parameters[3]);
				int width = Integer.parseInt (parameters[4]);
				int alignment =
					ValidationPrinterBarCode.getAlignmentFromString (parameters[5]);
                int textPosition =
                    ValidationPrinterBarCode.getTextPositionFromString (parameters[6]);
				ValidationPrinterBarCode barCode = new ValidationPrinterBarCode (data, symbology, height, width, alignment, textPosition);
				return barCode;
			} catch (Exception e) {
				return null;
			}
		} else if(command.startsWith ("<LINECHARS:")) {
            String[] parameters = command.split (":");
            try {
                int lineChars = Integer.parseInt (parameters[1]);
                // The count is parsed and re-stringified, so non-numeric input is rejected and
                // "040" is passed on as "40".
                ValidationPrinterCommand setLineChars = new ValidationPrinterCommand(6);
                setLineChars.setCommandParameter(String.valueOf(lineChars));
                return setLineChars;
            } catch (Exception e) {
                return null;
            }
        } else if(command.startsWith ("<LETTERQUALITYON")) {
            return new ValidationPrinterCommand(7);
        } else if(command.startsWith ("<LETTERQUALITYOFF")) {
            return new ValidationPrinterCommand(8);
        } else if(command.startsWith ("<BOLDON")) {
            return new ValidationPrinterCommand(9);
        } else if(command.startsWith ("<BOLDOFF")) {
            return new ValidationPrinterCommand(10);
        } else if(command.startsWith ("<FONTTYPEFACE:")) {
            return getValidationPrinter(command, 12);
        } else if(command.startsWith ("<SCALEWIDTH:")) {
            return getValidationPrinter(command, 13);
        } else if(command.startsWith ("<SCALEHEIGHT:")) {
            return getValidationPrinter(command, 14);
		}
		return null;
	}

	/**
	 * Passes the text between the first and second ':' unchanged. Anything after a second ':' is
	 * dropped, and a tag with no parameter gives null.
	 */
	private ValidationPrinterCommand getValidationPrinter (String command, int cmd) {
		String[] parameters = command.split (":");
		try {
			String valParam = parameters[1];
			ValidationPrinterCommand valComman = new ValidationPrinterCommand(cmd);
			valComman.setCommandParameter(valParam);
			return valComman;
		} catch (Exception e) {
			return null;
		}
	}
}
