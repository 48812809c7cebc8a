/*
 * Builds "DR" records, one for each discount or surcharge line. create numbers seven columns 0 to
 * 6 and passes them to the PplFmtWriter constructor. Each add call fills every column through the
 * inherited writer and then appends the row, returning this so that calls can be chained.
 */
package com.norsarel.asr.ppl;

import java.util.HashMap;
import java.util.Map;

/**
 * DETALLE.
 */
class PplFmtDescuento extends PplFmtWriter implements IPplMessage {
  
    /**
     * Constructor.
     */
    public PplFmtDescuento(){
        super(create());
    }
  
    /**
     * create.
     */
    private static Map<String, RecordHandler.ColumnDefinition> create(){
        // Each put post-increments this counter, so Name gets index 0 and IndicadorExencionDR gets
        // index 6; the HashMap keeps no order, so each column's position lies in its index.
        int column = 0;
        
        // crea un map.
        Map<String, RecordHandler.ColumnDefinition> columns = new HashMap<>();

        columns.put("Name", new RecordHandler.ColumnDefinition(column++, String.class, 2, (char)0, true, "|"));
        columns.put("NumeroLineaDR", new RecordHandler.ColumnDefinition(column++, Integer.class, 0, (char)0, true, "|"));
        columns.put("TipoMovimiento", new RecordHandler.ColumnDefinition(column++, String.class, 1, ' ', true, "|"));
        columns.put("GlosaDR", new RecordHandler.ColumnDefinition(column++, String.class, 45, (char)0, true, "|"));
        columns.put("TipoValor", new RecordHandler.ColumnDefinition(column++, String.class, 1, (char)0, true, "|"));
        columns.put("ValorDR", new RecordHandler.ColumnDefinition(column++, Long.class, 0, (char)0, true, "|"));
        // Only this last column takes an empty separator instead of "|", so no separator follows
        // the final field.
        columns.put("IndicadorExencionDR", new RecordHandler.ColumnDefinition(column++, Integer.class, 1, ' ', true, ""));
        
        return columns;
    }
    
    /**
     * add.
     * @param index
     * @param indicador
     * @param descuento
     * @param descripcion
     * @param porcentual
     * @param monto
     * @param isItemDiscount
     * @return
     */
    public PplFmtDescuento add( int index, int indicador, boolean descuento, String descripcion, boolean porcentual, long monto, boolean isItemDiscount ){
        writer.set("Name", "DR");
        writer.set("NumeroLineaDR", index);
        // "D" marks a discount and "R" anything else.
        writer.set("TipoMovimiento", descuento ? "D" : "R");
        // For item discounts the text is prefixed, so "Cupon" becomes "(DI)Cupon".
        writer.set("GlosaDR", isItemDiscount ? "(DI)" + descripcion : descripcion);
        writer.set("TipoValor", porcentual ? "%" : "$");
        // The sign is dropped, so -500 and 500 both give 500; TipoMovimiento alone tells the
        // direction.
        writer.set("ValorDR", Math.abs(monto));
        writer.set("IndicadorExencionDR", indicador);
        writer.append();
        return this;
    }
}
