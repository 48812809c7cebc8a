/*
 * Approves a credit-voucher use request from the gateway response alone. When the response element
 * exists and its code is 0, it logs the use and returns approved; in every other case it returns
 * retry. The runtime and request arguments are not used.
 */
package com.norsarel.asr;

import com.norsarel.asr.xml.gateway.Transaction;
import com.norsarel.asr.xml.gateway.TransactionType.CreditVoucherType.ResponseType;
import com.norsarel.jutils.Log;

import java.io.Serializable;

/**
 * The Class GwCvUseApproval.
 */
public class GwCvUseApproval implements IApprovalFactory,Serializable {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1111111120000000005L;
  
  /** The Constant C_NAME. */
  private static final String C_NAME        	 = "Gateway-CvUse";

  /* (non-Javadoc)
   * @see com.norsarel.asr.IApprovalFactory#approve(com.norsarel.asr.RunTime, java.lang.Object, java.lang.Object)
   */
  public Response approve(
    RunTime  runtime,
    Object   request,
    Object   response  
  ) {
    // The response object must be a Transaction, otherwise this cast throws.
    Transaction               rta_tran       = (Transaction)response;      

    ResponseType rta            = rta_tran.getCreditVoucher().getResponse();

    // A null response element leads to a retry just like a non-zero code, rather than to an
    // exception.
    if( rta != null && rta.getResponseCode() == 0) {

      Log.group(getClass()).debug(C_NAME+"::Used");

      return Response.R_APPROVED;      
    } else {
      return Response.R_RETRY;
    }      
  }
}
