/*
 * Collects messages in insertion order and renders them by concatenating each one's toMessage
 * output, with nothing between them.
 */
package com.norsarel.asr.ppl;

import java.util.ArrayList;
import java.util.List;

class PplFormat implements IPplMessage {

	private final List<IPplMessage> lines = new ArrayList();
	
	public PplFormat() {}

	public void add(IPplMessage message) {
		lines.add(message);
	}
	
	private static void append(StringBuffer buffer, List list) {
		for (int i = 0; i < list.size(); i++) {
			IPplMessage m = (IPplMessage)list.get(i);
			buffer.append(m.toMessage());
		}
	}
	
	public String toMessage() {
		StringBuffer buffer = new StringBuffer();
		append(buffer, lines);
		return buffer.toString();
	}
}
