package com.norsarel.asr;

/**
 * Barcode check digits.
 */
public class Barcodes
{
  /**
   * Appends the Interleaved 2 of 5 modulo 10 check digit to a string of digits: counted from the
   * rightmost digit, digits are weighted 3, 1, 3, 1 ... and the check digit brings the weighted sum
   * up to a multiple of ten, e.g. "541010171090000000100007001" gives "5410101710900000001000070012".
   */
  public static String Interleaved2of5Mod10(String digits)
  {
    int sum = 0;
    for (int i = 0; i < digits.length(); i++) {
      int digit = Character.digit(digits.charAt(digits.length() - 1 - i), 10);
      sum += (i % 2 == 0) ? 3 * digit : digit;
    }
    // The outer % 10 turns a check of 10 into 0 when the sum is already a multiple of ten.
    return digits + (10 - sum % 10) % 10;
  }
}
