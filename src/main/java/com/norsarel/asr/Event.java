package com.norsarel.asr;

/**
 * Exposes event data
 */
public class Event {
    /**
     * The names of the events related to this one
     */
    private final String next, alter, parent;
    private String gotoNext;
    private boolean killed = false;

    /**
     * Constructor
     * 
     * @param eventMgr
     *          the event object
     */
    Event(EventMgr eventMgr) {
        // All three names are looked up once here; later changes to the manager's links do not
        // reach this event.
        next = EventMgr.get(eventMgr.nxt).getName();
        alter = EventMgr.get(eventMgr.alt).getName();
        parent = EventMgr.get(eventMgr.base).getName();
        // Until one of the setters is called, the event goes to next.
        gotoNext = next;
    }

    /**
     * @return Returns the alter.
     */
    public String getAlter() {
        return alter;
    }

    /**
     * @return Returns the next.
     */
    public String getNext() {
        return next;
    }

    /**
     * @return Returns the parent.
     */
    public String getParent() {
        return parent;
    }

    /**
     * @return Returns the next or alter name
     */
    public String getGoto() {
        return gotoNext;
    }

    /**
     * Go to the alter event
     */
    public void setGotoAlter() {
        // The choice can be switched back and forth; only the last call counts.
        gotoNext = alter;
    }

    /**
     * Go to the next event
     */
    public void setGotoNext() {
        gotoNext = next;
    }

    /**
     * Marks the event as killed
     */
    public void kill() {
        killed = true;
    }

    /**
     * @return Returns true if the event is killed
     */
    public boolean isKilled() {
        return killed;
    }
}
