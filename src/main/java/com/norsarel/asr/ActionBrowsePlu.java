/*
 * Interactive PLU search. action1 keeps prompting for text, and for each entry made while no
 * search is running it starts a background thread. That thread reads item records from lPLU one by
 * one, parses their fixed-width fields and adds to table view 8 each item whose text contains the
 * search words. busy, searchString, searchCriteria and pluMap are shared between the prompt thread
 * and the search thread: init sets them before the thread starts and run clears busy when it ends.
 * A search stops early once enough strong (every word) and weak (some words) matches are found,
 * and a status line tells the operator whether to refine the search.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.util.HashMap;
import java.util.Map;

public class ActionBrowsePlu extends ActionStub implements Runnable, IEventAction, IEventListener {
    private Map<String, String> pluMap = new HashMap<String, String>();
    private String searchString;
    private String[] searchCriteria;
    private boolean busy;

    /**
     * Number of strong matches a search aims for; a positive spec in action1 overrides it.
     */
    private int configSize = 7;
    private boolean configBusquedaExacta = true;

    public ActionBrowsePlu() {
        Action.addEventListener(this);
    }

    public ErrorCode action1(Event event, RunTime runtime, int spec) {
        DataEntryKeyInput de = DataEntryUtils.createAlphabeticKeyInput("BUSCAR PLU",
            "BUSCAR PLU", "TEXT", 0, 20);

        showStatus(null);

        busy = false;

        if (spec > 0) {
            // The last three digits of spec give the size and the rest selects exact matching:
            // spec 1012 gives configSize 12 with exact matching, and spec 7 only sets configSize
            // to 7.
            configSize = spec % 1000;
            spec = spec / 1000;

            if (spec == 1) {
                configBusquedaExacta = true;
            }
        }

        // A new search starts only when no earlier one is still running; it runs on its own
        // thread.
        while (de.execute()) {
            if (!busy) {
                init(de);
                Thread t = new Thread(this);
                t.start();
            }
        }

        // After the prompt is left, polls once a second until a running search ends, so the table
        // is cleared only after the thread has stopped adding rows.
        while (busy) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
            }
        }

        gui.dataViewClear(8,
            new IGdPos.TableDataView("table.plu", new String[] { }, null));
        
        return ErrorCode.ok();
    }

    private void showStatus(String status) {
        gui.dataViewAddData(8,
            new IGdPos.TableDataView("table.plu", new String[] { }, status), true);
    }

    private void init(DataEntryKeyInput de) {
        // busy is set before the thread starts, so an entry typed meanwhile does not start a
        // second search.
        busy = true;
        searchString = de.getResult();
        // Cleared so that addRecord splits the new search string the first time it is called.
        searchCriteria = null;
        pluMap.clear();

        Action.gui.dspDisplay(IGdPos.DSP_DISPLAY_2, "BUSCANDO");
        gui.dataViewClear(8,
            new IGdPos.TableDataView("table.plu", new String[] { }, null));
    }

    public EventResponse onEvent(RunTime runtime, Object source, ActionEvent name, Object value) {
        return null;
    }

    public void run() {
        int record = 1;
        int weakSize = 0;
        int strongSize = 0;

        Log.group(getClass()).info("Search: " + searchString + ", " + configSize);

        // Records are read from number 1 upward until read returns zero or less, or until
        // configSize strong matches are found.
        while (strongSize < configSize && lPLU.read(record++) > 0) {
            try {
                Item plu = Item.create();
                // type
                String type = lPLU.scan(2);
                // Only records whose two-character type field is blank are taken as items.
                if (!type.equals("  ")) continue;

                // plu nbr
                plu.number = lPLU.scan(14);
                if (plu.number.trim().length() <= 0) continue;

                // dept
                plu.dpt_nbr = lPLU.scanKey(4);

                // flags
                plu.flag = lPLU.scanHex(2);
                plu.originalFlag = plu.flag;

                // sit
                plu.sit = lPLU.scanNum(1);

                // vat
                plu.vat = lPLU.scanNum(1);

                // min. merchand time
                plu.mmt = lPLU.scanNum(2);

                // ptype
                plu.ptyp = lPLU.scan(2);

                // unit
                plu.unit = lPLU.scanNum(4);

                // link
                plu.link = lPLU.scanNum(4);

                // text
                plu.text = lPLU.scan(20);

                // spec
                plu.spec = lPLU.skip(13).scan();

                // price
                plu.price = lPLU.scanNum(8);

                int searchPoints = addRecord(plu, true);

                // Every word found counts as strong; at least one word found counts only as weak.
                if (searchPoints == searchCriteria.length) {
                    strongSize++;
                    weakSize++;
                } else if (searchPoints > 0) {
                    weakSize++;
                }

                //No se muestra todo si se excede más del 50% del configSize en weak del configSize requerido en strong
                if (strongSize >= configSize / 2 && weakSize >= configSize) {
                    break;
                }
            } catch (Exception e) { }
        }

        Log.group(getClass()).info("End Search: " + strongSize + ", " + weakSize);
        if (strongSize >= configSize / 2 && weakSize >= configSize) {
            showStatus("HAY MAS, REFINAR BUSQUEDA");
        } else if (weakSize == 0) {
            showStatus("BUSQUEDA VACIA");
        } else {
            showStatus(null);
        }

        busy = false;
    }

    private int addRecord(Item plu, boolean more) {
        // An item number already listed, compared through getKey, scores 0 and is not added again.
        if (!pluMap.containsKey(getKey(plu.number))) {
            if (searchCriteria == null) {
                searchCriteria = searchString.split("\\s+");
            }

            int searchPoints = 0;
            // Matching uses case-sensitive indexOf. With exact matching, any missing word gives 0;
            // otherwise the score is the number of words found. Example: "LECHE ENTERA" against
            // "LECHE DESCREMADA" scores 0 when exact and 1 when not.
            for (int i = 0; i < searchCriteria.length; i++) {
                if (plu.text.indexOf(searchCriteria[i]) >= 0) searchPoints++;
                else {
                    if(configBusquedaExacta) {
                        searchPoints = 0;
                        break;
                    }
                }
            }

            if (searchPoints > 0) {
                String department = "";

                // The department column stays empty unless the item has a department number and
                // GdPrice.src_dpt finds it, in which case dlu.text is shown.
                if (plu.dpt_nbr > 0 && GdPrice.src_dpt(plu.dpt_nbr).isOk()) {
                    department = dlu.text;
                }

                pluMap.put(getKey(plu.number), "");
                gui.dataViewAddData(8,
                    new IGdPos.TableDataView("table.plu", new Object[] {
                        plu.number, department, plu.text, new Long(plu.price), new Integer(searchPoints)
                    }, more ? "BUSCANDO ..." : null), true);
                return searchPoints;
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    private String getKey(String key) {
        // The number is left-padded to 16 characters. When either barcode option is on, the first
        // two characters are kept and the last 14 are passed through getBarCodeFormatted.
        key = Util.padLeft(key, 16, ' ');

        if (ItemMgr.getInstance().isFillBarCodeWith0() || ItemMgr.getInstance().isDiscardLeft0BarCode() ) {
            String key1 = key.substring(0, 2);
            String key2 = Itemdata.getBarCodeFormatted(key.substring(2));
            key = key1 + key2;
        }
        return key;
    }
}
