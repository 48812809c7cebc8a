/*
 * Validation routine for card entries. It rejects a number whose characters in a configured range
 * equal a configured prefix, and otherwise uses the result of TarjetaPresto.validaTarjeta. create
 * must run first for the prefix check to apply; without it, only the library check runs.
 */
package com.norsarel.asr.switch_bbr;

import cl.bbr.payment.TarjetaPresto;

import com.norsarel.asr.IValidationRoutine;

import java.util.List;
import java.util.Map;

public class TarjetaPrestoValidation implements IValidationRoutine
{
  private String expectedIndex = null;
  private int startIndex = 0;
  private int endIndex = 1;
  private String errorMessage = "Seleccionar Menu Lider Mastercard";

  /**
   * Keys are read by map size: "1" is the prefix, "2" the start, "3" the end, and "4" and "5" (the
   * delimiter and message) are read together from size five on. replaceAll treats the delimiter as
   * a regular expression, so "_" turns "USE_OTHER_MENU" into "USE OTHER MENU".
   */
  public void create(Map<String, String> options)
  {
    if (options != null && options.size() >= 1)
    {
      expectedIndex = options.get("1").trim();
      if (options.size() >= 2)
      {
        startIndex = Integer.parseInt(options.get("2").trim());
        if (options.size() >= 3)
        {
          endIndex = Integer.parseInt(options.get("3").trim());
          if (options.size() >= 5)
          {
            String errorMessageDelimiter = options.get("4").trim();

            errorMessage = options.get("5").trim().replaceAll(errorMessageDelimiter, " ");
          }
        }
      }
    }
  }

  public String getErrorMessage()
  {
    return errorMessage;
  }

  public long getTenderAmount()
  {
    return 0;
  }

  public boolean validate(List dataEntrys, String value)
  {
    boolean retVal = true;
    final String nroTarjeta = getNroTarjeta(value);

    if(expectedIndex != null && nroTarjeta.length() >= endIndex)
    {
    	// A card number shorter than endIndex cannot carry the prefix.
    	final String prefix =  nroTarjeta.substring(startIndex, endIndex).trim(); 
    	  if (prefix.equals(expectedIndex))
          {
            retVal = false;
          }
    }
    
    if (retVal)
    {
      // The library check runs only when the prefix did not match.
      retVal = TarjetaPresto.validaTarjeta(nroTarjeta);
    }

    return retVal;
  }

  private static String getNroTarjeta(String nro)
  {
    if (nro.indexOf('=') >= 0)
    {
      return nro.substring(0, nro.indexOf('='));
    }
    else
    {
      return nro;
    }
  }
}
