/*
 * Loads a JSON array of named screen definitions from a file and turns an input data entry, or a
 * name, into a data-needed request. sendDataNeeded(InputDataEntry) builds a name from captions and
 * IDs, stores the entry in currentDataEntry and hands the name to sendDataNeeded(String). That
 * method finds the definition, may answer at once with an auto-response line or an escape key, and
 * otherwise fills a DataNeededOptions builder and passes the result to FastLane.dataNeeded. Button
 * or command entries of "###" are expanded from the stored entry's menu elements, so the entry
 * must be set before the name is sent.
 */
package com.norsarel.asr;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.LinkedTreeMap;
import com.norsarel.jutils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Class DataNeededHelper.
 */
public class DataNeededHelper {

    /** The data needed definitions. */
    private List<LinkedTreeMap<String, Object>> dataNeededs;

    /** The current data entry which caused the dataNeeded to be sent. */
    private InputDataEntry currentDataEntry;

    /**
     * Instantiates a new data needed helper.
     *
     * @param file
     *            the file
     * @throws JsonSyntaxException
     *             the json syntax exception
     * @throws JsonIOException
     *             the json IO exception
     * @throws FileNotFoundException
     *             the file not found exception
     * @throws UnsupportedEncodingException
     *             the unsupported encoding exception
     */
    public DataNeededHelper(String file) throws JsonSyntaxException, JsonIOException, FileNotFoundException,
            UnsupportedEncodingException {
        Gson gson = new GsonBuilder().create();
        File jsonFile = new File(file);
        FileInputStream fi = new FileInputStream(jsonFile);
        // Read with the raw List.class, so Gson yields each JSON object as a LinkedTreeMap and
        // each JSON number as a Double; the Double casts in sendDataNeeded depend on this.
        dataNeededs = gson.fromJson(new InputStreamReader(fi, "UTF-8"), List.class);
    }

    /**
     * Instantiates a new data needed helper.
     */
    private DataNeededHelper() {
    }

    /**
     * Parse a variable DataEntryMenuInput.
     *
     * @param inputDataEntry
     *            the data entry
     * @param buttonData
     *            the button data
     * @param buttonText
     *            the button text
     */
    public void createVariableMenuInput(final InputDataEntry inputDataEntry, List<String> buttonData,
            List<String> buttonText) {

        // Holds the previous element's code so that runs of equal consecutive codes can be told
        // apart; codes that repeat with another code between them are not detected.
        Integer lastCode = null;
        int repeatCount = 0;
        DataEntryMenuInput menuInput = null;

        // Entries that are not menu inputs add nothing to either list.
        if (inputDataEntry instanceof DataEntryMenuInput) {
            menuInput = (DataEntryMenuInput) inputDataEntry;
            for (DataEntryMenuInput.MenuElement menuElement : menuInput.getMenuElements()) {
                String result;
                // A repeated code is written as a key sequence: "KEY:", each digit's character
                // value, one down key per repeat so far, then 266, with the first split character
                // after each part. Code 12 seen a second time gives "KEY:49s50sDs266", where s is
                // the split character and D the down key.
                if (lastCode != null && lastCode == menuElement.getCode()) {
                    repeatCount++;
                    result = "KEY:";
                    String codeStr = Integer.toString(menuElement.getCode());
                    for (int i = 0; i < codeStr.length(); i++) {
                        result += (int) codeStr.charAt(i) + "" + FastLaneConfig.getKeySplit().charAt(0);
                    }
                    for (int i = 0; i < repeatCount; i++) {
                        result += FastLaneConfig.getDownKey() + "" + FastLaneConfig.getKeySplit().charAt(0);
                    }
                    result += 266;
                } else {
                    // Only a new code resets the count, so a third consecutive equal code gets two
                    // down keys.
                    result = String.valueOf(menuElement.getCode());
                    repeatCount = 0;
                }
                buttonData.add(result);
                buttonText.add(menuElement.getDescription());
                lastCode = menuElement.getCode();
            }
        }
    }

