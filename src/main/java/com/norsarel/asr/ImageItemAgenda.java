/*
 * Mutable pair of an image file name and a duration in seconds; its constructor and accessors are
 * package-private, so only code in this package can create or read it.
 */
package com.norsarel.asr;

public class ImageItemAgenda {
  private String fileName;
  private int secondsDuration;

  ImageItemAgenda(String fileName, int secondsDuration) {
    this.fileName = fileName;
    this.secondsDuration = secondsDuration;
  }

  void setFileName(String fileName) {
    this.fileName = fileName;
  }

  String getFileName() {
    return fileName;
  }

  void setSecondsDuration(int secondsDuration) {
    this.secondsDuration = secondsDuration;
  }

  int getSecondsDuration() {
    return secondsDuration;
  }
}
