/*
 * Immutable record tying a group number to an authorizer id and two flags, post-authorization and
 * after-tender, all set once in the constructor and only read afterwards.
 */
package com.norsarel.asr;

class AuthorizationByGroup {

	private final int groupNumber;

	private final String idAuthorizer;

	private final boolean postAuthorization;

	private final boolean afterTender;

	public final int getGroupNumber() {
		return groupNumber;
	}

	public final String getIdAuthorizer() {
		return idAuthorizer;
	}

	boolean isPostAuthorization() {
		return postAuthorization;
	}

	boolean isAfterTender() {
		return afterTender;
	}

	public AuthorizationByGroup(int groupNumber, String idAuthorizer, boolean postAuthorization, boolean afterTender) {
		super();
		this.groupNumber = groupNumber;
		this.idAuthorizer = idAuthorizer;
		this.postAuthorization = postAuthorization;
		this.afterTender = afterTender;
	}

}
