/*
 * Keeps, per action class name, a list of transaction exclusions and answers whether an action
 * code must be blocked in the current transaction. addTransactionExclusion appends rules to a list
 * it creates on first use. excludeAction walks that list in insertion order and stops at the first
 * rule that matches the action code and the current transaction in Struc.tra, showing the rule's
 * message when one is set. The single shared instance comes from getInstance.
 */
package com.norsarel.asr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionMgr {

    private final Map<String, List<ActionTransactionExclusion>> transactionExclusionMap = new HashMap<String, List<ActionTransactionExclusion>>();

    private static final ActionMgr INSTANCE = new ActionMgr();

    private ActionMgr() {

    }

    public static ActionMgr getInstance() {
        return INSTANCE;
    }

    public void addTransactionExclusion(Class actionClass, int action, int actionCode, String number, int mode, String message) {
        List<ActionTransactionExclusion> list = transactionExclusionMap.get(actionClass.getName());
        if (list == null) {
            list = new ArrayList<ActionTransactionExclusion>();
            transactionExclusionMap.put(actionClass.getName(), list);
        }
        list.add(new ActionTransactionExclusion(action, actionCode, number, mode, message));
    }

    /**
     * A rule action of -1 matches any action code, and every other condition must also hold
     * against the current transaction. Returns false when the class has no rules.
     */
    public boolean excludeAction(Class actionClass, int actionCode) {
        List list = transactionExclusionMap.get(actionClass.getName());
        ActionTransactionExclusion exclusion;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                exclusion = (ActionTransactionExclusion) list.get(i);
                if (exclusion != null) {
                    if ((exclusion.getAction() == -1 || exclusion.getAction() == actionCode) && Struc.tra.code == exclusion.getActionCode() && Struc.tra.isTransactionSubCode(exclusion.getNumber()) && Struc.tra.isTransactionMode(exclusion.getMode())) {
                        if (exclusion.getMessage() != null) {
                            Action.gui.clearLink(exclusion.getMessage(), 1);
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
