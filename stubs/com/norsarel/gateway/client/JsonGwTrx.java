// Replacement for the maker's library com.norsarel.gateway.client (gateway client helpers).
package com.norsarel.gateway.client;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A gateway message as one JSON line: destination host and port, the message and when it was
 * sent.
 */
public class JsonGwTrx {

	private final String host;
	private final Integer port;
	private final String message;
	private final Date date = new Date();

	public JsonGwTrx(String host, Integer port, String message) {
		this.host = host;
		this.port = port;
		this.message = message;
	}

	public String generateJsonGwTrx() {
		JsonObject json = new JsonObject();
		json.addProperty("date", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(date));
		json.addProperty("host", host);
		json.addProperty("port", port);
		json.addProperty("message", message);
		return json.toString();
	}
}
