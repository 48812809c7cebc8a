/*
 * Reads image agenda records, each a 30-character file name and a 4-digit duration in seconds,
 * from the compatibility-2 file or the regular file.
 */
package com.norsarel.asr;

class LocalImageAgenda
    extends DatIo
{
    String fileName;
    int secondsDuration;

    LocalImageAgenda ()
    {
        super ("IMG", 0, 37);
        if (Engine.isVersionCompatibility2())
            open ("inq", "M_AGEIMG.DAT", 1);
        else
            open (null, "P_REGIMG.DAT", 1);
    }


    public int read (int rec)
    {
        int len = super.read (rec);
        if (len > 0)
        {
            fileName = scan (30);
            scan (':');
            secondsDuration = scanNum (4);
        }
        return len;
    }
}
