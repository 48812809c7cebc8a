package com.norsarel.asr;

public class SimpleEventResponse extends EventResponse {

	
	/**
     * @deprecated Please use {@link EventResponse} instead.
     */
	public SimpleEventResponse(int status, String reason){
		super(status,reason);
		// Checked only when assertions are enabled; otherwise this class behaves exactly as
		// EventResponse.
		assert Engine.getInstance().isVersionCompatibility2() : "Deprecated class, use EventResponse instead.";
	}
	
    /**
     * @deprecated Please use {@link EventResponse} instead.
     */
	public SimpleEventResponse(ErrorCode error, String reason){
		this(error.getCode(),reason);
	}
	
}