    /**
     * Send Data Needed with the dataEntryId of the inputDataEntry.
     *
     * @param inputDataEntry
     *            the data entry to be displayed
     * @return true, if successful
     */
    public boolean sendDataNeeded(final InputDataEntry inputDataEntry) {
        String name = "";

        // Stored before the lookup because "###" buttons and commands in the string overload read
        // this entry.
        currentDataEntry = inputDataEntry;
        // Misc inputs are named from their caption or message plus their child IDs, not from their
        // own ID.
        if (inputDataEntry instanceof DataEntryMiscInput) {
            DataEntryMiscInput input = (DataEntryMiscInput) inputDataEntry;
            name = getDataEntryID(input);
        } else {
            name = getDataEntryID(inputDataEntry);
        }
        return sendDataNeeded(name);
    }

    /**
     * Send Data Needed of a dataNeeded.
     *
     * @param name
     *            the name of the dataNeeded
     * @return true, if successful
     */
    @SuppressWarnings("unchecked")

    public boolean sendDataNeeded(final String name) {

        LinkedTreeMap<String, Object> d = getDataNeeded(name);
        // Logged at error level on every call, whether or not a definition is found.
        Log.group(DataNeededHelper.class).error("DataNeeded for name: " + name);
        if (d != null) {
            // AutoResponse wins over every other key: the line is sent and no screen is built.
            String autoresponseKey = (String) d.get("AutoResponse");
            if (autoresponseKey != null) {
                DeviceHelper.sendLine(autoresponseKey);
                return true;
            }
            String enable = (String) d.get("Enable");
            // Boolean.parseBoolean ignores case, so only a string "false" in any case sends the
            // escape key; an absent key or any other text goes on to build the screen.
            if (enable != null && Boolean.parseBoolean(enable) == false) {
                DeviceHelper.sendKey(FastLaneConfig.getEscapeKey());
                return true;
            }
            // Id, Mode and Type are required, since a missing one fails on unboxing; Mode 0 means
            // CUSTOMER and any other number ATTENDANT.
            int id = ((Double) d.get("Id")).intValue();
            int mode_i = ((Double) d.get("Mode")).intValue();
            int type = ((Double) d.get("Type")).intValue();
            FastLane.DataNeededMode mode = mode_i == 0 ? FastLane.DataNeededMode.CUSTOMER
                    : FastLane.DataNeededMode.ATTENDANT;
            DataNeededOptions.Builder dataNeededOptions = new DataNeededOptions.Builder(getType(type), id, mode);

            // TopCaption and SummaryInstruction are required too; the builder splits the summary
            // on "|" into a list.
            dataNeededOptions.topCaption(d.get("TopCaption").toString());
            dataNeededOptions.summaryInstruction(d.get("SummaryInstruction").toString());

            Double enableScanner = (Double) d.get("EnableScanner");
            if (enableScanner != null) {
                // For these numeric flags 0 means false and any other number true; an absent key
                // leaves the builder value null.
                dataNeededOptions.enableScanner(enableScanner.intValue() == 0 ? false : true);
            }
            Double hideHelp = (Double) d.get("HideHelp");
            if (hideHelp != null) {
                dataNeededOptions.hideHelp(hideHelp.intValue() == 0 ? false : true);
            }
            Double hideTotal = (Double) d.get("HideTotal");
            if (hideTotal != null) {
                dataNeededOptions.hideTotal(hideTotal.intValue() == 0 ? false : true);
            }
            Double hideGoBack = (Double) d.get("HideGoBack");
            if (hideGoBack != null) {
                dataNeededOptions.hideGoBack(hideGoBack.intValue() == 0 ? false : true);
            }
            Double keyPad = (Double) d.get("KeyPad");
            if (keyPad != null) {
                // Only 1 selects the numeric keypad; every other number selects alphanumeric.
                dataNeededOptions.keypad((keyPad.intValue() == 1) ? FastLane.DataNeededKeypad.NUMERIC
                        : FastLane.DataNeededKeypad.ALPHANUMERIC);
            }
            String contextToDisplay = (String) d.get("ContextToDisplay");
            if (contextToDisplay != null) {
                dataNeededOptions.contextToDisplay(contextToDisplay);
            }
            Double minInputLength = (Double) d.get("MinInputLength");
            if (minInputLength != null) {
                dataNeededOptions.minInputLength((minInputLength.intValue()));
            }
            String inputMask = (String) d.get("InputMask");
            if (inputMask != null) {
                dataNeededOptions.inputMask((inputMask));
            }

            List<LinkedTreeMap<String, Object>> buttons = (List<LinkedTreeMap<String, Object>>) d.get("Button");
            if (buttons != null) {
                List<String> data = new ArrayList<>();
                List<String> text = new ArrayList<>();

                for (LinkedTreeMap<String, Object> b : buttons) {
                    String dataStr = (String) b.get("ButtonData");
                    String textStr = (String) b.get("ButtonText");
                    // If either exact key is missing, each value is taken from the first key
                    // starting with that prefix, joined as "key=value": {"ButtonData7":"x"} gives
                    // "ButtonData7=x". With no such key the value stays null and the "###" test
                    // throws.
                    if (dataStr == null || textStr == null) {
                        dataStr = getEntryStartWith(b, "ButtonData");
                        textStr = getEntryStartWith(b, "ButtonText");
                    }

                    // The placeholder is replaced in place by the menu elements, so static buttons
                    // before and after it keep their positions.
                    if (dataStr.equals("###") || textStr.equals("###")) {
                        createVariableMenuInput(currentDataEntry, data, text);
                    } else {
                        data.add(dataStr);
                        text.add(textStr);
                    }
                }
                dataNeededOptions.buttonData(data);
                dataNeededOptions.buttonText(text);
            }
            List<LinkedTreeMap<String, Object>> commnads = (List<LinkedTreeMap<String, Object>>) d.get("Command");
            if (commnads != null) {
                List<String> data = new ArrayList<>();
                List<String> text = new ArrayList<>();

                for (LinkedTreeMap<String, Object> b : commnads) {

                    // Commands have no prefix fallback, so both exact keys must be present.
                    String dataStr = (String) b.get("CommandData");
                    String textStr = (String) b.get("CommandText");

                    if (dataStr.equals("###") || textStr.equals("###")) {
                        createVariableMenuInput(currentDataEntry, data, text);
                    } else {
                        data.add((String) b.get("CommandData"));
                        text.add((String) b.get("CommandText"));
                    }

                }
                dataNeededOptions.commandData(data);
                dataNeededOptions.commandText(text);
            }

            String soundFile = (String) d.get("SoundFile");
            if (soundFile != null) {
                dataNeededOptions.soundFile(soundFile);
            }

            String detailedDescription = (String) d.get("DetailedDescription");
            if (detailedDescription != null) {
                dataNeededOptions.detailedInstruction(detailedDescription);
            }
            String fieldValue;
            Double fieldValue_d;
            // LinkedHashMap keeps the fields in the order added; the map is passed even when
            // empty.
            Map<String, Object> fields = new LinkedHashMap<String, Object>();

            fieldValue = (String) d.get("ViewType");
            if (fieldValue != null) {
                fields.put("ViewType", fieldValue);
            }
            fieldValue = (String) d.get("REPORTCATEGORYNAME");
            if (fieldValue != null) {
                fields.put("REPORTCATEGORYNAME", fieldValue);
            }
            fieldValue = (String) d.get("LANEBUTTONTEXT");
            if (fieldValue != null) {
                fields.put("LANEBUTTONTEXT", fieldValue);
            }
            fieldValue_d = (Double) d.get("IsSerialNoItem");
            if (fieldValue_d != null) {
                fields.put("IsSerialNoItem", fieldValue_d.intValue());
            }
            fieldValue_d = (Double) d.get("ScannerDataFormat");
            if (fieldValue_d != null) {
                fields.put("ScannerDataFormat", fieldValue_d.intValue());
            }
            dataNeededOptions.variableField(fields);

            // build() throws IllegalArgumentException for a SELECTION type that has neither
            // complete button lists nor complete command lists.
            FastLane.dataNeeded(dataNeededOptions.build());

            // Recorded only after the request was sent, so a failed build leaves the previous name
            // in place.
            SelfCheckoutState.currentState().setStateParam("LastDataNeededSent", name);

            String state = (String) d.get("State");
            if (state != null) {
                // An optional State key moves the checkout to that state after the screen is
                // requested.
                SelfCheckoutState.currentState().changeState(new State(state, null));
            }
            return true;
        } else {
            Log.group(DataNeededHelper.class).error("No DataNeeded Configured for name: " + name);
        }

        // False only when no definition matches the name.
        return false;
    }

