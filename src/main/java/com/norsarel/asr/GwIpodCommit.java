/*
 * Commit message of the negociacion service that carries code, nrotkt and monto as text. The
 * three-argument constructor stores them and then builds the XML transaction; the no-argument
 * constructor leaves all three null. toString gives "C " followed by the code.
 */
package com.norsarel.asr;

public class GwIpodCommit extends GwFactory {
  private static final long serialVersionUID = 111211110000000001L;

  public final String code;
  public final String nrotkt;
  public final String monto;

  public GwIpodCommit() {
    this.code = null;
    this.nrotkt = null;
    this.monto = null;
  }
  
  public GwIpodCommit(String code, String nrotkt, String monto) {
    this.code = code;
    this.nrotkt = nrotkt;
    this.monto = monto;
    this.createTransaction();
  }
  
  @Override
  public void createTransaction() {
    super.createTransaction(RunTime.get(), "negociacion", "commit");
  }

  public String toString() {
    return "C " + this.code; 
  }
 
}
