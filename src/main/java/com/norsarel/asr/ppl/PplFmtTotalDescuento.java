/*
 * Writes discount and surcharge records through the inherited RecordWriter. Unlike the other
 * writers, the caller supplies both the record name and the line number, and add returns this for
 * chaining.
 */
package com.norsarel.asr.ppl;

import java.util.HashMap;
import java.util.Map;

public class PplFmtTotalDescuento extends PplFmtWriter implements IPplMessage {
	
	public PplFmtTotalDescuento() {
		super(create());
	}

	private static Map create() {
		int j = 0;
		Map columns = new HashMap();
		columns.put("Name",					new RecordHandler.ColumnDefinition(j++, String.class, 3, (char)0, true, "|"));
		columns.put("NumeroLineaDR",		new RecordHandler.ColumnDefinition(j++, Integer.class, 0, (char)0, true, "|"));
		columns.put("TipoMovimiento",		new RecordHandler.ColumnDefinition(j++, String.class, 1, ' ', true, "|"));
		columns.put("GlosaDR",				new RecordHandler.ColumnDefinition(j++, String.class, 45, (char)0, true, "|"));
		columns.put("TipoValor",			new RecordHandler.ColumnDefinition(j++, String.class, 1, (char)0, true, "|"));
		columns.put("ValorDR",				new RecordHandler.ColumnDefinition(j++, Long.class, 0, (char)0, true, "|"));
		columns.put("IndicadorExencionDR",	new RecordHandler.ColumnDefinition(j++, Integer.class, 1, ' ', true, ""));
		return columns;
	}

	public PplFmtTotalDescuento add(
		String type, int index, int indicador, 
		boolean descuento, String descripcion, boolean porcentual, long monto 
	) {
		writer.set("Name",					type);
		writer.set("NumeroLineaDR",			index);
		// descuento selects "D" and anything else "R"; porcentual likewise selects "%" over "$".
		writer.set("TipoMovimiento",		descuento ? "D" : "R");
		writer.set("GlosaDR",				descripcion);
		writer.set("TipoValor",				porcentual ? "%" : "$");
		// Only the magnitude is written, so a monto of -1500 and one of 1500 both give 1500; the
		// direction is carried by TipoMovimiento alone.
		writer.set("ValorDR",				Math.abs(monto));
		writer.set("IndicadorExencionDR",	indicador);
		writer.append();
		return this;
	}

}
