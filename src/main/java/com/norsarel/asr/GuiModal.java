/*
 * GUI event for a general modal, keeping its own typed reference to the Modal and exposing that
 * modal's attribute map.
 */
package com.norsarel.asr;

import java.util.Map;

public class GuiModal extends AbstractGuiModal {

   private final Modal modal;

   public GuiModal(GuiModalId guiModalId, Modal modal) {
      super("Gui.Modal", guiModalId, modal);
      this.modal = modal;
   }

   public Modal getModal() {
      return modal;
   }

   public Map<String, Object> getAttributes() {
      // Returns the modal's own map, not a snapshot taken when the event was built.
      return modal.getAttributes();
   }

}
