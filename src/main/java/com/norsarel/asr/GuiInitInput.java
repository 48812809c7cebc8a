/*
 * Carries a request to the GUI to start an input prompt, holding the prompt and caption texts, a
 * min/max bound and the EventMgr the input belongs to. getActions walks that EventMgr's entries to
 * list the keyed actions the GUI should offer, then puts the EventMgr's read position back where
 * it was.
 */
package com.norsarel.asr;

import java.util.ArrayList;
import java.util.List;

public class GuiInitInput extends GuiEvent {

   private final EventMgr event;
   private final String prompt;
   private final String caption;
   private final int min;
   private final int max;

   public GuiInitInput(EventMgr event, String prompt, String caption, int min, int max) {
      super("Gui.InitInput");

      this.event = event;
      this.prompt = prompt;
      this.caption = caption;
      this.min = min;
      this.max = max;
   }

   EventMgr getEvent() {
      return event;
   }

   public String getEventName() {
      return event.getFullName();
   }

   public String getPrompt() {
      return prompt;
   }

   public String getCaption() {
      return caption;
   }

   public List<GuiAction> getActions() {
      // Saves the current line, because the walk below moves the shared cursor of the event.
      int nbr = event.getCurrentLine();
      int line = event.base;
      List<GuiAction> actions = new ArrayList<GuiAction>();
      // The do-while runs until it reaches an entry whose key is 0. For entries keyed 5, 7 and 0,
      // the entries keyed 5 and 7 are added if they are flagged for GUI listeners, and the loop
      // stops at the entry keyed 0.
      do {
         line = event.next(line);
         if (event.getKey() != 0 && event.isSendToGuiListeners()) {
            actions.add(new GuiAction(event.getName(), event.getKey(), event.getIconName()));
         }
      } while (event.getKey() != 0);
      // Restores the saved line so other code that reads this event after the call sees the same
      // position as before it.
      event.read(nbr);
      return actions;
   }

   public int getMin() {
      return min;
   }

   public int getMax() {
      return max;
   }

   @Override
   public String toString() {
      return super.toString() + ", Event=" + event + ", Prompt=" + prompt + ", Caption=" + caption + ", Min=" + min + ", Max=" + max;
   }

}
