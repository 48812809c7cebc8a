/*
 * Writes one "PE" personalised record for a transaction: seller, store, till, vendor, time, action
 * code, customer, payment terms, taxable total and, for invoices, the total in words. The column
 * set is fixed once in the constructor from PplConfiguration.touristInvoiceEnabled, which adds
 * three special-invoice columns after TotalAfecto. set must therefore receive the tourist values
 * whenever that flag was on at construction. For boletas the issuer's RUT and name fill the
 * customer columns. For other documents the current customer from RunTime is used, with the total
 * read from TransactionAmounts.
 */
package com.norsarel.asr.ppl;

import com.norsarel.asr.FmtIo;
import com.norsarel.asr.RunTime;
import com.norsarel.jutils.Mask;

import java.util.HashMap;
import java.util.Map;

class PplFmtPersonalizado extends PplFmtWriter implements IPplMessage {

    public PplFmtPersonalizado() {
        super(create());
    }

    /**
     * j numbers columns in put order; TotalAfecto ends the record unless the tourist columns
     * follow it.
     */
    private static Map<String, RecordHandler.ColumnDefinition> create() {
        int j = 0;

        Map<String, RecordHandler.ColumnDefinition> columns = new HashMap<>();

        /// PE
        columns.put("Name",new RecordHandler.ColumnDefinition(j++, String.class, 0, (char) 0, true, "|"));
        columns.put("TipoIva",new RecordHandler.ColumnDefinition(j++,Integer.class, 1,(char) 0, true, "|"));
        columns.put("Sucursal",new RecordHandler.ColumnDefinition(j++,String.class, 0, (char) 0, true, "|"));
        columns.put("NombreVendedor",new RecordHandler.ColumnDefinition(j++,String.class , 0, (char) 0, true, "|"));
        columns.put("NumeroTransaccion",new RecordHandler.ColumnDefinition(j++,Integer.class, 4,'0', true, "|"));
        columns.put("NumeroLocal",new RecordHandler.ColumnDefinition(j++,Integer.class, 4, '0', true, "|"));
        columns.put("Caja",new RecordHandler.ColumnDefinition(j++,Integer.class , 3, '0', true, "|"));
        columns.put("CodigoVendedor",new RecordHandler.ColumnDefinition(j++,Integer.class , 3, '0', true, "|"));
        columns.put("Hora",new RecordHandler.ColumnDefinition(j++,String.class, 0, (char) 0, true, "|"));
        columns.put("ActionCode",new RecordHandler.ColumnDefinition(j++,String.class, 0, (char) 0, true, "|"));
        columns.put("RutCliente",new RecordHandler.ColumnDefinition(j++,String.class, 12, (char) 0, true, "|"));
        columns.put("NombreCliente",new RecordHandler.ColumnDefinition(j++,String.class, 0, (char) 0, true, "|"));
        columns.put("Marca",new RecordHandler.ColumnDefinition(j++,String.class, 0, (char) 0, true, "|"));
        columns.put("CodigoCliente",new RecordHandler.ColumnDefinition(j++,String.class, 0, (char) 0, true, "|"));
        columns.put("CondicionPago",new RecordHandler.ColumnDefinition(j++,String.class, 0, (char) 0, true, "|"));
        columns.put("MontoEnLetrasLinea1",new RecordHandler.ColumnDefinition(j++,String.class, 0, (char) 0, true, "|"));
        columns.put("MontoEnLetrasLinea2",new RecordHandler.ColumnDefinition(j++,String.class, 0, (char) 0, true, "|"));
        columns.put("MontoEnLetrasLinea3",new RecordHandler.ColumnDefinition(j++,String.class, 0, (char) 0, true, "|"));

        if (!PplConfiguration.touristInvoiceEnabled)
            columns.put("TotalAfecto",new RecordHandler.ColumnDefinition(j++,Long.class, 0, '0', true, ""));
        else {
            columns.put("TotalAfecto",new RecordHandler.ColumnDefinition(j++,Long.class, 0, '0', true, "|"));
            columns.put("TipoFacturaEspecial",new RecordHandler.ColumnDefinition(j++,Long.class, 0, '0', true, "|"));
            columns.put("TipoDocumento",new RecordHandler.ColumnDefinition(j++,Long.class, 0, '0', true, "|"));
            columns.put("NumeroDocumento",new RecordHandler.ColumnDefinition(j++,String.class, 20, (char) 0, true, ""));
        }

        return columns;
    }

