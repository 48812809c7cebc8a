/*
 * Runs one background thread that hands queued AWT key, action, mouse and focus events to the
 * Engine one at a time. addEventQueue() inserts at the head and blocks while 200 entries are
 * waiting, and run() takes from the tail, so events are handled in arrival order. The queue object
 * is the monitor for all waiting and notifying, and handlers run outside the lock so producers can
 * keep adding. removeAllActionEvent() pulls pending non-TICK action events out before they are
 * handled.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class EventWorker extends Thread {

    private LinkedList<Object> eventQueue = new LinkedList<Object>();
    private final int MAX_EVENT_QUEUE = 200;
    private boolean doneEventQueue = false;

    EventWorker() {
        super("EventWorker");
    }

    public void run() {
        Object obj;
        while (true) {
            obj = null;
            synchronized (eventQueue) {
                while (eventQueue.size() == 0) {
                    try {
                        // An interrupt is only logged and the loop waits again, so interrupting
                        // does not stop the worker.
                        eventQueue.wait();
                    } catch (InterruptedException ex) {
                        Log.group(getClass()).warn("EventWorker Interrupted");
                    }
                }
                obj = eventQueue.removeLast();
                // Wakes producers blocked on a full queue now that a slot is free.
                eventQueue.notifyAll();
                if (doneEventQueue) {
                    break;
                }
            }
            // After release Event Queue, for other
            // parties can add their elements
            if (obj instanceof KeyEvent) {
                Engine.getInstance().keyPressedQueued((KeyEvent) obj);
            }
            if (obj instanceof ActionEvent) {
                Engine.getInstance().actionPerformedQueued((ActionEvent) obj);
            }
            if (obj instanceof MouseEvent) {
                Engine.getInstance().mousePressedQueued((MouseEvent) obj);
            }
            if (obj instanceof FocusEvent) {
                Engine.getInstance().focusLostQueued((FocusEvent) obj);
            }
            if ("Modal.modalMain".equals(obj)) {
            }
        }
    }

    void addEventQueue(Object obj) {
        synchronized (eventQueue) {
            while (eventQueue.size() == MAX_EVENT_QUEUE) {
                try {
                    Log.group(getClass()).warn("Queue full, waiting");
                    eventQueue.wait();
                } catch (InterruptedException ex) {
                    Log.group(getClass()).warn("Main Interrupted");
                }
            }
            eventQueue.addFirst(obj);
            eventQueue.notifyAll();
        }
    }

    boolean isEmpty() {
        synchronized (eventQueue) {
            return eventQueue.size() == 0;
        }
    }

    public String toString() {
        StringBuffer tmp = new StringBuffer();
        synchronized (eventQueue) {
            // Entries are appended from the head, newest first, with no separator.
            tmp.append("QUEUE(" + eventQueue.size() + "): ");
            for (int i = 0; i < eventQueue.size(); i++) {
                tmp.append(eventQueue.get(i).toString());
            }
        }
        return tmp.toString();
    }

    /**
     * Removes every pending ActionEvent except TICK commands and returns them oldest first. The
     * list is filled from head to tail, newest first, and is reversed into the array, so events
     * added as A, B, C come back as [A, B, C].
     */
    ActionEvent[] removeAllActionEvent() {
        List<Object> list = new ArrayList<Object>();
        synchronized (eventQueue) {
            Iterator<Object> iter = eventQueue.iterator();
            while (iter.hasNext()) {
                Object element = iter.next();
                if (element instanceof ActionEvent
                        && !((ActionEvent) element).getActionCommand().equals(
                                "TICK")) {
                    list.add(element);
                    iter.remove();
                }
            }
        }
        ActionEvent[] events = new ActionEvent[list.size()];
        for (int i = 0; i < list.size(); i++) {
            events[list.size() - i - 1] = (ActionEvent) list.get(i);
        }
        return events;
    }
}
