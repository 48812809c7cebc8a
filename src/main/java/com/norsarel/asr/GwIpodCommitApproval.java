/*
 * Approves a commit only when the response is a GwIpodCommitResponse with response code 0. A
 * non-zero code is logged with its message, and any other response is logged as an error; both of
 * these cases return retry.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

public class GwIpodCommitApproval implements IApprovalFactory {
  private static final long serialVersionUID = 111211110000000001L;

  public Response approve(
    RunTime  runtime     ,
    Object   request     ,
    Object   response    
  ) {
    Object rta = response;
    
    if( rta != null && rta instanceof GwIpodCommitResponse) {

      GwIpodCommitResponse r = (GwIpodCommitResponse)rta;

      // Example: code 5 with message "X" logs "Result error code = 5, X" and returns retry.
      if( r.responseCode != 0) {
        Log.group(getClass()).info("Result error code = " + r.responseCode + ", " + r.responseMessage );
        return Response.R_RETRY;
      } else {
        return Response.R_APPROVED;
      }
    } else {
      Log.group(getClass()).info("Response error " + rta );
      return Response.R_RETRY;
    }      
  }
}
