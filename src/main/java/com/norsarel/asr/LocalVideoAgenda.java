/*
 * Reads video agenda records. Record 1 holds the 4-digit start and end hours, and each later
 * record holds a 30-character file name and a 4-digit repetition count.
 */
package com.norsarel.asr;

class LocalVideoAgenda
    extends DatIo
{
    String fileName;
    int repetition;
    int hourStart;
    int hourEnd;

    
    LocalVideoAgenda ()
    {
        super ("VID", 0, 37);
        if (Engine.isVersionCompatibility2())
            open ("inq", "M_AGEVID.DAT", 1);
        else
            open (null, "P_REGVID.DAT", 1);    
    }


    public int read (int rec)
    {
        int len = super.read (rec);
        if (len > 0)
        {
            // The record number, not its content, selects the layout, so hourStart and hourEnd
            // stay loaded while later records are read.
            if (rec == 1)
            {
                hourStart = scanNum (4);
                scan (':');
                hourEnd = scanNum (4);
            }
            else
            {
                fileName = scan (30);
                scan (':');
                repetition = scanNum (4);
            }
        }
        return len;
    }
}
