/*
 * GUI event for a modal that shows content, keeping a typed reference to its ModalShow.
 */
package com.norsarel.asr;

public class GuiModalShow extends AbstractGuiModal {

   private final ModalShow modalShow;

   public GuiModalShow(GuiModalId guiModalId, ModalShow modalShow) {
      super("Gui.ModalShow", guiModalId, modalShow);
      this.modalShow = modalShow;
   }

   public ModalShow getModalShow() {
      return modalShow;
   }

}
