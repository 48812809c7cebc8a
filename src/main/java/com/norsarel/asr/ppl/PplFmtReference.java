/*
 * Writes reference records tagged "RE" through the RecordWriter inherited from PplFmtWriter, using
 * the eight-column layout built by create. Each add overload fills every column, appends one
 * record and stores the type, date and reason in fields, so the getters report the last reference
 * added. The overloads differ only in how they choose the type, code and reason; addValeCambio
 * delegates to the first one.
 */
package com.norsarel.asr.ppl;

import com.norsarel.asr.RunTime;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

class PplFmtReference extends PplFmtWriter implements IPplMessage {
	
	/**
	 * Type of the last reference written; it stays 0 until an add runs.
	 */
	private int tipoDocumentoReference;
	private String motivo;
	private java.util.Date date;
	
	/**
	 * Returns the text that PplFmtHeader.getTipoDocumento gives for the stored numeric type.
	 */
	public String getTipoDocumentoReference() {
		return PplFmtHeader.getTipoDocumento(tipoDocumentoReference);
	}
	
	public String getMotivo() {
		return motivo;
	}
	
	public java.util.Date getDate() {
		return date;
	}
	
	public PplFmtReference() {
		super(create());
	}

	private static Map create() {
		Map columns = new HashMap();
		// j++ gives the columns positions 0 to 7 in the order they are put; only the last column
		// passes an empty string instead of "|" as its final argument.
		int j = 0;
		columns.put("Name",						new RecordHandler.ColumnDefinition(j++, String.class, 2, ' ', true, "|"));
		columns.put("NumeroLineaRef",			new RecordHandler.ColumnDefinition(j++, Integer.class, 0, ' ', true, "|"));
		columns.put("TipoDocumentoReferencia",	new RecordHandler.ColumnDefinition(j++, Integer.class, 0, ' ', true, "|"));
		columns.put("IndicadorGlobal",			new RecordHandler.ColumnDefinition(j++, Integer.class, 0, ' ', true, "|"));
		columns.put("FolioReferencia",			new RecordHandler.ColumnDefinition(j++, Long.class, 0, ' ', true, "|"));
		columns.put("FechaReferencia",			new RecordHandler.ColumnDefinition(j++, "yyyy-MM-dd", 0, (char)0, true, "|"));
		columns.put("CodigoReferencia",			new RecordHandler.ColumnDefinition(j++, Integer.class, 0, (char)0, true, "|"));
		columns.put("RazonReferencia",			new RecordHandler.ColumnDefinition(j++, String.class, 90, (char)0, true, ""));
		return columns;
	}

	/**
	 * A negative razon skips the lookup, so the reason column gets null; otherwise the text comes
	 * from RunTime's getReasonCode. It always writes type 39 and code 1.
	 */
	public void addValeCambio(long folio, java.util.Date fecha, int razon) {
		String txt = null;
		if (razon >= 0) {
			txt = RunTime.get().getReasonCode(razon);
		}
		add(39, folio, fecha, txt, 1); 
	}
	
