package com.norsarel.asr;

/**
 * Interfaz de key handler
 */
public interface IKeyHandler {
  /**
   * Método para el procesamiento de la tecla
   * @param key Código de la tecla según el evento KeyEvent
   */
  public void key(int key,int modifiers,String ch);
}
