package com.norsarel.asr;

/**Sequential file IO.*/
class SeqIo extends DatIo {
  
  /**Create sequential file object. Set create flag to open the file.*/
  SeqIo(String rml, int lrm, int hdr, boolean cre) {
    super(rml, lrm, hdr);
    // Files are named "S_" + rml + REG + ".DAT" in the data directory.
    if (cre) open("data", "S_"+rml+REG+".DAT", 1);
  }
  
  SeqIo(String rml, int lrm, int hdr) {
    this(rml, lrm, hdr, true);
  }
  
  /**If mode == -1 read locally, otherwise read through the network.*/
  public int read(int recno, int mode) {
    // Any mode other than -1 goes through the network reader.
    return (mode == -1) ? super.read(recno) : net.readSeq(recno, mode, this);
  }
  
} // SeqIo
