/*
 * Extends DatIo so records can be read and written either locally or through the shared file
 * access client in Basis.fileAccessIo, chosen per call by sel: values above -1 use the server, -1
 * or less the local DatIo. The server file is opened on first use and registered once with the
 * client, so the client can reset its handle to -1 when the connection drops and the next access
 * reopens it. succeful and errorCode hold the outcome of the last operation.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

public class FileAccessDatIo extends DatIo
{
    static final int COMUNICATION_ERROR = -999;
    static final int FILE_NOT_FOUND_ERROR = 1;

    private String fileAccessId;
    int recSize;
    /**
     * -1 means no server file is open.
     */
    int handleFileAccess;
    private int keySize = 0;
    private String fileType;
    boolean succeful;
    private int errorCode;

    boolean registered;
    private int recordNumber;

    public FileAccessDatIo(String localId, String fileAccessId, int fixSize, int recSize)
    {
        this(localId, fileAccessId, fixSize, recSize, 0, "ASCII");
    }

    public FileAccessDatIo(String localId, String fileAccessId, int fixSize, int recSize, int keySize, String fileType)
    {
        super(localId, fixSize, recSize);
        this.fileAccessId = fileAccessId;
        this.handleFileAccess = -1;
        this.recSize = recSize;
        this.keySize = keySize;
        this.fileType = fileType;
        this.succeful = true;
        registered = false;
        setErrorCode(0);
        recordNumber = 0;
    }
    
    public void openFileAccess()
    {
        if (Basis.fileAccessIo == null)
        {
            Log.group(getClass()).warn("File Access was not initialized.");
            return;
        }
        if (registered == false)
        {
            Basis.fileAccessIo.addFileAccessDatIo(this);
            registered = true;
        }
        // The server is told a record length two less than recSize, so recSize 19 asks for 17.
        handleFileAccess = Basis.fileAccessIo.openFile(getFileAccessId(), fileType, recSize - 2, keySize);
        // A handle of 0 counts as failure; errorCode is the negated handle, so -999 gives 999 and
        // -3 gives 3.
        succeful       = (handleFileAccess > 0);
        setErrorCode((handleFileAccess > 0 ? 0 : -handleFileAccess));
    }

    public boolean closeFileAccess()
    {
        // With no open handle nothing is sent and the last outcome is returned.
        if (handleFileAccess >= 0)
        {
            succeful = Basis.fileAccessIo.closeFile(handleFileAccess);
            resetHandle();
        }
        return succeful;
    }
    
    public void resetHandle()
    {
        handleFileAccess = -1;
    }

    private void verifyFileOpened()
    {
        if (handleFileAccess < 0)
            openFileAccess();
    }
    
    public int read(int rec, int sel)
    {
        int len;
        if (sel > -1)
        {
            // net file read
            verifyFileOpened();
            // When the open failed, the stored error is returned negated, such as -999 after a
            // communication failure.
            if (handleFileAccess >= 0)
            {
                len =  Basis.fileAccessIo.readRecord(this, handleFileAccess, rec, "");
            }
            else
            {
                len = -errorCode;
            }
        }
        else
        {
            // local read
            len = super.read(rec);
        }
        // A length of 0, as for a record not found, counts as failure.
        succeful = (len > 0);
        return len;
    }

    /**
     * Rewrite a record, either through the file access server or locally.
     * 
     * @param rec
     *            Relative record number
     * @param sel
     *            Values > -1 write through the file access server, otherwise the record is written locally.
     */
    void rewriteRecord(int rec, int sel)
    {
        rewriteRecord(rec, sel, "");
    }
    
    void rewriteRecord(int rec, int sel, String key)
    {
        if (sel > -1)
        {
            if (Basis.fileAccessIo == null)
            {
                Log.group(getClass()).warn("File Access was not initialized.");
                return;
            }
            // net file write
            verifyFileOpened();
            succeful = Basis.fileAccessIo.writeRecord(this, handleFileAccess, rec, key);
        }
        else
        {
            // A local write is always reported as successful.
            succeful = true;
            // local write
            super.rewrite(rec, 0);
        }


    }
    
    /**
     * @return the fileAccessId
     */
    public String getFileAccessId()
    {
        return fileAccessId;
    }
    
    /**
     * @param fileAccessId the fileAccessId to set
     */
    public void setFileAccessId(String fileAccessId)
    {
        // The open server file is closed first, so the next access opens the file under the new
        // id.
        if (handleFileAccess >= 0)
        {
            closeFileAccess();
        }
        this.fileAccessId = fileAccessId;
    }
    
    public int getRecordNumber()
    {
        return recordNumber;
    }
    
    public void setRecordNumber(int recordNumber)
    {
        this.recordNumber = recordNumber;
    }

    public int find(String key)
    {
        if (Basis.fileAccessIo == null)
        {
            Log.group(getClass()).warn("File Access was not initialized.");
            return -1;
        }
        verifyFileOpened();
        // Searches by key from record 0 and returns readRecord's length codes; succeful is not
        // updated here.
        return Basis.fileAccessIo.readRecord(this,handleFileAccess,0, key);
    }
    

    
    public void setErrorCode(int errorCode)
    {
        this.errorCode = errorCode;
    }
    
    public int getErrorCode()
    {
        return errorCode;
    }

    public void closeAll()
    {
        try {
            // If the local close throws, the server file is left open.
            super.close();
            closeFileAccess();
        } catch (Exception e){
            return;
        }
    }
}
