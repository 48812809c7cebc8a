/*
 * Validates an input value against the result of an earlier data entry whose ID comes from the
 * options. validate succeeds when any entry with that ID holds an equal result, compared as text
 * or, with CompareAsInt, as parsed integers. create must run before validate.
 */
package com.norsarel.asr;

import java.util.List;
import java.util.Map;

/**
 * <p>Title: EqualDataEntry.java</p>
 *
 * <p>Description: Validation Routine for Retail Venta</p>
 *
 * <p>Customers: Common </p>
 *
 */

public class EqualDataEntry
    implements IValidationRoutine {

  private String dataEntry;

  private String errorMessage;

  private boolean compareAsInt = false;

  public void create(Map<String, String> options) {
    errorMessage = getStr(options, "Msg", "VALOR INVALIDO");
    // The ID option is required: unlike Msg and CompareAsInt it has no default here.
    dataEntry = options.get("ID").toString().trim();
    compareAsInt = getStr(options, "CompareAsInt","false").equalsIgnoreCase("true") ;
  }

  private String getStr(Map<String, String> options, String value, String def){
    String rtn = options.get(value);
    if(rtn==null) return def;

    // Underscores stand for spaces in option values, so "VALOR_INVALIDO" becomes "VALOR INVALIDO".
    rtn = rtn.replace('_',' ');
    return rtn;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  public long getTenderAmount() {
    return 0;
  }

  public boolean validate(List dataEntrys, String value) {
    if(dataEntrys != null){
      for(int i=0;i<dataEntrys.size();i++){
        InputResult result = (InputResult)dataEntrys.get(i);
        if(result.getID().equals(dataEntry)){
          if(compareAsInt){
            // With CompareAsInt, "007" equals "7", but a non-numeric value or result makes
            // parseInt throw.
            if(Integer.parseInt(value)==Integer.parseInt(result.getResult())) return true;
          }else{
            if(value.equals(result.getResult())) return true;
          }
        }
      }
    }
    return false;
  }

}
