/*
 * Base for the record writers: it builds a RecordWriter over the subclass's column map with "\r\n"
 * line endings, opens and clears it at construction, and exposes the accumulated text through
 * toMessage.
 */
package com.norsarel.asr.ppl;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Map;

abstract class PplFmtWriter implements IPplMessage {
	
	private final Map columns;
	protected final RecordWriter writer;
	
	protected PplFmtWriter(Map columns) {
		this.writer = new RecordWriter(columns, "\r\n");
		this.columns = columns;
		this.init();
	}

	/**
	 * Any exception from open or clear yields null, and the constructor ignores the returned
	 * value.
	 */
	protected IPplMessage init() {
		try {
			writer.open();
			writer.clear();
			
			return this;
		}
		catch (Exception e) {
			return null;
		} 
	}
	
	protected Map getColumns() {
		return columns;
	}
	
	public void close() {
		try	{ writer.close(); } catch (IOException e) {}
	}
	
	public String toMessage() {
		Writer w = writer.getWriter();
		// Text comes back only from a StringWriter-backed writer; any other writer gives null.
		if (w instanceof StringWriter) {
			return (((StringWriter)w).getBuffer().toString());
		}
		return null;
	}
}
