/*
 * Reply to a negociacion commit, holding the response code and message that GwIpodCommitApproval
 * checks. Its transaction is rebuilt for the commit-response method, and toString gives "CR "
 * followed by the code.
 */
package com.norsarel.asr;

public class GwIpodCommitResponse extends GwFactory {
  private static final long serialVersionUID = 111211110000000001L;

  public int responseCode;
  public String responseMessage;
  
  public GwIpodCommitResponse() {
  }
  
  public void createTransaction() {
    super.createTransaction(RunTime.get(), "negociacion", "commit-response");
  }
 
  public String toString() {
    return "CR " + this.responseCode; 
  }

}
