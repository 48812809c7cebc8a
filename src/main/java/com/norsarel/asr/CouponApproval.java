/*
 * Turns the result of a coupon operation into an approval response, taking that result from the
 * method's return object when a method call is passed in.
 */
package com.norsarel.asr;

import com.norsarel.cem.coupon.OperationResponse;

public class CouponApproval implements IApprovalFactory {

	@SuppressWarnings("unused")
	public Response approve(RunTime runtime, Object request, Object response) {
		
		// A non-null return object replaces whatever response was passed, so the method's own
		// result wins.
		if (request instanceof MethodConnection.Method){
			MethodConnection.Method method = (MethodConnection.Method) request;
			if (method.getReturnObject() != null){
				response = method.getReturnObject();
			}
		}
		// Error code 0 approves, -10 asks for a retry and any other code is accepted; anything
		// that is not an OperationResponse also means retry.
		if (response instanceof OperationResponse){
			OperationResponse rta = (OperationResponse)response; 
			if (rta != null && rta.getErrorCode() == 0){
				return Response.R_APPROVED;
			}else  if (rta != null && rta.getErrorCode() == -10){
				return Response.R_RETRY;	
			}
			return Response.R_ACCEPT;
			
		
		}

		return Response.R_RETRY;
	}

}
