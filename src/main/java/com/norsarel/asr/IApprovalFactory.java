/*
 * Serializable approver that returns a Response for a RunTime and two objects. The three Response
 * constants hold no data, so they differ only by reference.
 */
package com.norsarel.asr;

import java.io.Serializable;

public abstract interface IApprovalFactory extends Serializable {
	public Response approve(RunTime rt, Object a, Object b);
	
	public static class Response {
		public static final Response R_APPROVED = new Response();
		public static final Response R_ACCEPT = new Response();
		public static final Response R_RETRY = new Response();
	}
}
