package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.io.Serializable;

/**
 * The <code>ValidationPrinterCommand</code> class implements printer commands for jpos.
 *
 */
class ValidationPrinterCommand implements ValidationElement, Serializable
{
	// Parameter of the printer command.
	private String commandParameter;

	// Enumerator to define each of the printer commands.
	static final int COMMAND_UNKNOWN = 0;
	/**
	 * The four rotation constants must stay consecutive and in this order. printText turns them
	 * into the offsets 0..3 by subtracting COMMAND_ROTATION_NORMAL.
	 */
	static final int COMMAND_FLIP_SLIP = 1;
	static final int COMMAND_ROTATION_NORMAL = 2;
	static final int COMMAND_ROTATION_R90 = 3;
	static final int COMMAND_ROTATION_L90 = 4;
	static final int COMMAND_ROTATION_180 = 5;
	static final int COMMAND_SET_LINE_CHARS = 6;
	static final int COMMAND_LETTER_QUALITY_ON = 7;
	static final int COMMAND_LETTER_QUALITY_OFF = 8;
	static final int COMMAND_BOLD_ON = 9;
	static final int COMMAND_BOLD_OFF = 10;
	static final int COMMAND_SLP_LINE_SPACING = 11;
	static final int COMMAND_FONT_TYPEFACE = 12;
	static final int COMMAND_SCALE_WIDTH = 13;
	static final int COMMAND_SCALE_HEIGHT = 14;

	// The integer value of the current printer command object. {0..14}
	private int command;

	/**
	 * Constructor to initialize the instance variables.
	 * @param in_Command The current command.
	 */
	public ValidationPrinterCommand(int in_Command)
	{
		command = in_Command;
		// The parameter defaults to "0", so an integer command with no parameter set sends 0 to
		// the device.
		setCommandParameter("0");
	}

	/**
	 * This method prints the command to the printer.
	 * @param station Defines where the object is printed. Journal/Receipt/Slip
	 */
	public void printText(Itemdata item, int station, boolean propagateError)
	{

		switch(command)
		{
		case COMMAND_FLIP_SLIP:
			DevIo.slpFlip();
			break;
		case COMMAND_ROTATION_NORMAL:
		case COMMAND_ROTATION_R90:
		case COMMAND_ROTATION_L90:
		case COMMAND_ROTATION_180:
			// For example, COMMAND_ROTATION_L90 (4) minus COMMAND_ROTATION_NORMAL (2) passes 2 to
			// setRotation.
			DevIo.setRotation(command - COMMAND_ROTATION_NORMAL);
			break;
		case COMMAND_SET_LINE_CHARS:
		{
			int lineChars = getIntegerAttribute(commandParameter,0);
			// A parameter that is not a number is logged and replaced by 0, and 0 is still sent to
			// the device.
			DevIo.setLineChars(station, lineChars);
			break;
		}
		case COMMAND_LETTER_QUALITY_ON:
			DevIo.setLetterQuality(station, true);
			break;
		case COMMAND_LETTER_QUALITY_OFF:
			DevIo.setLetterQuality(station, false);
			break;
		case COMMAND_BOLD_ON:
			// Bold and slip line spacing take no station and ignore the station argument.
			DevIo.setBold(true);
			break;
		case COMMAND_BOLD_OFF:
			DevIo.setBold(false);
			break;
		case COMMAND_SLP_LINE_SPACING:
			DevIo.setSlpLineSpacing(getIntegerAttribute(commandParameter,0));
			break;
		case COMMAND_FONT_TYPEFACE:
			DevIo.setFontTypeFace(commandParameter);
			break;
		case COMMAND_SCALE_WIDTH:
			DevIo.setFontScaleWidth(getIntegerAttribute(commandParameter,0));
			break;
		case COMMAND_SCALE_HEIGHT:
			DevIo.setFontScaleHeight(getIntegerAttribute(commandParameter,0));
			break;

			//default is UNKNOWN COMMAND, and we will just ignore it.
		}
	}

	/**
	 * Returns defaultInt when s is null or cannot be parsed, for example "12a" gives 0. Only the
	 * parse failure is logged.
	 */
	public int getIntegerAttribute(String s, int defaultInt)
	{
		int intAttribute = defaultInt;
		try
		{
			if(s != null)
			{
				intAttribute = new Integer(s).intValue();
			}
		}
		catch(Exception e)
		{
			Log.group(getClass()).info("Parameter Value must be an integer");
		}
		return intAttribute;
	}

	/**
	 * Convert from a String representing the command to an integer constant defining the command.
	 * @param in_Command The command value expressed as a string.
	 * @return The ENUM constant which correspond to the passed in command.
	 */
	static int getCommandFromString(String in_Command)
	{
		// Null and unrecognized names give COMMAND_UNKNOWN, which printText skips without any
		// output or error.
		int result = COMMAND_UNKNOWN;

		if(in_Command == null) result = COMMAND_UNKNOWN;
		else if(in_Command.equalsIgnoreCase("FlipSlip")) result = COMMAND_FLIP_SLIP;
		else if(in_Command.equalsIgnoreCase("RotationNormal")) result = COMMAND_ROTATION_NORMAL;
		else if(in_Command.equalsIgnoreCase("RotationR90")) result = COMMAND_ROTATION_R90;
		else if(in_Command.equalsIgnoreCase("RotationL90")) result = COMMAND_ROTATION_L90;
		else if(in_Command.equalsIgnoreCase("Rotation180")) result = COMMAND_ROTATION_180;
		else if(in_Command.equalsIgnoreCase("SetLineChars")) result = COMMAND_SET_LINE_CHARS;
		else if(in_Command.equalsIgnoreCase("LetterQualityOn")) result = COMMAND_LETTER_QUALITY_ON;
		else if(in_Command.equalsIgnoreCase("LetterQualityOff")) result = COMMAND_LETTER_QUALITY_OFF;
		else if(in_Command.equalsIgnoreCase("BoldOn")) result = COMMAND_BOLD_ON;
		else if(in_Command.equalsIgnoreCase("BoldOff")) result = COMMAND_BOLD_OFF;
		else if(in_Command.equalsIgnoreCase("SlipLineSpacing")) result = COMMAND_SLP_LINE_SPACING;
		else if(in_Command.equalsIgnoreCase("FontTypeFace")) result = COMMAND_FONT_TYPEFACE;
		else if(in_Command.equalsIgnoreCase("ScaleWidth")) result = COMMAND_SCALE_WIDTH;
		else if(in_Command.equalsIgnoreCase("ScaleHeight")) result = COMMAND_SCALE_HEIGHT;

		return(result);
	}

	public String getText(Itemdata item)
	{
		return null;
	}

	public void setCommandParameter(String commandParameter)
	{
		this.commandParameter = commandParameter;
	}
}
