/*
 * Holds ten integer file pointers in memory, mirrored in a single file record of ten 8-digit
 * fields joined by ':'. The constructor opens the file and seeds it from the array, still all
 * zeros, when the file is empty. read loads the record into the array. Each setFilePointer
 * rewrites the whole array and then closes and reopens the file.
 */
package com.norsarel.asr;

class LocalFilePointer {

    private DatIo datIo;
    public static final int MAX_POINTER = 10; //maximum pointer number
    private int[] filePointer = new int[MAX_POINTER];
    
    LocalFilePointer () {
        open();
    }
    
    private void open ()
    {
        // record: 10 pointers of 8 digits separated by ':'
        datIo = new DatIo("PNT",0, 91);
        datIo.id = "PNT";        
        datIo.open ("data", "S_" + datIo.id + DatIo.REG + ".DAT", 1);
        if (datIo.getSize () == 0) {
            setData();
            datIo.write ();
        }
            
    }
    
    public int read() {
        int len;

        len = datIo.read (1);
        if(len > 0) {
            try {
                for (int i = 0; i < MAX_POINTER; i++) {
                    filePointer[i] = datIo.scanNum (8);
                    // No ':' follows the tenth field, which is index 9.
                    if (i < 9)
                        datIo.scan (':');
                }
            } catch (NumberFormatException e) {
                // A malformed number is reported through error, and entries parsed before it keep
                // their new values.
                datIo.error (e, true);
            }
        }
        return len;
    }
    
    /**
     * Every pointer change is written through to the file.
     */
    private boolean shouldWrite (int indexPointer) {
        // Both branches return true, so every valid index triggers a write.
        if (indexPointer < 2)
            return true;
        else 
            return true;
    }
        
    public void setFilePointer(int indexPointer, int newFilePointer) {
        // Out-of-range indices are ignored here and return 0 from getFilePointer.
        if (indexPointer < 0 || indexPointer >= MAX_POINTER) 
            return;
        filePointer[indexPointer]  = newFilePointer;
        if (shouldWrite(indexPointer)) {
            write();
        }
    }

    public int getFilePointer(int indexPointer) {
        if (indexPointer < 0 || indexPointer >= MAX_POINTER)
            return 0;
        return filePointer[indexPointer];
    }

    private void setData ()
    {
        datIo.index = 0;
        for (int i = 0; i < MAX_POINTER; i++) {            
            datIo.push (datIo.editNum (filePointer[i], 8));
            if (i < 9)
                datIo.push (':');
        }
    }    
    
    private void write ()
    {
        setData ();
        datIo.rewrite (1, 0);
        datIo.close ();        
        // open creates a new DatIo, so datIo refers to a fresh object after each write.
        open();
    }
}
