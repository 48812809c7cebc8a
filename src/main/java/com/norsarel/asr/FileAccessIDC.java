/*
 * A sequential file access file that also carries an IDC date, which callers set and read; the
 * shown code never uses it otherwise.
 */
package com.norsarel.asr;

class FileAccessIDC extends FileAccessSeqIo
{
    private int   IDCDate;
    
    FileAccessIDC(String localId, String fileAccessId, int fixSize, int recSize)
    {
        super(localId, fileAccessId, fixSize, recSize);
    }
    
    
    /**
     * @return the iDCDate
     */
    public int getIDCDate()
    {
        return IDCDate;
    }
    
    
    /**
     * @param date the iDCDate to set
     */
    public void setIDCDate(int date)
    {
        IDCDate = date;
    }
        

}
