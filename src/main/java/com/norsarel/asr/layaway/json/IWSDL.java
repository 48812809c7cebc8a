package com.norsarel.asr.layaway.json;

/**
 * A layaway JSON bean that converts to its web-service (com.norsarel.asr.layaway.ws) counterpart.
 */
public interface IWSDL {
	/**
	 * The returned object has to be cast to the matching ws type.
	 */
	Object toXML();
}
