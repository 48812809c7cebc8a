package com.norsarel.asr;

public interface ISRegListener {
  /**
   * Se ejecuta cuando cambia algun elemento del SREG.
   * @see SRegEvent
   */
  void onSRegEvent(RunTime runTime, Object sender, SRegEvent sRegEvent, Object sRegData);
}
