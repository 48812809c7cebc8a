/*
 * GUI event for a modal that offers a list of choices. It hands out the ModalSelection and its
 * menu options.
 */
package com.norsarel.asr;

import java.util.List;

public class GuiModalSelection extends AbstractGuiModal {

   private final ModalSelection modalSelection;

   public GuiModalSelection(GuiModalId guiModalId, ModalSelection modalSelection) {
      super("Gui.ModalSelection", guiModalId, modalSelection);
      this.modalSelection = modalSelection;
   }

   public ModalSelection getModalSelection() {
      return modalSelection;
   }

   public List<DataEntryMenuInput.MenuElement> getOptions() {
      // Returns the options list straight from the ModalSelection.
      return modalSelection.getOptions();
   }

}
