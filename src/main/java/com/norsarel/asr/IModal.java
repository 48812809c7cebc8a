package com.norsarel.asr;

import java.awt.event.KeyEvent;
import java.util.List;

/**
 * A modal engine that takes over key handling while it is active.
 */
public interface IModal {
	/**
	 * Main Method to Run modal Engine.
	 */
  public void modalMain(int group);
  
  /**
   * Used to proceed to close Modal.
   */
  public void quit();

  /**
   * Metodo invocado cuando se envia una tecla para el proceso en background.
   * @param e Tecla que se envia al modal
   * @return Si es cero indica que la tecla no fue manejada (si no es cero puede ser usado para 
   * cualquier fin)
   * 
   */
  public int processLocalKeyEvent(KeyEvent e);

  /**
   * Indica si el modal quiere recibir teclas de usuario.
   * @return {@code true} si el modal quiere recibir teclas de usuario, {@code false} caso
   * contrario.
   * 
   */
  public boolean hasKeyboardListener();

  /**
   * Indica el nombre del Modal
   */
  public String getModalName();
  
  /**
   * Establece el GuiModal ID para ser usado cuando se necesite cambiar de panel dentro del modal
   */
  public void setGuiModalId(GuiModalId guiModalId);
  
  /**
   * Arguments are passed in as an array but read back as a list.
   */
  public void setArguments(Object[] arguments);
  
  public List<Object> getArguments();
}
