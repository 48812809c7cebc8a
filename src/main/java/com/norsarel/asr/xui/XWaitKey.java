/*
 * Waits for a key through XEventDispatcher while the Engine is in waiting-key mode with the given
 * handler installed. waitUntil sets the flag and handler before starting the dispatcher on the
 * owner. Its finally block always clears them again. interrupt clears the handler and stops the
 * dispatcher from outside.
 */
package com.norsarel.asr.xui;

import com.norsarel.asr.Engine;
import com.norsarel.asr.IKeyHandler;
import com.norsarel.jutils.Log;

import java.awt.Component;

public class XWaitKey {

    final private XEventDispatcher dispatcher;
    final private Component owner;
    final private boolean debug;


    public XWaitKey(Component owner) {
        // Debug logging is on unless the two-argument constructor turns it off.
        this(owner, true);
    }

    public XWaitKey(Component owner, boolean debug) {
        this.debug = debug;
        dispatcher = new XEventDispatcher(debug);
        this.owner = owner;
    }


    public void waitUntil( IKeyHandler handler) {
        if(debug)
            Log.group(this.getClass()).info("WaitKey Entered Handler=" + handler);

        try {
            // Flag and handler are set before the dispatcher starts, so key events handled during
            // the wait find them in place.
            Engine.getInstance().setWaitingKey(true);
            Engine.getInstance().keyHandler = handler;

            dispatcher.start(owner);
        }
        finally {
            // Runs however the dispatcher call ends, including by an exception, so the Engine is
            // never left waiting with a stale handler.
            Engine.getInstance().setWaitingKey(false);
            Engine.getInstance().keyHandler = null;
            if(debug)
                Log.group(this.getClass()).info("WaitKey Exit");
        }
    }

     public void interrupt() {
         if(debug)
             Log.group(getClass()).info("WaitKey Interrupted");
         // Clears the handler before stopping the dispatcher; the finally in waitUntil then clears
         // the waiting flag too.
         Engine.getInstance().keyHandler = null;
         dispatcher.stop();
    }

}
