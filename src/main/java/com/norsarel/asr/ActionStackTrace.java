/*
 * Writes a trace of action dispatching to the log: a line for each event or menu action pushed,
 * for the start and end of the main event handling, and for the status left after each action. One
 * shared instance is reached through getInstance. Its verbose level is read once from the
 * ACTION_STACK_TRACE system property, default 4, and limits how many caller entries of an error
 * status pushAfterAction logs. getMethodCaller is static and works on its own, naming the first
 * stack frame outside Gui.java and Action.java.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

class ActionStackTrace
{
	private final boolean logEnabled = true; 
	
    private static final ActionStackTrace instance = new ActionStackTrace();

    static ActionStackTrace getInstance()
    {
        return instance;
    }

    /**
     * Exclusive upper bound on the status entry index logged by pushAfterAction; a value of 0 or
     * less turns the caller dump off.
     */
    private final int verbose;
    
    private final int stackTraceStartIndex = 2;

    private ActionStackTrace()
    {
        verbose = Util.parseInt(System.getProperty("ACTION_STACK_TRACE", "4"));
    }

    public void pushActionByEvent(final EventMgr event)
    {
    	// Event headers and event lines are logged with an "Event" prefix; anything else is logged
    	// as "Menu", with " Header" added for a header.
    	if (event.isEventHeader() || event.isEventLine())
    		Log.group(ActionStackTrace.class).info("Event" + (event.isEventHeader() ? " Header" : "") + " " + event.getFullName()+ "(" + event.getRecordNro() + ") " + event.getActionClass() + ".action" + event.getActionCode() + "(" + event.getActionSpec() + ")");
    	else
    		Log.group(ActionStackTrace.class).info("Menu" + (event.isMenuHeader() ? " Header" : "") + " " + event.getFullName()+ "(" + event.getRecordNro() + ") " + event.getActionClass() + ".action" + event.getActionCode() + "(" + event.getActionSpec() + ")");
    }

    public void pushBeginEventMain(final int action, final String inMethodName)
    {
        Log.group(ActionStackTrace.class).info("EventMain " + EventMgr.get(action).getFullName() + "(" + action + ") - " + inMethodName);
    }

    public void pushAfterAction(final int action, final ErrorCode sts)
    {
        Log.group(this.getClass()).info("After Action " + EventMgr.get(action).getFullName() + "(" + action + ") - Status: " + sts.getCode());

        // Only error statuses get a caller dump, and entries below index 2 are skipped: with
        // verbose 4 and a status of 10 entries, indices 2 and 3 are logged, and with verbose 2 or
        // less nothing is.
        if (verbose > 0 && sts.isAnyError())
        {
            for (int i = stackTraceStartIndex; i < Math.min(sts.getSize(), verbose); i++)
                Log.group(this.getClass()).info("After Action Caller: " + sts.get(i));
        }
    }

    public void pushEndEventMain(final int action)
    {
        Log.group(this.getClass()).info("End EventMain " + EventMgr.get(action).getFullName() + "(" + action + ")");
    }

    /**
     * Takes a fresh stack trace and returns the first frame from the given index whose file is
     * neither Gui.java nor Action.java, formatted as "File.java(line)"; frames with no file name
     * are passed over.
     */
    public static String getMethodCaller(final int stackTraceStartIndex)
    {
        final Exception exception = new Exception();
        exception.fillInStackTrace();

        if (exception.getStackTrace().length > 0)
        {
            for (int i = stackTraceStartIndex; i < exception.getStackTrace().length; i++)
            {
                if (exception.getStackTrace()[i] != null && exception.getStackTrace()[i].getFileName() != null)
                {
                    if (!exception.getStackTrace()[i].getFileName().equals("Gui.java") &&
                        !exception.getStackTrace()[i].getFileName().equals("Action.java"))
                        return exception.getStackTrace()[i].getFileName() + "(" + exception.getStackTrace()[i].getLineNumber() + ")";
                }
            }

            // When every frame from the start index is skipped, or the index is past the end, the
            // outermost frame is reported instead.
            final int i = exception.getStackTrace().length - 1;
            return exception.getStackTrace()[i].getFileName() + "(" + exception.getStackTrace()[i].getLineNumber() + ")";
        }

        return "";
    }
}
