package com.norsarel.asr;

import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Utilitarios para crear entradas de datos
 * 
 */
public class DataEntryUtils implements DataEntryTags {

	/**
	 * Crea un menu con los elementos dados. Se asume que todos tiene
	 * el mismo numero de digitos.
	 * @param caption Texto de la cabecera
	 * @param prompt Texto de la linea del prompt
	 * @param menu Elementos del menu
	 * @param digits Numero de digitos
	 */

	public static DataEntryMenuInput createMenuInput(String caption, String prompt, String menu[], int digits) {
		DataEntryMenuInput demi = new DataEntryMenuInput("MENU", new Integer(0), "SELECCION", caption, prompt, digits);

		for(int i = 1; i <= menu.length; i++) {
			// Options are numbered from 1 and each reference is "number|text". For example,
			// {"A","B"} gives "1|A" and "2|B".
			demi.addMenuElement(i, menu[i-1], Integer.toString(i) + "|" + menu[i-1]);
		}

		return demi;
	}

	/**
	 * Crea un menu con los elementos dados. Se asume que todos los referencias tiene
	 * el mismo numero de digitos.
	 * @param message Identificador de la entrada
	 * @param caption Texto de la cabecera
	 * @param prompt Texto de la linea del prompt
	 * @param menu Elementos del menu
	 * @param references Resultados referenciales
	 */

	public static DataEntryMenuInput createMenuInput(String message, String caption, String prompt, String menu[], String[] references) {
		DataEntryMenuInput demi = new DataEntryMenuInput("MENU", new Integer(0), message, caption, prompt, 2);

		// references must have at least as many elements as menu, or the loop throws
		// ArrayIndexOutOfBoundsException.
		for(int i = 0; i < menu.length; i++) {
			demi.addMenuElement(i + 1, menu[i],  references[i] + "|" + menu[i]);
		}

		return demi;
	}

	/**
	 * Crea un menu con los elementos dados.
	 * @param message Identificador de la entrada
	 * @param caption Texto de la cabecera
	 * @param prompt Texto de la linea del prompt
	 * @param menu Elementos del menu
	 * @param references Resultados referenciales
	 * @param digits Numero de digitos para el display de cada opcion
	 */
	public static DataEntryMenuInput createMenuInput(String message, String caption, String prompt, String menu[], String[] references, int digits) {
		DataEntryMenuInput demi = new DataEntryMenuInput("MENU", new Integer(0), message, caption, prompt, digits);

		for(int i = 0; i < menu.length; i++) {
			demi.addMenuElement(i + 1, menu[i],  references[i] + "|" + menu[i]);
		}

		return demi;
	}

	/**
	 * Crea un menu con los elementos dados.
	 * @param message Identificador de la entrada
	 * @param caption Texto de la cabecera
	 * @param prompt Texto de la linea del prompt
	 * @param index Indicadores de las opciones
	 * @param menu Elementos a mostrar en el menu
	 * @param references Resultados referenciales
	 */
	public static DataEntryMenuInput createMenuInput(String message, String caption, String prompt, String[] index, String menu[], String[] references) {
		DataEntryMenuInput demi = new DataEntryMenuInput("MENU", new Integer(0), message, caption, prompt, 2);

		for(int i = 0; i < menu.length; i++) {
			// Each index must parse as an int, or NumberFormatException is thrown. Option numbers
			// come from index, not from the position.
			demi.addMenuElement(Integer.parseInt(index[i]), menu[i],  references[i] + "|" + menu[i]);
		}

		return demi;
	}

	/**
	 * Crea un campo de entrada por teclado
	 * @param message Identificador de la entrada
	 * @param caption Texto de la cabecera
	 * @param prompt Texto de la linea del prompt
	 * @param min Minimo numero de digitos
	 * @param max Maximo numero de digitos
	 */
	public static DataEntryKeyInput	createKeyInput(String message, String caption, String prompt, int min, int max) {
		return new DataEntryKeyInput("INPUT", new Integer(0), message, caption, prompt, min, max, false);
	}

	/**
	 * Crea un campo de entrada por teclado con una mascara determinada
	 * @param message Identificador de la entrada
	 * @param caption Texto de la cabecera
	 * @param prompt Texto de la linea del prompt
	 * @param maskString Mascara en la forma #.##
	 * @param minDigits Minimo numero de digitos
	 */
	public static DataEntryKeyInput	createKeyInput(String message, String caption, String prompt, String maskString, int minDigits) {
		return new DataEntryKeyInput("INPUT", new Integer(0), message, caption, prompt, maskString, minDigits);
	}

	/**
	 * Crea un campo alfabetico
	 */
	public static DataEntryKeyInput	createAlphabeticKeyInput(String message, String caption, String prompt, int min, int max) {
		DataEntryKeyInput dataEntry = new DataEntryKeyInput("INPUT", new Integer(0), message, caption, prompt, min,max, false);
		dataEntry.setAlphabetic(true);
		return dataEntry;
	}

