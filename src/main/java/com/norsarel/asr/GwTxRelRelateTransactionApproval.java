/*
 * Decides from the response transaction alone whether a relate-transaction exchange succeeded.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

public class GwTxRelRelateTransactionApproval implements IApprovalFactory {
	private static final long serialVersionUID = 111111120000000004L;
	
	private static final String C_NAME = "Gateway-RelateTransaction";
	
	@Override
	public Response approve(RunTime runtime, 
			Object request, Object response) {
		final Object rta = response;
		// A missing or non-transaction response, and below that any nonzero response code, is
		// logged under the C_NAME prefix and answered with R_RETRY. Only code 0 gives R_APPROVED.
		if ((rta == null) || !(rta instanceof com.norsarel.asr.xml.gateway.core.Transaction)){
			Log.group(this.getClass()).info(C_NAME + "::Response error " + rta);
			return Response.R_RETRY;
		}
		com.norsarel.asr.xml.gateway.core.Transaction r = (com.norsarel.asr.xml.gateway.core.Transaction)rta;
		if ( r.getTxRelationship().getRelateTransactionResponse().getResponseCode() != 0 ) {
			Log.group(this.getClass()).info(C_NAME + "::Result error code = " +
					r.getTxRelationship().getRelateTransactionResponse().getResponseCode());
			return Response.R_RETRY;
		}
		return Response.R_APPROVED;
	}
}
