/*
 * Reads one entry of a numbered IDC control file on the server: it points at the IDC_CTRL file
 * whose suffix comes from the number, finds the record keyed by the position, and takes a begin
 * and an end date from it.
 */
package com.norsarel.asr;

class FileAccessIDCControl  extends FileAccessDatIo
{
  private int dateBegin;
  private int dateEnd;
  
  FileAccessIDCControl()
  {
      super("CTR","",0,19);
  }
  
  public boolean readBackup(int number, int pos)
  {
      boolean result = false;
      setFileAccessId("[IDCFiles]IDC_CTRL." + editNum(number,3));
      int len =  find(editNum(pos, 3));
      if (len > 0)
      {
          // The begin date follows 4 skipped characters and the end date 1 more skipped character.
          dateBegin = skip(4).scanNum(6);
          dateEnd   = skip(1).scanNum(6);
          result    = true;
      }
      // The file is closed whether or not the entry was found.
      closeFileAccess();
      return result;
  }
  
  public int getDateBegin() 
  {
      return dateBegin;
  }
  
  public int getDateEnd()
  {
      return dateEnd;
  }
  
  
}
