/*
 * Runs a script file to produce one input result. The constructor splits its text argument at the
 * first blank into a script path and option text, which Util.createOptions turns into a map.
 * executeInput evaluates the script in a new scope with RUNTIME bound, then calls the script's
 * executeInput function with the runtime, result list, item and options. A non-null return value
 * becomes resultInput as text.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.io.FileReader;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ImporterTopLevel;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Input data entry whose result is computed by the function executeInput of a
 * JavaScript file. Text after the first blank of the file name is parsed as options.
 */
public class DataEntryJsInput extends InputDataEntry {

    private final String fileName;

    private final Map options;

    public DataEntryJsInput(String ID, Integer inputOrder, String fileName) {
        super(ID, inputOrder);
        // Trimming first keeps a leading blank from being taken as the split point; for "check.js
        // max=5" the path is "check.js" and the options text is "max=5", while a path with no
        // blank leaves the options text empty.
        String args = "";
        fileName = fileName.trim();
        if (fileName.indexOf(' ') >= 0) {
            args = fileName.substring(fileName.indexOf(' ') + 1);
            fileName = fileName.substring(0, fileName.indexOf(' '));
        }
        Map map = Util.createOptions(args);
        this.fileName = fileName;
        this.options = map;
    }

    @Override
    public boolean executeInput(List actionResultList, Item item) {
        boolean res = false;
        RunTime runtime = RunTime.getItemRuntime();
        Object[] args = new Object[]{runtime, actionResultList, item, options};
        String method = "executeInput";

        // Every enter is paired with the exit in the finally block, so the context is released
        // even when the script throws.
        Context cx = Context.enter();
        try {
            // A fresh top-level scope on each call means globals set by one run do not carry into
            // the next.
            Scriptable so = new ImporterTopLevel(cx);
            ScriptableObject.putProperty(so, "RUNTIME", Context.javaToJS(runtime, so));
            FileReader reader = new FileReader(fileName);
            cx.evaluateReader(so, reader, fileName, 1, null);
            Object fObj = so.get(method, so);
            // If the script defines no function by that name, res stays false.
            if (fObj instanceof Function) {
                Function f = (Function) fObj;
                Object[] functionArgs = new Object[args.length];
                for (int index = 0; index < args.length; index++) {
                    functionArgs[index] = Context.javaToJS(args[index], so);
                }
                Object result = f.call(cx, so, so, functionArgs);
                if (result != null) {
                    resultInput = result.toString();
                    res = true;
                }
                else {
                    res = false;
                }
            }
        }
        catch (Exception e) {
            // Any exception, such as a missing file or a script error, is logged, and false is
            // returned.
            Log.stackTrace(Level.ERROR, getClass(), e);
            return res;
        }
        finally {
            Context.exit();
        }

        return res;
    }
}
