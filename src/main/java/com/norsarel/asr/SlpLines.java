/*
 * A plain mutable record of a code, top and end values, and two char fields.
 */
package com.norsarel.asr;

class SlpLines {
  int code;
  int top;
  int end;
  char logo;
  char flag;
}
