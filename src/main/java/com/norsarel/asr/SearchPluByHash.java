/*
 * Searches the PLU table for records whose text contains the given terms, scanning on a background
 * thread and reporting matches through an ICallback. search() stores the request, clears earlier
 * results and starts a thread that runs run(). run() reads records one at a time, parses each into
 * an Item and hands it to add(), which scores it against the terms and stores it in pluMap under
 * the key from getKey(). pageMap remembers where each page's scan stopped so that a later call for
 * the next page resumes there. thread is cleared at the end of run(), and that is what isBusy()
 * reports.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchPluByHash implements ISearchPlu, Runnable {

    private ICallback callback;
    private Thread thread;
    /**
     * currentRecord is the record number where the next scan starts; size is how many full matches
     * a page aims for.
     */
    private int size, currentRecord;
    private Map<String, Plu> pluMap = new HashMap<String, Plu>();
    private List<String> search;
    /**
     * Maps a page number to the first record its scan should read; run() fills it in for page + 1.
     */
    private Map<Integer, Integer> pageMap = new HashMap<Integer, Integer>();
    private int page;

    @Override
    public void search(ICallback callback, int size, int page, boolean additionalSearch, List<String> search, boolean selectFirstItem) {
        this.callback = callback;
        this.size = size;
        this.page = page;
        // Page 0, or a page that no earlier scan reached, starts from record 1.
        this.currentRecord = (page == 0 || pageMap.get(page) == null) ? 1 : pageMap.get(page);
        this.search = search;
        // Results are replaced, not accumulated, on each call.
        pluMap.clear();
        thread = new Thread(this);
        thread.start();
    }

    @Override
    public boolean isBusy() {
        return thread != null;
    }

    @Override
    public void stop() {
        if (thread != null)
            thread.interrupt();
    }

    @Override
    public void run() {
        Thread.currentThread().setName("SearchPlu");
        HshIo lPLU = Table.lPLU;
        int record = currentRecord;
        int searchPoints, weakSize = 0, strongSize = 0;

        // Example with size 10: the scan stops after 10 full matches, or earlier once it has at
        // least 5 full matches and 10 matches of any kind.
        while (strongSize < size && !thread.isInterrupted()) {
            if (lPLU.read(record++) <= 0) {
                Log.group(getClass()).info("End of file");
                break;
            }
            try {
                Item plu = Item.create();
                String type = lPLU.scan(2);
                // Only records whose two-character type field is two spaces are read further;
                // record was already advanced, so continue moves on to the next one.
                if (!type.equals("  ")) {
                    continue;
                }
                plu.number = lPLU.scan(14);
                if (plu.number.trim().length() <= 0) {
                    continue;
                }
                plu.dpt_nbr = lPLU.scanKey(4);
                plu.flag = lPLU.scanHex(2);
                plu.originalFlag = plu.flag;
                plu.sit = lPLU.scanNum(1);
                plu.vat = lPLU.scanNum(1);
                plu.mmt = lPLU.scanNum(2);
                plu.ptyp = lPLU.scan(2);
                plu.unit = lPLU.scanNum(4);
                plu.link = lPLU.scanNum(4);
                plu.text = lPLU.scan(20);
                plu.spec = lPLU.skip(13).scan();
                plu.price = lPLU.scanNum(8);

                // add returns how many terms matched. With terms "coca" and "cola", text "COCA
                // COLA 1L" scores 2 and counts as full, while "COLA ZERO" scores 1 and counts only
                // toward weakSize. With an empty term list add returns 0, which equals
                // search.size(), so every parsed record counts as full.
                if ((searchPoints = add(plu, true)) == search.size()) {
                    strongSize++;
                    weakSize++;
                    // pluMap.values() is a view backed by the map, so the callback sees a
                    // collection that keeps growing as the scan continues.
                    callback.found(true, pluMap.values());
                } else if (searchPoints > 0) {
                    callback.found(true, pluMap.values());
                    weakSize++;
                }
                if (strongSize >= size / 2 && weakSize >= size) {
                    break;
                }
            } catch (Exception e) {
                Log.group(getClass()).error(e);
            }
        }

        if (!thread.isInterrupted()) {
            Log.group(getClass()).info("End Search: " + strongSize + ", " + weakSize);
            // The final report is true only when the early-stop target was met; any other outcome
            // reports false, whether or not something was found.
            if (strongSize >= size / 2 && weakSize >= size) {
                callback.found(true, pluMap.values());
            } else if (weakSize == 0) {
                callback.found(false, pluMap.values());
            } else {
                callback.found(false, pluMap.values());
            }
        }

        // The next page resumes at the first record this scan did not read.
        pageMap.put(page + 1, record);
        // end is signalled even after an interrupt, and clearing thread afterwards is what makes
        // isBusy() return false.
        callback.end(false);
        thread = null;
    }

    private int add(Item plu, boolean more) {
        // A number whose key is already stored scores 0, so a repeated record is neither stored
        // nor counted again.
        if (!pluMap.containsKey(getKey(plu.number))) {
            int searchPoints = 0;
            for (int i = 0; i < search.size(); i++) {
                if (plu.text.toLowerCase().indexOf(search.get(i).toLowerCase()) >= 0) {
                    searchPoints++;
                }
            }
            if (searchPoints > 0) {
                // Department text is taken from Struc.dlu after src_dpt succeeds for a positive
                // department number; otherwise it is empty.
                String department = (plu.dpt_nbr > 0 && GdPrice.src_dpt(plu.dpt_nbr).isOk()) ? Struc.dlu.text : "";
                String additionalText = "";

                pluMap.put(getKey(plu.number), new Plu(plu.number, department, plu.flag, plu.text, additionalText, plu.price));
                return searchPoints;
            }
        }
        return 0;
    }

    /**
     * Builds the pluMap key: the number is padded to 16 characters. When either barcode option is
     * on, the first two characters are kept and the rest is reformatted by
     * Itemdata.getBarCodeFormatted, so numbers that format the same share one key.
     */
    private String getKey(String key) {
        key = Util.padLeft(key, 16, ' ');
        if (ItemMgr.getInstance().isFillBarCodeWith0() || ItemMgr.getInstance().isDiscardLeft0BarCode()) {
            String key1 = key.substring(0, 2);
            String key2 = Itemdata.getBarCodeFormatted(key.substring(2));
            key = key1 + key2;
        }
        return key;
    }
}