    /**
     * Search field names starting with some string, key and value are concatenated.
     *
     * @param b
     *            the map of fields
     * @param dataStr
     *            the start of field name
     * @return the string
     */

    private String getEntryStartWith(LinkedTreeMap<String, Object> b, String dataStr) {

        // Gson's LinkedTreeMap iterates in insertion order, so the first matching key as written
        // in the JSON is used; the value must be a string or the cast fails.
        for (Map.Entry<String, Object> e : b.entrySet()) {
            if (e.getKey().startsWith(dataStr)) {
                return e.getKey() + "=" + (String) e.getValue();
            }
        }
        return null;
    }

    /**
     * Retrieve the dataNeeded of the given name.
     *
     * @param name
     *            the name
     * @return the data needed
     */

    private LinkedTreeMap<String, Object> getDataNeeded(final String name) {

        // Linear scan with case-insensitive matching, so the first of two definitions with the
        // same name wins; every definition needs a Name key.
        for (LinkedTreeMap<String, Object> d : dataNeededs) {
            if (d.get("Name").toString().equalsIgnoreCase(name)) {
                return d;
            }
        }
        return null;
    }

    /**
     * Gets the type.
     *
     * @param type
     *            the type
     * @return the type
     */
    private FastLane.DataNeededType getType(final int type) {
        for (FastLane.DataNeededType d : FastLane.DataNeededType.values()) {
            if (d.getType() == type) {
                return d;
            }
        }
        // Unknown type numbers fall back to ALERT instead of failing.
        return FastLane.DataNeededType.ALERT;
    }

