package com.norsarel.asr;

class MsgLines {

  /**
   * Modes are 0 = off, 1 = blink, 2 = on.
   */
  int mode;  // led mode: (0)=Off, (1)=Blink, (2)=On

  int code;  // display last code

  int line;  // start line

  int last;  // last lines

  /**
   * '!' marks a security message.
   */
  char logo; // message logo ( '!': security )

  char flag; // message flag ( 'A': autorization | 'M': Manager )


}
