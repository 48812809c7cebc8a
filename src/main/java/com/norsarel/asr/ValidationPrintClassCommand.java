/*
 * Adapts a class named at runtime to ValidationElement. The constructor instantiates it through
 * Util.createInstance and throws a RuntimeException when that yields null. The create, printText
 * and getText methods forward to that ICommand instance, with the last two casting the Itemdata
 * argument to Item.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Util;

import java.io.Serializable;
import java.util.Map;

public class ValidationPrintClassCommand implements ValidationElement, Serializable {
    private final ICommand instance;

    public ValidationPrintClassCommand(String className) {
        instance = (ICommand) Util.createInstance(className);
        if (instance == null)
            throw new RuntimeException("Cannot find class: " + className);
    }

	public void create(Map<String, String> options) {
		instance.create(options);
	}

    @Override
	public void printText(Itemdata item, int station, boolean propagateError) throws ValidationRePrintException, ValidationPrintException {
		// The cast throws ClassCastException when the element is given an Itemdata that is not an
		// Item.
		instance.printText((Item)item, station, propagateError);
	}

	@Override
	public String getText(Itemdata item) {
		return instance.getText((Item)item);
	}

    public interface ICommand {
        void create(Map<String, String> options);
        void printText(Item item, int station, boolean propagateError) throws ValidationRePrintException, ValidationPrintException;
        String getText(Item item);
    }
}
