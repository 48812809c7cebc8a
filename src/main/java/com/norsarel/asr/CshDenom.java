/*
 * Pairs a long value with a text string; it has no behavior.
 */
package com.norsarel.asr;

class CshDenom {

  //
  // Fields
  //

  long value;
  String text;

}
