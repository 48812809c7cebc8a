package com.norsarel.asr;

import java.util.List;

/**
 * Extract portion of an input result using begin and end index
 */
class MICRStaticField extends InputDataEntry implements MICRField
{
    private int beginIndex;
    private int endIndex;


    /**
     * Constructor providing input
     * @param ID
     */
    public MICRStaticField(String ID, int beginIndex, int endIndex)
    {
        super(ID, new Integer(0));
        this.beginIndex = beginIndex - 1;
        this.endIndex = endIndex;
    }


    private void extractField(String micrResultAction)
    {
        // When the input is shorter than the end index, resultInput keeps its previous value.
        if (micrResultAction.length() >= endIndex)
            resultInput = micrResultAction.substring (beginIndex, endIndex);
    }
    
    
    /**
     * Add input result.
     * @param actionResultList   List of results
     * @param micrResultAction Result for action
     */
    public void addResults(List<InputResult> actionResultList, String micrResultAction)
    {
        extractField(micrResultAction);
        super.addResults(actionResultList);
    }


    /**
     * Nothing to execute; always succeeds.
     */
    public boolean executeInput(List actionResultList, Item item)
    {
        return true;
    }
}
