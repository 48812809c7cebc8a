/*
 * Handles only the incoming credit-voucher query response. It can describe one and render it as
 * XML, but it builds none (create returns null) and cannot be persisted through streams (write and
 * read throw UnsupportedOperationException). toNiceString reads code, message and amount from the
 * query-response element, and toString marshals the whole Transaction through toXmlString.
 */
package com.norsarel.asr;

import com.norsarel.asr.xml.gateway.Transaction;
import com.norsarel.asr.xml.gateway.TransactionType.CreditVoucherType.QueryResponseType;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The Class GwCvQueryResponse.
 */
public class GwCvQueryResponse extends GwCv {
  
  /* (non-Javadoc)
   * @see com.norsarel.asr.GwFactory#create(com.norsarel.asr.RunTime, java.lang.Object[])
   */
  public Object create(
    RunTime runTime, 
    Object[] args) {
    return null;
  }

  /* (non-Javadoc)
   * @see com.norsarel.asr.GwFactory#toNiceString(java.lang.Object)
   */
  public String toNiceString(Object o) {
    // The object must be a Transaction with a query-response element, since both are used without
    // checks.
    QueryResponseType xml = ((Transaction)o).getCreditVoucher().getQueryResponse();
    StringBuffer buffer = new StringBuffer();
    // Example: code 0, message "OK" and amount 2500 give "Code=0 Message=OK Amount=2500".
    buffer.append("Code=").append(xml.getResponseCode());
    buffer.append(" Message=").append(xml.getResponseMessage());
    buffer.append(" Amount=").append(xml.getAmount());
    return buffer.toString();
  }

  /* (non-Javadoc)
   * @see com.norsarel.asr.GwFactory#toString(java.lang.Object)
   */
  public String toString(Object root) {
    return toXmlString(Transaction.class,root);
  }

  /* (non-Javadoc)
   * @see com.norsarel.asr.GwFactory#write(java.lang.Object, java.io.ObjectOutputStream)
   */
  public void write(
    Object o,
    ObjectOutputStream oos
  ) throws IOException {
    // Persisting this message is not supported, so callers must not send it down the stream path.
    throw new UnsupportedOperationException();
  }

  /* (non-Javadoc)
   * @see com.norsarel.asr.GwFactory#read(java.io.ObjectInputStream)
   */
  public Object read(
    ObjectInputStream ois
  ) throws IOException,
           ClassNotFoundException {
    throw new UnsupportedOperationException();
  }
}
