/*
 * Keeps a registry of named events. create returns the instance already registered under a name or
 * adds a new one, so each name maps to exactly one object and events can be compared by identity.
 * valueOf only looks names up and returns null for unknown ones.
 */
package com.norsarel.asr;

import java.util.HashMap;
import java.util.Map;

public class SRegEvent {
    
    private static Map<String, SRegEvent> events = new HashMap<String, SRegEvent>();
    private final String eventName;
    
    /**
     * This works only because events is declared, and so initialized, above this line; static
     * initializers run in textual order.
     */
    public static final SRegEvent SREG_EVENT_ACCUM = SRegEvent.create("SReg.Accum");
    
    private SRegEvent(String eventName) {
        this.eventName = eventName;
    }
    
    public static SRegEvent create(String eventName) {
        if (SRegEvent.events.containsKey(eventName)) {
            return SRegEvent.events.get(eventName);
        }
        
        SRegEvent newSregEvent = new SRegEvent(eventName);
        
        SRegEvent.events.put(eventName, newSregEvent);
        
        return newSregEvent;
    }
    
    public String getSRegEventId() {
        return this.eventName;
    }
    
    public static SRegEvent valueOf(String eventName) {
        if (events.containsKey(eventName)) {
            return events.get(eventName);
        }
        
        return null;
    }

    @Override
    public String toString() {
        return this.eventName;
    }

}
