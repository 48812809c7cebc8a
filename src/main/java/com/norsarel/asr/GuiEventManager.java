/*
 * Holds one shared registry of GUI listeners and fans each published GUI event out to every
 * registered listener in the order they were added. Callers get the single instance through get(),
 * register with addListener, and then call publishGuiEvent.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.log4j.Level;

public class GuiEventManager {

   /**
    * The LinkedHashSet keeps registration order for delivery and drops a listener that is already
    * present, so registering the same listener twice delivers each event to it once.
    */
   private Set<IGuiListener> guiListeners = new LinkedHashSet<IGuiListener>();
   /**
    * Created eagerly when the class loads; the private constructor keeps this the only instance.
    */
   private static GuiEventManager INSTANCE = new GuiEventManager();

   private GuiEventManager() {
      super();
   }
   public static GuiEventManager get() {
      return INSTANCE;
   }

   public boolean addListener(IGuiListener l) {
      // Returns false when the listener was already registered.
      return guiListeners.add(l);
   }

   public void publishGuiEvent(GuiEvent event) {
      // Clock events are left out of the debug log only while Engine.isErisEnabled() is true;
      // every other event is always logged.
      if (!Engine.isErisEnabled() || !(event instanceof GuiStateClock)) {
         Log.group(getClass()).debug(event.toString());
      }
      for (IGuiListener gl : guiListeners) {
         // A RuntimeException from one listener is logged and does not stop delivery to the
         // listeners after it.
         try {
            gl.onGuiEvent(event);
         } catch (RuntimeException e) {
            Log.stackTrace(Level.ERROR, getClass(), e);
         }
      }
   }

}
