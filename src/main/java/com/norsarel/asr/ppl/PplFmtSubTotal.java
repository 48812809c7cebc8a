/*
 * Writes subtotal records tagged "ST" through the inherited RecordWriter, one per add call,
 * numbering them in the order they are added.
 */
package com.norsarel.asr.ppl;

import java.util.HashMap;
import java.util.Map;

class PplFmtSubTotal extends PplFmtWriter implements IPplMessage {
	
	public PplFmtSubTotal() {
		super(create());
	}

	private static Map create() {
		Map columns = new HashMap();
		int j = 0;
		columns.put("Name",				new RecordHandler.ColumnDefinition(j++, String.class, 2, ' ', true, "|"));
		columns.put("NumeroLinea",		new RecordHandler.ColumnDefinition(j++, Integer.class, 2, ' ', true, "|"));
		columns.put("Glosa",			new RecordHandler.ColumnDefinition(j++, String.class, 80, ' ', true, "|"));
		columns.put("OrdenImpresion",	new RecordHandler.ColumnDefinition(j++, Integer.class, 2, ' ', true, "|"));
		columns.put("ValorSubtotal",	new RecordHandler.ColumnDefinition(j++, Long.class, 18, ' ', true, "|"));
		return columns;
	}

	/**
	 * NumeroLinea is one more than the writer's current size, and add returns this so calls can be
	 * chained.
	 */
	public IPplMessage add(String glosa, long subtotal) {
		writer.set("Name",				"ST");
		writer.set("NumeroLinea",		writer.getSize()+1);
		writer.set("Glosa",				glosa);
		writer.set("ValorSubtotal",		subtotal);
		writer.append();
		return this;
	}

}
