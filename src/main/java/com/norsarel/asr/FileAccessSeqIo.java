/*
 * Routes reads by selector: values above FILE_ACCESS_FLAG (10000) go through the file access
 * server, -1 reads the local file, and any other value goes to net.readSeq. The constructor also
 * opens a local data file named from localId and REG.
 */
package com.norsarel.asr;

class FileAccessSeqIo extends FileAccessDatIo

{

    static final int FILE_ACCESS_FLAG = 10000;

    FileAccessSeqIo(String localId, String fileAccessId, int fixSize, int recSize)
    {
        super(localId, fileAccessId, fixSize, recSize);
        open("data", "S_" + localId + REG + ".DAT", 1);
    }

    public int read(int rec, int sel)
    {
        // selectors above the flag go through the file access server
        if (sel > FILE_ACCESS_FLAG)
        {
            return super.read(rec,sel);
        }
        if (sel == -1)
        {
            return super.read(rec);
        }
        // Selectors from 0 to 10000 and below -1 end up here.
        return net.readSeq(rec, sel, this);        
    }

}
