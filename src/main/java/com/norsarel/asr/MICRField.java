package com.norsarel.asr;

import java.util.List;

/**
 * MICR Field Interface
 */
interface MICRField
{
    /**
     * Add results for extracting of MICR code
     * @param resultList   List of results
     * @param micrResultAction Result for action
     */
    void addResults(List<InputResult> resultList, String micrResultAction);
}
