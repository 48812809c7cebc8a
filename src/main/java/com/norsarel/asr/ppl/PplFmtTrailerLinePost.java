/*
 * Writes trailer legend lines tagged "PLDT" through the inherited RecordWriter, each with a
 * caller-supplied index and text; add returns this for chaining.
 */
package com.norsarel.asr.ppl;

import java.util.HashMap;
import java.util.Map;

class PplFmtTrailerLinePost extends PplFmtWriter implements IPplMessage {

	public PplFmtTrailerLinePost() {
		super(create());
	}
	
	private static Map create() {
		Map columns = new HashMap();
		int j = 0;
		columns.put("Name",			new RecordHandler.ColumnDefinition(j++, String.class, 0, (char)0, true, "|"));
		columns.put("NumeroLinea",	new RecordHandler.ColumnDefinition(j++, Integer.class, 0, (char)0, true, "|"));
		
		// The flag is read each time an instance is built, so instances created while
		// useNewCalcDiscount is on get a Leyenda length of 45 instead of 42.
		int lengthLeyenda = 42;
		if (PplConfiguration.useNewCalcDiscount) {
			lengthLeyenda = 45;
		}
		columns.put("Leyenda",		new RecordHandler.ColumnDefinition(j++, String.class, lengthLeyenda, (char)0, true, ""));
		return columns;
	}

	public PplFmtTrailerLinePost add(
		int index, String line
	) {
		writer.set("Name",			"PLDT");
		writer.set("NumeroLinea",	index);
		writer.set("Leyenda",		line);
		writer.append();
		return this;
	}

}
