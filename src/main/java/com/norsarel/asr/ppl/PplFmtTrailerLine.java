/*
 * Writes trailer legend lines tagged "PLAT" through the inherited RecordWriter, each with a
 * caller-supplied index and text, into a Leyenda column declared with length 42; add returns this
 * for chaining.
 */
package com.norsarel.asr.ppl;

import java.util.HashMap;
import java.util.Map;

class PplFmtTrailerLine extends PplFmtWriter implements IPplMessage {

	public PplFmtTrailerLine() {
		super(create());
	}
	
	private static Map create() {
		Map columns = new HashMap();
		int j = 0;
		columns.put("Name",			new RecordHandler.ColumnDefinition(j++, String.class, 0, (char)0, true, "|"));
		columns.put("NumeroLinea",	new RecordHandler.ColumnDefinition(j++, Integer.class, 0, (char)0, true, "|"));
		columns.put("Leyenda",		new RecordHandler.ColumnDefinition(j++, String.class, 42, (char)0, true, ""));
		return columns;
	}

	public PplFmtTrailerLine add(
		int index, String line
	) {
		writer.set("Name",			"PLAT");
		writer.set("NumeroLinea",	index);
		writer.set("Leyenda",		line);
		writer.append();
		return this;
	}

}
