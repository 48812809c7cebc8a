/*
 * Writes "ENIR" tax records through the inherited writer. create numbers four columns 0 to 3, and
 * only the last one, Valor, has no "|" separator. add fills type, rate and value before appending,
 * while addRetention appends a row that sets only the value. Both methods return this, so that
 * calls can be chained.
 */
package com.norsarel.asr.ppl;

import java.util.HashMap;
import java.util.Map;

/**
 * IMPUESTOS.
 */
class PplFmtImpuesto extends PplFmtWriter implements IPplMessage {

  /**
   * Constructor.
   */
  public PplFmtImpuesto(){
      super(create());
  }

  /**
   * create.
   */
  private static Map<String, RecordHandler.ColumnDefinition> create(){
      // crea un map.
      Map<String, RecordHandler.ColumnDefinition> columns = new HashMap<>();
      int column                                          = 0;

      columns.put("Name", new RecordHandler.ColumnDefinition(column++, String.class, 0, (char)0, true, "|"));
      columns.put("Tipo", new RecordHandler.ColumnDefinition(column++, Integer.class, 0, (char)0, true, "|"));
      columns.put("Tasa", new RecordHandler.ColumnDefinition(column++, '.', 2, 0, (char)0, true, "|"));
      columns.put("Valor", new RecordHandler.ColumnDefinition(column++, Long.class, 0, (char)0, true, ""));

      return columns;
  }

  /**
   * add Detalle de Impuestos.
   * @param tipo
   * @param tasa
   * @param valor
   * @return
   */
  public PplFmtImpuesto add( int tipo, long tasa, long valor ){
      writer.set("Name", "ENIR");
      writer.set("Tipo", tipo);
      writer.set("Tasa", tasa);
      // Only the magnitude is kept, so a valor of -1900 is written as 1900.
      writer.set("Valor", Math.abs(valor));
      writer.append();
      return this;
  }

  /**
   * addRetention -- solo informa el valor --.
   * @param valor
   * @return
   */
  public PplFmtImpuesto addRetention(long valor){
      writer.set("Name", "ENIR");
      // Tipo and Tasa are not set by this call; only Name and Valor change before the append.
      writer.set("Valor", Math.abs(valor));
      writer.append();
      return this;
  }
}
