/*
 * Runs a configured sequence of input steps, stored by input order, to gather InputResult values
 * for an item. execute starts at order 1 and follows each step's next-on-ok or next-on-cancel
 * order, or steps back through earlier successes when navigation is on, until it reaches order 0.
 * In uniqueId mode results are merged by ID instead of appended. Only when the run ends in success
 * are the gathered results copied into the item. Static helpers search, replace and remove entries
 * in result lists, and the caption helpers swap every step's caption text and later restore it.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Level;

public class DataEntry {

    /**
     * Static and mutable, so one setting turns the step-by-step debug logs on or off for every
     * DataEntry.
     */
    public static boolean DEBUG = false;

    private final boolean log;
    private final int code;
    /**
     * Keyed by input order; adding a second step with the same order replaces the first.
     */
    private final HashMap<Integer, InputDataEntry> inputDataEntryList;
    private final boolean multiple;
    private final boolean navigation;
    private final boolean uniqueId;
    private final String title;
    private final boolean enableDataEntryPrimaryKey;
    private List<InputResult> inputResultList;
    /**
     * Order of the last step started, read by isReachedTimeoutLastDataEntry.
     */
    private int lastInputOrderExecuted;

    public DataEntry(int code, boolean log, boolean multiple, boolean navigation, boolean uniqueId, String title,
                     boolean enableDataEntryPrimaryKey) {
        super();
        this.code = code;
        this.log = log;
        this.inputDataEntryList = new HashMap<Integer, InputDataEntry>();
        this.multiple = multiple;
        this.navigation = navigation;
        this.uniqueId = uniqueId;
        this.title = title;
        this.enableDataEntryPrimaryKey = enableDataEntryPrimaryKey;
    }

    public int getCode() {
        return code;
    }

    void addInputDataEntry(InputDataEntry inputDataEntry) {
        inputDataEntryList.put(new Integer(inputDataEntry.getInputOrder()), inputDataEntry);
    }

    /**
     * Matches IDs ignoring case; HashMap order is unspecified, so when two IDs differ only in
     * case, which one is returned is not fixed.
     */
    public InputDataEntry getInputDataEntryById(String id) {
        Object[] values = inputDataEntryList.values().toArray();
        InputDataEntry r = null;
        for (int i = 0; i < values.length; i++) {
            r = (InputDataEntry) values[i];
            if (r.getID().equalsIgnoreCase(id)) {
                return r;
            }
        }
        return null;
    }

    /**
     * Repeats execute(item) until it succeeds. After each failure the value of
     * panel.clearLink(escpapeConfirmation, 3) decides: with bit 2 set (s = 2 or 3) it returns
     * false; otherwise the whole entry runs again from order 1 with a fresh result list.
     */
    public boolean execute(Item item, String escpapeConfirmation) {
        boolean rta;
        do {
            rta = execute(item);
            if (rta) {
                return rta;
            }
            int s = RunTime.get().panel.clearLink(escpapeConfirmation, 3);
            if ((s & 2) != 0) {
                return false;
            }
        } while (true);
    }


    public boolean execute(Itemdata item) {
        boolean result = false;
        int nextInput = 1;
        item.enableDataEntryPrimaryKey = enableDataEntryPrimaryKey;
        List<Integer> prevInputOrderExecuted = new ArrayList<Integer>();
        inputResultList = new ArrayList<InputResult>();
        try {

            if (DEBUG) {
                Log.group(getClass()).debug("DATA-ENTRY::Execute Code=" + code);
            }

            // The list shown here with true is hidden in the finally block with false, even when a
            // step throws.
            if (multiple) {
                GuiEventManager.get().publishGuiEvent(new GuiDataEntryList(inputDataEntryList, true, title));
            }

            do {
                InputDataEntry inputDataEntry = getInputDataEntry(nextInput);

                if (DEBUG) {
                    Log.group(getClass()).debug("DATA-ENTRY::Index=" + nextInput);
                }

                if (inputDataEntry != null) {
                    if (DEBUG) {
                        if (inputDataEntry instanceof DataEntryClassInput) {
                            DataEntryClassInput tmp = (DataEntryClassInput) inputDataEntry;
                            Log.group(getClass()).debug("DATA-ENTRY::ClassInput=" + tmp.getClassName());
                        } else {
                            Log.group(getClass()).debug("DATA-ENTRY::Class=" + inputDataEntry.getClass());
                        }
                    }
                    lastInputOrderExecuted = nextInput;
                    // The step works on a copy, and each entry of the copy then replaces the
                    // same-ID entry in inputResultList. For example, a copy holding A=1 then A=2
                    // first rewrites A to 1 and then to 2, leaving one A=2.
                    if (uniqueId) {
                        List<InputResult> tmp = new ArrayList<InputResult>();
                        tmp.addAll(inputResultList);

                        result = inputDataEntry.execute(tmp, item, log);

                        for (int i = 0; i < tmp.size(); i++) {
                            InputResult r = tmp.get(i);
                            DataEntry.replace(r.getID(), r, inputResultList);
                        }
                    } else {
                        result = inputDataEntry.execute(inputResultList, item, log);
                    }

                    if (DEBUG) {
                        Log.group(getClass()).debug("DATA-ENTRY::Result=" + result);
                    }

                    if (result) {
                        prevInputOrderExecuted.add(new Integer(nextInput));

                        // An ok order of 0 ends the loop with result true.
                        nextInput = inputDataEntry.getNextInputOnOk();


                        if (uniqueId) {
                            List<InputResult> tmp = new ArrayList<InputResult>();
                            inputDataEntry.addResults(tmp);

                            for (int i = 0; i < tmp.size(); i++) {
                                InputResult r = tmp.get(i);
                                DataEntry.replace(r.getID(), r, inputResultList);
                            }
                        } else {
                            inputDataEntry.addResults(inputResultList);
                        }

                        if (DEBUG) {
                            if (!log) {
                                Log.group(getClass()).debug("DATA-ENTRY::Hidden Result List");
                            } else {
                                Log.group(getClass()).debug("DATA-ENTRY::Result List = [");
                                for (int i = 0; i < inputResultList.size(); i++) {
                                    InputResult input = inputResultList.get(i);
                                    if (input != null) {
                                        Log.group(getClass())
                                           .debug("DATA-ENTRY::" + input.getID() + "='" + input
                                                     .getResult() + "', DC=" + input.isWriteIDC() + ", Key=" + input
                                                            .isPrimaryKey());
                                    }
                                }
                                Log.group(getClass()).debug("DATA-ENTRY::End List ]");
                            }
                        }
                    } else {
                        // Goes back to the last step that succeeded and drops it from the history,
                        // so after 1 then 2 succeed and 3 fails, step 2 runs again with only 1
                        // left in the history.
                        if (navigation && prevInputOrderExecuted.size() > 0) {
                            nextInput = prevInputOrderExecuted.get(prevInputOrderExecuted.size() - 1)
                                           .intValue();
                            prevInputOrderExecuted.remove(prevInputOrderExecuted.size() - 1);
                            if (DEBUG) {
                                Log.group(getClass()).debug("DATA-ENTRY::Back=" + nextInput);
                            }
                        } else {
                            // Without navigation or history the cancel order is followed; 0 there
                            // ends the run with false.
                            int nextOnCancel = inputDataEntry.getNextInputOnCancel();
                            nextInput = nextOnCancel;
                            if (DEBUG) {
                                Log.group(getClass()).debug("DATA-ENTRY::Cancel=" + nextInput);
                            }
                        }
                    }

                } else {
                    // A missing input order ends the run with false.
                    Action.gui.showMessage("ERROR DE CONFIGURACION EN DATA ENTRY", 1, true);
                    result = false;
                    nextInput = 0;
                }

            } while (nextInput != 0);
        } catch (Exception e) {
            Log.stackTrace(Level.ERROR, getClass(), e);
            result = false;
        } finally {
            if (multiple) {
                GuiEventManager.get().publishGuiEvent(new GuiDataEntryList(inputDataEntryList, false, title));
            }
        }

        if (DEBUG) {
            Log.group(getClass()).debug("DATA-ENTRY::Finished");
        }

        // Si se ingresaron todos los datos correctamente entonces se
        // vuelcan en el item.
        if (result) {
            for (int i = 0; i < inputResultList.size(); i++) {
                item.addDataEntryValue(inputResultList.get(i));
            }
        }
        return result;
    }

    /**
     * Runs on a new Item and returns it on success, otherwise null.
     */
    public IDataEntryReceptor execute() {
        Item item = Item.create();
        boolean success = execute(item);
        if (success) {
            return item;
        } else {
            return null;
        }
    }

    public InputDataEntry getInputDataEntry(int inputOrder) {
        return inputDataEntryList.get(new Integer(inputOrder));
    }

    /**
     * Exact, case-sensitive ID match, first entry wins, unlike getInputDataEntryById.
     */
    public static InputResult search(String id, List<InputResult> dataEntryList) {
        for (int i = 0; i < dataEntryList.size(); i++) {
            InputResult r = dataEntryList.get(i);

            if (r.getID().equals(id)) {
                return r;
            }

        }

        return null;
    }


    /**
     * Scans from the end, so the most recently added match wins.
     */
    public static InputResult searchLatest(String id, List<InputResult> dataEntryList) {
        for (int i = 0; i < dataEntryList.size(); i++) {
            InputResult r = dataEntryList.get(dataEntryList.size() - i - 1);

            if (r.getID().equals(id)) {
                return r;
            }

        }

        return null;
    }

    /**
     * Replaces every entry with that ID, and appends only when there is none.
     */
    public static void replace(String id, InputResult result, List<InputResult> dataEntryList) {
        boolean found = false;
        for (int i = 0; i < dataEntryList.size(); i++) {
            InputResult r = dataEntryList.get(i);

            if (r.getID().equals(id)) {
                dataEntryList.set(i, result);
                found = true;
            }
        }

        if (!found) {
            dataEntryList.add(result);
        }

    }

    /**
     * Removes every entry with exactly that ID; elements of the raw list are cast to InputResult.
     */
    public static void remove(String id, List dataEntryList) {
        for (int i = 0; i < dataEntryList.size(); i++) {
            InputResult r = (InputResult) dataEntryList.get(i);

            if (r.getID().equals(id)) {
                dataEntryList.remove(i);
                // The next element shifted into position i
                i--;
            }
        }
    }

    /**
     * Looks up the step at lastInputOrderExecuted and reports its timeout flag.
     */
    public boolean isReachedTimeoutLastDataEntry() {
        if (inputDataEntryList.size() > 0) {
            InputDataEntry r = inputDataEntryList.get(new Integer(lastInputOrderExecuted));
            return r.isReachedTimeout();
        } else {
            return false;
        }
    }

    /**
     * Pairs a step with the caption text it had before a change.
     */
    private static class Caption {
        private final InputDataEntry input;
        private final String caption;

        public Caption(InputDataEntry r, String captionText) {
            super();
            input = r;
            caption = captionText;
        }

    }

    /**
     * Saves each step's caption before overwriting it with captionText; the returned list is what
     * resetAllInputDataEntryCaption needs to undo the change.
     */
    public List<Caption> changeAllInputDataEntryCaption(String captionText) {
        List<Caption> captions = new ArrayList<Caption>();

        Object[] values = inputDataEntryList.values().toArray();
        InputDataEntry r;
        for (int i = 0; i < values.length; i++) {
            r = (InputDataEntry) values[i];
            captions.add(new Caption(r, r.captionText));
            r.captionText = captionText;
        }
        return captions;
    }

    /**
     * Restores each saved caption; every element must be a Caption from
     * changeAllInputDataEntryCaption.
     */
    public void resetAllInputDataEntryCaption(List captions) {
        Caption r;
        for (int i = 0; i < captions.size(); i++) {
            r = (Caption) captions.get(i);
            r.input.captionText = r.caption;
        }
    }

    public boolean isEnableDataEntryPrimaryKey() {
        return enableDataEntryPrimaryKey;
    }

}
