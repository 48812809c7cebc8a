/*
 * Extracts part of one field of a MICR code line, where a letter ends one field and starts the
 * next. addResults cuts out field fieldNumber with getField. It then slices that field by the
 * constructor's 1-based begin and end positions into resultInput before calling the inherited
 * addResults. executeInput does nothing and returns true.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.util.List;

import org.apache.log4j.Level;

class MICRDynamicField extends InputDataEntry implements MICRField
{

    private int fieldNumber;

    private int beginIndex;

    private int endIndex;

    public MICRDynamicField(String ID, int fieldNumber, int beginIndex, int endIndex)
    {
        super(ID, new Integer(0));
        this.fieldNumber = fieldNumber;
        // The begin position becomes 0-based and the end stays exclusive, so begin 3 and end 5
        // take the third through fifth characters.
        this.beginIndex = beginIndex - 1;
        this.endIndex = endIndex;
    }


    private void extractField(String micrResultAction)
    {
        String field = getField(micrResultAction);
        // When endIndex is 0 or the field is shorter than endIndex, the rest of the field from
        // beginIndex is taken, or "" if the field is shorter than beginIndex.
        if (field.length() >= endIndex && endIndex > 0)
        {
            resultInput = field.substring(beginIndex, endIndex);
        }
        else
        {
            resultInput = field.length() >= beginIndex ? field.substring(beginIndex) : "";
        }
    }


    private String getField(String micrCode)
    {
        String field = "";
        try
        {
            int beginIndex = 0;
            int endIndex;
            int fieldCount;

            if (isSeparatorDigit(micrCode.charAt(0)))
            {
                beginIndex++;
            }
            fieldCount = 1;
            // Example: "A123B456C78" with fieldNumber 2 skips the leading A, stops on B at index
            // 4, then steps to 5; the end stops on C at 8, giving "456".
            while (fieldCount < fieldNumber)
            {
                beginIndex++;
                if (isSeparatorDigit(micrCode.charAt(beginIndex)))
                {
                    fieldCount++;
                }
            }
            if (fieldNumber > 1)
            {
                beginIndex++;
            }
            endIndex = beginIndex;

            do
            {
                endIndex++;
            }
            while (endIndex < micrCode.length() && !isSeparatorDigit(micrCode.charAt(endIndex)));

            field = micrCode.substring(beginIndex, endIndex);
        }
        catch (Exception e)
        {
            // Any exception, for example indexing past the end when there are too few separators,
            // is logged and leaves field as "".
            Log.stackTrace(Level.ERROR, getClass(), e);
        }
        return field;
    }


    private boolean isSeparatorDigit(char character)
    {
        return ((character >= 'a' && character <= 'z') || (character >= 'A' && character <= 'Z'));
    }


    public void addResults(List<InputResult> actionResultList, String micrResultAction)
    {
        extractField(micrResultAction);
        super.addResults(actionResultList);
    }


    public boolean executeInput(List actionResultList, Item item)
    {
        return true;
    }
}
