/*
 * Receives configuration elements as a type with SAX attributes, optionally with text.
 */
package com.norsarel.asr;

import org.xml.sax.Attributes;

public interface IPOSConfigure {
  public void configure(String type, Attributes attr);

  public void configure(String type, Attributes attr, String text);
}