    /**
     * Fills and appends one record; tipoFactura, tipoDocumento and nroDocumento are written only
     * when tourist invoices are enabled, and rutEmisor must be non-null for boletas.
     */
    public PplFmtPersonalizado set(
            boolean isBoleta,
            String rutEmisor,
            String razonSocialEmisor,
            int tipoIva,
            String sucursal,
            String vendorName,
            int transactionNumber,
            int storeNumber,
            int posNumber,
            int vendorNumber,
            int hour,
            int actionCode,
            long totalAfecto,
            final String codigoCliente,
            final String condicionPago,
            long tipoFactura,
            long tipoDocumento,
            String nroDocumento) {
        // RunTime is read only in the non-boleta branch, for the current customer.
        RunTime runtime = RunTime.get();

        writer.set("Name", "PE");

        writer.set("TipoIva", tipoIva);

        writer.set("Sucursal", sucursal);

        writer.set("NombreVendedor", vendorName);

        writer.set("NumeroTransaccion", transactionNumber);

        writer.set("NumeroLocal", storeNumber);

        writer.set("Caja", posNumber);

        writer.set("CodigoVendedor", vendorNumber);

        // hour is divided by 100 before masking, so 143059 becomes 1430 for the "00:00" mask.
        writer.set("Hora", Mask.applyNumericMask(hour / 100, "00:00"));

        writer.set("ActionCode", "AC-" + Mask.applyNumericMask(actionCode, "00"));

        // Null code or payment terms are written as empty strings rather than left unset.
        if (codigoCliente != null) {
            writer.set("CodigoCliente", codigoCliente);
        }
        else
            writer.set("CodigoCliente", "");

        if( condicionPago != null)
            writer.set("CondicionPago", condicionPago );
        else
            writer.set("CondicionPago", "" );

        if (isBoleta) {

            // Dots and dashes are stripped first, e.g. "12.345.678-9" becomes "123456789", then
            // remasked as "#########-#" with '0' padding.
            writer.set("RutCliente", Mask.applyPattern(rutEmisor.replaceAll("\\.", "").replaceAll("\\-", ""), '0', "#########-#"));

            writer.set("NombreCliente", razonSocialEmisor);

        } else {

            // Customer RUT and name are set only when non-empty; otherwise those columns are not
            // set here.
            if (runtime.customer.getNumber() != null && runtime.customer.getNumber().length() > 0)
                writer.set("RutCliente", Mask.applyPattern(PplFmtHeader.stringToRut(runtime.customer.getNumber()), '0', "#########-#"));

            if (runtime.customer.getName() != null && runtime.customer.getName().length() > 0)
                writer.set("NombreCliente", runtime.customer.getName());

            // The total's absolute value is cast to int before conversion to words, and " PESOS"
            // is appended.
            String son = FmtIo.amountToText((int) Math.abs(TransactionAmounts.get().getTotal())) + " PESOS";

            // the amount in words is split over up to three lines of 40 characters
            if (son.length() <= 40)
                writer.set("MontoEnLetrasLinea1", son);

            else if (son.length() <= 80) {
                // Example: a 95-character text splits into characters 0 to 40, 40 to 80 and 80 to
                // 95.
                writer.set("MontoEnLetrasLinea1", son.substring(0, 40));
                writer.set("MontoEnLetrasLinea2", son.substring(40));

            } else {
                writer.set("MontoEnLetrasLinea1", son.substring(0, 40));
                writer.set("MontoEnLetrasLinea2", son.substring(40, 80));
                writer.set("MontoEnLetrasLinea3", son.substring(80));
            }
        }

        writer.set("TotalAfecto", totalAfecto);

        // These three columns exist only when the flag was on when the layout was built.
        if (PplConfiguration.touristInvoiceEnabled) {

            writer.set("TipoFacturaEspecial", tipoFactura);

            writer.set("TipoDocumento", tipoDocumento);

            writer.set("NumeroDocumento", nroDocumento);
        }
        writer.append();
        return this;
    }
}
