/*
 * Immutable pair of description and ErrorCode built from a json Response, a ws Response or
 * Attributes; the Attributes path goes through Response(Attributes), and the ws path maps the
 * error code by its value() text through ErrorCode.fromValue.
 */
package com.norsarel.asr.layaway.json;

import com.norsarel.asr.simulator.Attributes;

import java.io.Serializable;

public class LayawayResponse implements Serializable {
	private final String description;
	private final ErrorCode errorCode;

	public LayawayResponse(Response response) {
		this.description = response.getDescription();
		this.errorCode = response.errorCode;
	}

	public LayawayResponse(com.norsarel.asr.layaway.ws.Response response) {
		this.description = response.getDescription();
		this.errorCode = ErrorCode.fromValue(response.getErrorCode().value());
	}

	public LayawayResponse(Attributes as) {
		this(new Response(as));
	}

	/**
	 * Returns null for a null ws response instead of constructing; create does the same for a json
	 * Response.
	 */
	public static LayawayResponse create1(com.norsarel.asr.layaway.ws.Response response) {
		if(response==null)
			return null;
		return new LayawayResponse(response);
	}

	public static LayawayResponse create(Response response) {
		if(response==null)
			return null;
		return new LayawayResponse(response);
	}

	public String getDescription() {
		return description;
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}
}