	/**
	 * Crea un campo alfabetico
	 * @deprecated usar createAlphabeticKeyInput
	 * @see #createAlphabeticKeyInput(String, String, String, int, int)
	 */
	@Deprecated
	public static DataEntryKeyInput	createAlfabeticKeyInput(String message, String caption, String prompt, int min, int max) {
		// The assert is checked only when assertions are enabled.
		assert Engine.isVersionCompatibility2() : "Deprecated method, use createAlphabeticKeyInput instead.";
		return createAlphabeticKeyInput(message, caption, prompt, min, max);
	}

	/**
	 * Crea un campo de entrada por teclado
	 * @param message Identificador de la entrada
	 * @param caption Texto de la cabecera
	 * @param prompt Texto de la linea del prompt
	 * @param digits Numero exacto de digitos
	 */
	public static DataEntryKeyInput	createExactKeyInput(String message, String caption, String prompt, int digits) {
		// The same value as minimum and maximum forces exactly that many digits.
		return new DataEntryKeyInput("INPUT", new Integer(0), message, caption, prompt, digits, digits, false);
	}

	/**
	 * Crea una entrada para montos con decimales
	 * @param message Identificador de la entrada
	 * @param caption Texto de la cabecera
	 * @param prompt Texto de la linea del prompt
	 * @param whole Numero de digitos para la parte entera
	 * @param decimals Numero de digitos para la parte decimal
	 */
	public static DataEntryKeyInput	createAmountInput(String message, String caption, String prompt, int whole, int decimals) {
		// With whole 5 and decimals 2, the mask is five '#', a point and two '#'. With decimals 0
		// or less, a plain field of 1 to whole digits is used.
		if (decimals > 0) {
			String mask = Util.padLeft("", whole, '#') + '.' 	+ Util.padLeft("", decimals, '#');
			
			return new DataEntryKeyInput("INPUT", new Integer(0), message, caption, prompt, mask, 1);
		} 
		else {
			return new DataEntryKeyInput("INPUT", new Integer(0), message, caption, prompt, 1, whole, false);
		}
	}

	/**
	 * Crea un campo numerico para montos enteros.
	 * @param message Identificador de la entrada
	 * @param caption Texto de la cabecera
	 * @param prompt Texto de la linea del prompt
	 * @param digits Maximo numero de digitos
	 */
	public static DataEntryKeyInput createNumericKeyInput(String message, String caption, String prompt, int digits) {
		return new DataEntryKeyInput("INPUT", new Integer(0), message, caption, prompt, 1, digits, false);
	}

    /**
     * Entrada de Datos para el ingreso de fechas
     * 
     * @param message    Identificador de la entrada
	 * @param caption Texto de la cabecera
	 * @param prompt Texto de la linea del prompt
     * @param format Formato de la fecha
     * @param date   Fecha por defecto
     * @return Entrada de datos para ingreso de fechas
     */
    public static DataEntryKeyInput createDateKeyInput(String message, String caption, String prompt, String maskString, String format, Date date) {

        // The minimum digit count is the pattern length, for example 6 for "ddMMyy". The default
        // entry is formatted with the same pattern.
        DataEntryKeyInput de = new DataEntryKeyInput("INPUT", new Integer(0), message, caption, prompt, maskString, format.length());
        if (date != null)
            de.setDefaultEntry(new SimpleDateFormat(format).format(date));

        return de;
    }
    
    /**
     * Entrada de Datos para el ingreso de una cantidad sin decimales.
     * 
     * @param message    Identificador de la entrada
	 * @param caption Texto de la cabecera
	 * @param prompt Texto de la linea del prompt
     * @param maskString Mascara a aplicar 
     * @param limiteInf Limite inferior del monto, o -1 para aceptar cualquier monto no negativo
     * @return Valor numerico, o -1 si se cancela la entrada
    */
    public static int askAmount(String message, String caption, String prompt, String maskString, long limiteInf) {
        DataEntryKeyInput input = createKeyInput(message, caption, prompt, maskString, 0);
        int findStatus = -1;
        // Asks again until a value is accepted or the input is cancelled. Only cancelling returns
        // -1 from the end of the method.
        while (input.execute(new ArrayList(), Item.create())) {
            findStatus = -1;
            try {
                // Points from the mask are removed before parsing, so "1.250" becomes 1250. A
                // parse failure is logged and gives -1.
                findStatus = Integer.parseInt(input.getResult().replaceAll("\\.",""));
            } catch (Exception e) {
                Log.group(DataEntryUtils.class).error(e);
                findStatus = -1;
            }
            if  ( (limiteInf == -1 && findStatus >= 0) || (findStatus >= limiteInf))  return findStatus;
            RunTime.get().panel.clearLink("MONTO FUERA DE RANGO", 1);
        }
        return -1;
    }

    public static int countNumberOfDigits(int length) {

       int tmp = length;

       int count = 0;

       // Zero and negative numbers give 0. For example, 1234 gives 4.
       while (tmp > 0) {
           tmp /= 10;
           count++;
       }

       return count;

    }

}
