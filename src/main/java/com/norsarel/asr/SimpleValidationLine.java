/*
 * Holds one text line plus bold and centered flags. When centering is requested, the constructor
 * pads the line on the left with spaces so it sits in the middle of a 40-column width, or 20
 * columns for bold lines. create wraps a string array as plain lines that are neither bold nor
 * centered.
 */
package com.norsarel.asr;

public class SimpleValidationLine {
   // Class Properties
   private final String line;
   private final boolean bold;
   private final boolean centered;

   // Object Constructors
   public SimpleValidationLine(String line, boolean bold, boolean centered) {
      this.bold = bold;
      this.centered = centered;
      if (centered) {
         int maxColumns = 40;
         if (bold) {
            maxColumns = maxColumns / 2;
         }
         // Lines at or over the width are left unchanged. Example: a 10-character centered line
         // that is not bold gets (40 - 10) / 2 = 15 leading spaces.
         if (line.length() < maxColumns) {
            int spaces = (maxColumns - line.length()) / 2;
            for (int j = 0; j < spaces; j++) {
               line = " " + line;
            }
         }
      }
      this.line = line;
   }

   // Member Methods
   public static SimpleValidationLine[] create(String[] lines) {
      // A null array gives null, not an empty array.
      if (lines == null) {
         return null;
      }
      SimpleValidationLine[] tmp = new SimpleValidationLine[lines.length];
      for (int i = 0; i < tmp.length; i++) {
         tmp[i] = new SimpleValidationLine(lines[i], false, false);
      }
      return tmp;
   }

   public String getLine() {
      return line;
   }

   public boolean isBold() {
      return bold;
   }

   public boolean isCentered() {
      return centered;
   }
}
