/*
 * Decides from the gateway response alone whether a credit-voucher generate request succeeded. A
 * present response element with code 0 is logged and approved, and anything else returns retry.
 * The runtime and request arguments are not used.
 */
package com.norsarel.asr;

import com.norsarel.asr.xml.gateway.Transaction;
import com.norsarel.asr.xml.gateway.TransactionType.CreditVoucherType.ResponseType;
import com.norsarel.jutils.Log;

import java.io.Serializable;

/**
 * The Class GwCvGenerateApproval.
 */
public class GwCvGenerateApproval implements IApprovalFactory,Serializable {
  
  /** The Constant C_NAME_NC. */
  private static final String C_NAME_NC          = "Gateway-CvGenerate";

  /* (non-Javadoc)
   * @see com.norsarel.asr.IApprovalFactory#approve(com.norsarel.asr.RunTime, java.lang.Object, java.lang.Object)
   */
  public Response approve(
    RunTime  runtime     ,
    Object   request     ,
    Object   response    
  ) {
    Transaction               rta_tran       = (Transaction)response;      

    ResponseType rta            = rta_tran.getCreditVoucher().getResponse();

    // A missing response element counts as a failure rather than an error, which is why the null
    // check comes before the code is read.
    if( rta != null && rta.getResponseCode() == 0) {

      Log.group(getClass()).debug(C_NAME_NC+"::CV Generated");

      return Response.R_APPROVED;      
    } else {
      return Response.R_RETRY;
    }      
  }
}
