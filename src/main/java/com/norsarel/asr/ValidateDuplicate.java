/*
 * Data-entry step that rejects a value already entered since the last reset. Values are remembered
 * in one static map shared by every instance, keyed by prefix plus value, so instances with
 * different prefixes do not collide. The constructor registers each instance for action events,
 * and total, end, cancel and resume events empty the map.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;

public class ValidateDuplicate extends InputDataEntry implements IOptions, IEventListener {

    private static Map<String,String> map = new HashMap<String, String>();

    private String duplicateId;
    private String prefix;
    private String message;

    public ValidateDuplicate(String ID, Integer inputOrder) {
        super(ID, inputOrder);
        Action.addEventListener(this);
    }

    /**
     * Options "1", "2" and "3" are required: the entry ID to read, the key prefix, and the message
     * with underscores turned into spaces.
     */
    public void create(Map options) {
        if (options.get("1") == null)
            throw new RuntimeException("MUST DEFINE DUPLICATE ID");

        if (options.get("2") == null)
            throw new RuntimeException("MUST DEFINE STRING PREFIX");

        if (options.get("3") == null)
            throw new RuntimeException("MUST DEFINE MESSAGE");

        duplicateId = (String) options.get("1");
        prefix = (String) options.get("2");
        message = options.get("3").toString().replaceAll("_", " ");
    }

    public boolean executeInput(List<InputResult> actionResultList, Item item) {
        try {
            String value = DataEntry.search(duplicateId, actionResultList).getResult();

            // A repeat shows the message on the panel and refuses the input; a first occurrence is
            // recorded and accepted. Any exception is logged and refuses the input.
            if (map.containsKey(prefix + value)) {
                RunTime.get().panel.clearLink(message, 1);
                return false;
            }

            map.put(prefix + value, "TRUE");
            return true;
        } catch (Exception e) {
            Log.stackTrace(Level.ERROR, getClass(), e);
        }

        return false;
    }

    @Override
    public void addResults(List actionResultList) {
    }

    /**
     * Because the map is shared, one of these events from any listener clears entries for all
     * instances; null is always returned.
     */
    public EventResponse onEvent(RunTime runtime, Object source, ActionEvent name, Object value) {

        if (name.equals(ActionEvent.BEGIN_TOTAL))
            map.clear();

        if (name.equals(ActionEvent.END_TRANSACTION))
            map.clear();

        if (name.equals(ActionEvent.CANCEL_TRANSACTION))
            map.clear();

        if (name.equals(ActionEvent.RESUME_AFTER_TOTAL))
            map.clear();

        return null;
    }
}
