/*
 * Holds one string constant naming the afterSalesTl event.
 */
package com.norsarel.asr;

public class CLAEventConstants
{
  public static final String AFTER_SALES_TL_EVENT_NAME = "afterSalesTl";
}
