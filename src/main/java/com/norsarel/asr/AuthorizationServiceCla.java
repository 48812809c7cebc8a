/*
 * Static entry points that forward each call to the AuthorizationService singleton. Overloads
 * without a response label pass the fixed label "ENV. AUTORIZACION", and the SAF variant passes no
 * label.
 */
package com.norsarel.asr;

import com.norsarel.asr.MethodConnection.Method;

public class AuthorizationServiceCla {

	/**
	 * The single-component form takes the void, reverse and request messages as separate arguments
	 * rather than packed into arrays.
	 */
	public static boolean authorize(RunTime runtime, String component, Method voidMessage, Method reverseMessage, Method message) {
		return AuthorizationService.get().authorize(runtime, component, voidMessage, reverseMessage, message, "ENV. AUTORIZACION");
	}

	public static boolean authorize(RunTime runtime, String[] component, Object[][] sendMessage, String response) {
		return AuthorizationService.get().authorize(runtime, component, sendMessage, response);
	}

	public static boolean authorize(RunTime runtime, String[] component, Object[][] sendMessage) {
		return AuthorizationService.get().authorize(runtime, component, sendMessage, "ENV. AUTORIZACION");
	}

	public static boolean authorizeSaf(RunTime runtime, String[] component, Object[][] sendMessage) {
		return AuthorizationService.get().authorizeSaf(runtime, component, sendMessage);
	}
}
