/*
 * Single shared dispatcher that sends SReg events to listeners in the order they were added. The
 * set ignores a listener added twice, and addListener then returns false. Each listener gets a
 * fresh RunTime.get(). A RuntimeException from one listener is logged and the remaining listeners
 * still run.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.log4j.Level;

public class SRegEventManager {
    
    private Set<ISRegListener> sregListeners = new LinkedHashSet<ISRegListener>();
    private static SRegEventManager INSTANCE = new SRegEventManager();
    
    private SRegEventManager() {
        super();
    }
    
    public static SRegEventManager get() {
        return INSTANCE;
    }
    
    public boolean addListener(ISRegListener l) {
        return sregListeners.add(l);
    }

    public void publishSRegEvent(Object source, SRegEvent event, Object value) {
    	Log.group(getClass()).debug(event.toString());
        for(ISRegListener sregl : sregListeners) {
            try {
                sregl.onSRegEvent(RunTime.get(), source, event, value);
            }
            catch(RuntimeException e) {
            	Log.stackTrace(Level.ERROR, getClass(), e);
            }
        }
    }
}
