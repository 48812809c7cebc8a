/*
 * Maps one tender code to another. An instance matches a Tender by code and, when idDataEntry is
 * set, also by the exact value of that data entry; getLiderTenderCode then gives the mapped code.
 */
package com.norsarel.asr.switch_bbr;

import com.norsarel.asr.Tender;

public class TenderConvertion
{
  private int asrTenderCode;
  private int liderTenderCode;
  private String idDataEntry;
  private String dataEntryValue;

  public TenderConvertion(int asrTenderCode, int liderTenderCode, String idDataEntry, String dataEntryValue)
  {
    this.asrTenderCode = asrTenderCode;
    this.liderTenderCode = liderTenderCode;
    this.idDataEntry = idDataEntry;
    this.dataEntryValue = dataEntryValue;
  }

  /**
   * A null or empty idDataEntry lets the code alone decide. Otherwise a missing or empty entry
   * never matches, and the value must equal dataEntryValue exactly, case included.
   */
  public boolean isAsrTender(Tender tender)
  {
    if (tender.getTenderCode() == this.asrTenderCode)
    {
      if (this.idDataEntry == null || this.idDataEntry.length() == 0)
      {
        return true;
      }
      else
      {
        String value = tender.getDataEntry(this.idDataEntry);
        if (value == null || value.length() == 0)
        {
          return false;
        }
        else
        {
          return dataEntryValue.equals(value);
        }
      }
    }
    else
    {
      return false;
    }
  }

  public int getLiderTenderCode()
  {
    return liderTenderCode;
  }

  public int getAsrTenderCode()
  {
    return asrTenderCode;
  }
}
