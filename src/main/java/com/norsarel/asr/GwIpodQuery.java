/*
 * Query message of the negociacion service carrying one code. The one-argument constructor stores
 * the code and then builds the XML transaction, while the no-argument one leaves the code null.
 * toString gives "Q " followed by the code.
 */
package com.norsarel.asr;

public class GwIpodQuery extends GwFactory {
  private static final long serialVersionUID = 111211110000000001L;

	public final String code;

	public GwIpodQuery() {
		this.code = null;
	}

  public GwIpodQuery(String code) {
		this.code = code;
    this.createTransaction();
  }

	@Override
  public void createTransaction() {
    super.createTransaction(RunTime.get(), "negociacion", "query");
  }

	public String toString() { return "Q " + this.code; }
}
