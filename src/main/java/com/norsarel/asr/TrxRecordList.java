/*
 * Wraps a list of raw record strings, exposing it read-only and finding the text that follows a
 * given data-entry key.
 */
package com.norsarel.asr;

import java.util.Collections;
import java.util.List;

public class TrxRecordList {
    private final List<String> rawRecords;

    public TrxRecordList(List<String> rawRecords) {
        this.rawRecords = rawRecords;
    }

    public List<String> getRawRecords() {
        return Collections.unmodifiableList(rawRecords);
    }

    public String getRecordWithDataEntry(String dataEntry) {
        for (String str : rawRecords) {
            int index = str.indexOf(dataEntry);
            if (index >= 0) {
                // Skips the key plus one separator and trims: "NCID 123" with key "NCID" gives
                // "123". A key at the very end gives "", and no matching record gives null.
                return str.substring(Math.min(index + dataEntry.length() + 1, str.length())).trim();
            }
        }

        return null;
    }
}
