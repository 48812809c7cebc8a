/*
 * Declares an empty public class with no fields or methods.
 */
package com.norsarel.asr;

public class GenericDlg {}