    /**
     * Gets the data entry id.
     *
     * @param input
     *            the input
     * @return the data entry id
     */
    private String getDataEntryID(final InputDataEntry input) {

        String dataEntryId = input.getCaptionText();
        // IDs of one character are left out: caption "Age" with ID "AB" gives "Age.AB", with ID
        // "A" just "Age".
        if (input.getID().length() > 1) {
            dataEntryId += "." + input.getID();
        }
        return dataEntryId;
    }

    /**
     * Gets the data entry identifier for a miscInput.
     *
     * @param misc
     *            the misc
     * @return the data entry id
     */
    private static String getDataEntryID(final DataEntryMiscInput misc) {
        String id;
        String dataEntryId = "";

        String message = misc.getMessage();
        String caption = misc.getCaptionText();

        // A caption is used only when it is longer than four characters; otherwise the message is
        // used, or an empty name when there is no message.
        if ((caption != null) && (caption.length() > 4)) {
            dataEntryId = caption;
        } else {
            dataEntryId = (message != null) ? message : "";
        }

        // Each child ID longer than one character is appended after a dot, except that the first
        // child replaces an empty base name. Caption "Qty" and no message give ""; children "AB",
        // "C", "DE" then give "AB.DE", while children "C", "DE" give ".DE".
        for (int i = 0; i < misc.getSize(); i++) {
            InputDataEntry input = misc.get(i);
            id = input.getID();

            if ((id != null) && (id.length() > 1)) {
                if ((i == 0) && (dataEntryId.length() <= 0)) {
                    dataEntryId = input.getID();
                } else {
                    dataEntryId += "." + input.getID();
                }
            }
        }
        return dataEntryId;
    }

}
