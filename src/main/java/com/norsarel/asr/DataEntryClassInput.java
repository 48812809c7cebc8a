package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;

/**
 * <p/>
 * DataEntryClassInput acts as a generic class for any inherited class of
 * InputDataEntry. It can be used as an input dialog, and it is used to build
 * DataEntry instructions for a class with the usage .*INPUT based on a rpt file:
 * .* @ INPUT &lt;assignedVariable&gt; CLASS &lt;inputDataEntryInheritedClass&gt;
 */
public class DataEntryClassInput extends InputDataEntry {

    private final String className;

    private final InputDataEntry instance;

    public DataEntryClassInput(String ID, Integer inputOrder, String className, Map options) {
        super(ID, inputOrder);
        this.className = className;
        this.instance = createInstance(ID, inputOrder, options);
    }

    @SuppressWarnings({"unchecked"})
    private InputDataEntry createInstance(String idDataEntry, Integer inputOrder, Map options) {
        try {
            // The class named in the rpt file must extend InputDataEntry; otherwise asSubclass
            // throws and the entry is left without an instance.
            Class<? extends InputDataEntry> classInputClass = Class.forName(className).asSubclass(InputDataEntry.class);
            Class[] params = new Class[]{String.class, Integer.class};
            Object[] args = new Object[]{idDataEntry, inputOrder};
            // The target class needs a public (String, Integer) constructor; any other signature
            // fails here and is only logged.
            Constructor<? extends InputDataEntry> ctor = classInputClass.getConstructor(params);
            InputDataEntry instance = ctor.newInstance(args);
            // Options reach the wrapped instance only when it implements IOptions; for any other
            // class they are ignored.
            if (instance instanceof IOptions)
                ((IOptions) instance).create(options);
            return instance;
        } catch (Exception e) {
            Log.stackTrace(Level.ERROR, getClass(), "While creating instance of class " + className, e);
            // A null instance is kept on purpose: executeInput then always reports failure and
            // addResults adds nothing.
            return null;
        }
    }

    /**
     * Delegates to the wrapped instance's execute, so its own before/after steps and validation
     * run, not just executeInput.
     */
    public boolean executeInput(List<InputResult> actionResultList, Item item) {
        if (instance != null)
            return instance.execute(actionResultList, item);
        return false;
    }

    public void addResults(List<InputResult> actionResultList) {
        if (instance != null)
            instance.addResults(actionResultList);
    }

    public String getClassName() {
        return className;
    }
}
