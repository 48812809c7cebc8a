/*
 * Reads password profile records whose layout depends on compatibility mode. Under compatibility-2
 * the file is inq/M_<name>.DAT, repeat control is one digit, and both complexity fields are absent
 * and set to 0. Otherwise the file is S_PLU<name>.DAT with no folder, repeat control is two digits
 * capped at 12, and two 2-digit complexity fields follow. maxDigits is capped at 23 or 15 with a
 * logged warning. find returns the first record whose key matches, or 0.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

class LocalPasswordProfile extends DatIo
{
    private static final int MAX_DIGITS_CLA = 23;
    private static final int MAX_DIGITS_V4 = 15;
    int key;
    String name;
    int minDigits;
    int maxDigits;
    int duration;
    int repeatControl;
    int maxWrongEntries;
    int complexityRules;
    int complexityPercentage;


    LocalPasswordProfile(String name, int size)
    {
        super(name, 0, size);
        
        id = name;
        String folder = (Engine.isVersionCompatibility2() ? "inq" : null);
        String filePrefix = (Engine.isVersionCompatibility2() ? "M_" : "S_PLU");
        open(folder, filePrefix + name + ".DAT", 1);
    }


    public int read(int rec)
    {
        int len = super.read(rec);
        if (len > 0)
            try
            {
                key = scanNum(3);
                scan(':');
                name = scan(20);
                scan(':');
                minDigits = scanNum(2);
                scan(':');
                maxDigits = scanNum(2);
                if (Engine.isVersionCompatibility2())
                {
                    // For example, a stored 30 becomes 23 under compatibility-2, and 15 otherwise.
                    if (maxDigits > MAX_DIGITS_CLA)
                    {
                        Log.group(getClass()).warn("Invalid password profile max digits: " + maxDigits + ", setting to limit: " + MAX_DIGITS_CLA);
                        maxDigits = MAX_DIGITS_CLA;
                    }
                }
                else
                {
                    if (maxDigits > MAX_DIGITS_V4)
                    {
                        Log.group(getClass()).warn("Invalid password profile max digits: " + maxDigits + ", setting to limit: " + MAX_DIGITS_V4);
                        maxDigits = MAX_DIGITS_V4;
                    }
                }
                scan(':');
                duration = scanNum(4);
                scan(':');
                if (Engine.isVersionCompatibility2())
                {
                    repeatControl = scanNum(1);
                }
                else
                {
                    repeatControl = scanNum(2);
                    // A stored 20, for example, is logged and replaced by 12.
                    if (repeatControl > 12)
                    {
                        Log.group(getClass()).warn("Invalid repeat control: " + repeatControl + ", default to: 12");
                        repeatControl = 12;
                    }
                }
                scan(':');
                maxWrongEntries = scanNum(2);
                if (Engine.isVersionCompatibility2())
                {
                    // These are reset explicitly so that values from a previously read record do
                    // not linger.
                    complexityRules = 0;
                    complexityPercentage = 0;
                }
                else
                {
                    scan(':');
                    complexityRules = scanNum(2);
                    scan(':');
                    complexityPercentage = scanNum(2);
                }
            }
            catch(NumberFormatException e)
            {
                // A malformed number is reported, and fields parsed before it keep their new
                // values.
                error(e, true);
            }

        return len;
    }


    int find(int key)
    {
        int rec = 0;
        // When no key matches, the fields still hold the last record that was read successfully.
        while (true)
            if (read(++rec) > 0)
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
}
