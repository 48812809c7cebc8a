package com.norsarel.asr;

/**
 * Internal Data Type Class for an array of Strings Exposes FileAccess Interface. for "C" and
 * Retail#
 */
class RecordsIDC extends FileAccessIDC {
    String[] records;


    /**
     * Records are served by index; rows past the end read as length 0.
     */
    RecordsIDC(final String localId, final String fileAccessId, final int fixSize, final int recSize,
            final String[] records) {
        super(localId, fileAccessId, fixSize, recSize);
        this.records = records;
    }


    public int read(final int rec, final int sel) {
        if (rec < records.length) {
            // Each read resets the parse position to the start of the chosen record; sel is
            // ignored.
            pb = records[rec];
            index = 0;
            return pb.length();
        }
        return 0;
    }


    public void openFileAccess() {
        // Nothing
    }


    public boolean closeFileAccess() {
        return true;
    }
}
