/*
 * Holds an error code and description; the Attributes constructor resolves the errorCode text with
 * ErrorCode.valueOf, and the public no-argument constructor leaves both fields null.
 */
package com.norsarel.asr.layaway.json;

import com.norsarel.asr.simulator.Attributes;

import java.io.Serializable;

public class Response implements Serializable {

	protected String description;

	protected ErrorCode errorCode;

	Response(Attributes as) {
		this.errorCode = ErrorCode.valueOf(as.get("errorCode").get());
		this.description = as.get("description").get();
	}

	public Response() {
	}

	public String getDescription() {
		return description;
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}

}
