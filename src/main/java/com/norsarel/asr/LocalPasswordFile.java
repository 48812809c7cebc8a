/*
 * Reads and writes password records made of a 4-digit key, 3-digit profile, 6-digit date, 2-digit
 * wrong-entry count and ten 32-character password slots, all separated by ':'. read tries the
 * requested column and falls back to column -1 when that returns no data. find scans from record 1
 * and returns the matching record number, or 0 once a read returns nothing. rewriteRecord(rec)
 * writes the same fields to column 0 and column -1, then syncs.
 */
package com.norsarel.asr;

class LocalPasswordFile extends FileAccessDatIo
{
    static final int PASSWORD_HISTORY_SIZE = 9;

    int key;
    int profile;
    int date;
    int wrongEntries;
    /**
     * Holds PASSWORD_HISTORY_SIZE + 1 entries, which is 10 slots.
     */
    String[] passwords = new String [PASSWORD_HISTORY_SIZE + 1];
    String password;


    LocalPasswordFile (String name)
    {
        super (name, "[PasswordFile]", 0, 350);
        
        id = name; 
        open ("inq", "M_" + name + ".DAT", 1);
    }


    public int read (int rec, int col)
    {
        int len;
        if ((len = super.read (rec, col)) <= 0 && col > -1)
            len = super.read (rec, -1);
        if (len > 0)
            try
            {
                key = scanNum (4);
                scan (':');
                profile = scanNum (3);
                scan (':');
                date = scanNum (6);
                scan (':');
                wrongEntries = scanNum (2);
                scan (':');
                for (int i = 0; i < PASSWORD_HISTORY_SIZE + 1; i++)
                {
                    passwords [i] = scan (32);
                    if (i < PASSWORD_HISTORY_SIZE)
                        scan (':');
                }
                // password only mirrors slot 0, and rewriteRecord writes the passwords array, so a
                // new value must go into passwords[0] to be saved.
                password = passwords [0];
            }
            catch (NumberFormatException e)
            {
                error (e, true);
            }
        return len;
    }


    public int find (int key)
    {
        int rec = 0;
        while (true)
            if (read (++rec, 0) > 0)
            {
                if (this.key == key)
                    break;
            }
            else
            {
                rec = 0;
                break;
            }
        return rec;
    }


    public void rewriteRecord (int rec)
    {
        rewriteRecord (rec, 0);
        rewriteRecord (rec, -1);
        sync ();
    }


    public void rewriteRecord (int rec, int col)
    {
        // Resetting index empties the build buffer before the fields are pushed.
        index = 0;
        push (editNum (key, 4)); push (':');
        push (editNum (profile, 3)); push (':');
        push (editNum (date, 6)); push (':');
        push (editNum (wrongEntries, 2)); push (':');
        for (int i = 0; i < PASSWORD_HISTORY_SIZE + 1; i++)
        {
            push (rightFill (passwords [i], 32, ' '));
            if (i < PASSWORD_HISTORY_SIZE)
                push (':');
        }
        super.rewriteRecord (rec, col);
    }
}