	public void add(int tipoDoc, long folio, java.util.Date fecha, String razon, int codigo) {
		
		writer.set("Name",						"RE");
		writer.set("NumeroLineaRef",			writer.getSize()+1);
		writer.set("TipoDocumentoReferencia",	tipoDoc);
		writer.set("IndicadorGlobal",			0);
		writer.set("FolioReferencia",			folio);
		writer.set("FechaReferencia",			fecha);
		writer.set("CodigoReferencia",			codigo);
		writer.set("RazonReferencia",			razon);
		writer.append();
		
		this.tipoDocumentoReference = tipoDoc;
		this.date = fecha;
		this.motivo = razon;
	}
	
	
	public void add(
		String tipoCompOriginal, long nroBoletaOriginal, java.util.Date fechaOriginal, 
		String indicadorParcialTotal, String ncMotivo
	) {
		// Example with useNewCalcDiscount off: "1" and "P" give type 33, code 2 and "Anula Factura
		// Parcial", while "2" and "T" give 39, 1 and "Anula Boleta Total".
		boolean isBoleta = false;

		if ("2".equals(tipoCompOriginal))
			isBoleta = true;
		
		tipoDocumentoReference = isBoleta ? 39 : 33;
				
		int codigo = 2;
		if ("T".equals(indicadorParcialTotal))
			codigo = 1;
		
		writer.set("Name",						"RE");
		writer.set("NumeroLineaRef",			writer.getSize()+1);
		writer.set("TipoDocumentoReferencia",	tipoDocumentoReference);
		writer.set("IndicadorGlobal",			0);
		writer.set("FolioReferencia",			nroBoletaOriginal);
		writer.set("FechaReferencia",			fechaOriginal);
		date = fechaOriginal;
		// With useNewCalcDiscount on, the code column is always 1 and the reason is ncMotivo as
		// given, whatever codigo was computed.
		writer.set("CodigoReferencia",			PplConfiguration.useNewCalcDiscount ? 1 : codigo);

		if (PplConfiguration.useNewCalcDiscount) { 
			motivo = ncMotivo;
		} else if (isBoleta) {
			if (codigo == 1) {
				motivo = "Anula Boleta Total";
			} else {
				motivo = "Anula Boleta Parcial";
			}
		} else {
			if (codigo == 1) {
				motivo = "Anula Factura Total";
			} else {
				motivo = "Anula Factura Parcial";
			}
		}
		
		writer.set("RazonReferencia",			motivo);
		
		writer.append();
	}

	public void add(
		long folio, long boleta, java.util.Date fecha, 
		int codigo, // Tipo Codigo Referencia
		int originalCode, // Tipo Dte Original de la Boleta
		boolean isNotaDebito, 
		int dteOriginalCode, // Tipo Dte Original de la NC original
		String ncMotivo
	) {
		// A positive folio is referenced directly, with type 61 for a debit note and
		// dteOriginalCode otherwise. Otherwise boleta is written instead, with the configured type
		// when originalCode is 0 and 60 or 30 when it is not. For example, folio 0, boleta 500 and
		// originalCode 0 write folio 500 with PplConfiguration.pplOriginalCodeFreeCreditNote.
		if (folio > 0) {
			tipoDocumentoReference = isNotaDebito ? 61 : dteOriginalCode;
		} else {
			tipoDocumentoReference = originalCode == 0 ? PplConfiguration.pplOriginalCodeFreeCreditNote : (isNotaDebito ? 60 : 30);
		}

		writer.set("Name",						"RE");
		writer.set("NumeroLineaRef",			writer.getSize()+1);
		writer.set("TipoDocumentoReferencia",	tipoDocumentoReference);
		writer.set("IndicadorGlobal",			0);
		writer.set("FolioReferencia",			folio > 0 ? folio : boleta);
		writer.set("FechaReferencia",			fecha);
		date = fecha;

		writer.set("CodigoReferencia",			PplConfiguration.useNewCalcDiscount ? 1 : codigo);
		
		if (PplConfiguration.useNewCalcDiscount) {
			motivo = ncMotivo;
		} else if (isNotaDebito) {
			if (codigo == 1) {
				motivo = "Anula Nota Credito Total";
			} else {
				motivo = "Anula Nota Credito Parcial";
			}
		} else {
			if (originalCode == 0) {
				if (codigo == 1) {
					motivo = "Anula Boleta Total";
				} else {
					motivo = "Anula Boleta Parcial";
				}
			} else {
				if (codigo == 1) {
					motivo = "Anula Factura Total";
				} else {
					motivo = "Anula Factura Parcial";
				}
			}
		}
		
		writer.set("RazonReferencia",			motivo);

		writer.append();
	}

	public int getSize() {
		// Returns 0 when there is no writer.
		return (writer != null) ? writer.getSize() : 0;
	}
}
