/*
 * Appends "RF" reference records to the inherited writer, one per call, each stamped with the
 * current date. One kind refers to a purchase order number with document type 801 and global
 * indicator 0. The other refers to an item order with type 52 and global indicator 1, with a folio
 * chosen by a static flag. getSize reports how many records the writer holds, or 0 when there is
 * none.
 */
package com.norsarel.asr.ppl;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PplFmtOtherReference extends PplFmtWriter implements IPplMessage {

	/**
	 * Shared by all instances: when true, addItenOrder uses the line index as folio, otherwise
	 * "0".
	 */
	public static boolean assignSequenceToFolioNumber = false;

	private int tipoDocumentoReference;
	private String motivo;
	private Date date;

	public String getTipoDocumentoReference() {
		// Maps the stored numeric type through PplFmtHeader.getTipoDocumento.
		return PplFmtHeader.getTipoDocumento(tipoDocumentoReference);
	}

	public String getMotivo() {
		return motivo;
	}

	public Date getDate() {
		return date;
	}

	public PplFmtOtherReference() {

		super(create());
	}

	/**
	 * Ten columns in put order; RazonReferencia is last, so it has no trailing separator.
	 */
	private static Map create() {

		int j = 0;
		Map<String, RecordHandler.ColumnDefinition> columns = new HashMap<>();

		columns.put("Name", new RecordHandler.ColumnDefinition(j++,String.class, 2, ' ', true, "|"));
		columns.put("NumeroLineaRef", new RecordHandler.ColumnDefinition(j++,Integer.class, 0, ' ', true, "|"));
		columns.put("TipoDocumentoReferencia", new RecordHandler.ColumnDefinition(j++,Integer.class, 0, ' ', true, "|"));
		columns.put("IndicadorGlobal", new RecordHandler.ColumnDefinition(j++,Integer.class, 0, ' ', true, "|"));


		columns.put("FolioReferencia", new RecordHandler.ColumnDefinition(j++,String.class, 0, ' ', true, "|"));
		columns.put("RutOtroContribuyente", new RecordHandler.ColumnDefinition(j++,String.class, 20, (char) 0, true, "|"));
		columns.put("IndicadorOtroContribuyente", new RecordHandler.ColumnDefinition(j++,String.class,20, (char) 0, true, "|"));
		columns.put("FechaReferencia", new RecordHandler.ColumnDefinition(j++,"yyyy-MM-dd", 0, (char) 0, true, "|"));
		columns.put("CodigoReferencia", new RecordHandler.ColumnDefinition(j++,Integer.class, 0, (char) 0, true, "|"));
		columns.put("RazonReferencia", new RecordHandler.ColumnDefinition(j++,String.class, 90, (char) 0, true, ""));
		return columns;
	}
	
	/**
	 * The purchase order number goes into the folio field and the reason is left empty.
	 */
	public void addNroOrdenCompra(int index, String nroOrdenCompra) {

		writer.set("Name", "RF");

		writer.set("NumeroLineaRef", index);

		writer.set("TipoDocumentoReferencia", 801);

		writer.set("IndicadorGlobal", 0);

		writer.set("FolioReferencia", nroOrdenCompra);

		writer.set("FechaReferencia", new Date());

		writer.set("RazonReferencia", "");

		writer.append();
	}
	
	/**
	 * ref becomes the reason text; for example index 3 gives folio "3" when the flag is set and
	 * "0" when it is not.
	 */
	public void addItenOrder(int index, String ref) {

		writer.set("Name", "RF");

		writer.set("NumeroLineaRef", index);

		writer.set("TipoDocumentoReferencia", 52);

		writer.set("IndicadorGlobal", 1);

		String nroFolio = assignSequenceToFolioNumber? String.valueOf(index) : "0";

		writer.set("FolioReferencia", nroFolio);

		writer.set("FechaReferencia", new Date());

		writer.set("RazonReferencia", ref);

		writer.append();
	}

	public int getSize() {

		if (writer != null) {
			return writer.getSize();
		}
		else
			return 0;

	}
}
