package com.norsarel.asr.ppl;

import com.norsarel.asr.CustomerCla;
import com.norsarel.asr.RunTime;
import com.norsarel.jutils.Mask;
import com.norsarel.jutils.Util;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

/**
 * ENCABEZADO.
 */
class PplFmtHeader extends PplFmtWriter implements IPplMessage {

  /**
   * Constructor.
   */
  public PplFmtHeader() {
    super(create());
  }

  /**
   * getTipoDocumento.
   */
  public static String getTipoDocumento(int tipoDocumento){
    // Codes without a name of their own are grouped by fall-through with the next case, so 33 and
    // 34 share the configured name, 35, 39 and 41 return "BOLETA", and so on; an unknown code is
    // returned as its own digits, for example 99 gives "99".
    switch ( tipoDocumento ){
      case 30 : return "FACTURA";                 // FACTURA AFECTA AL IVA.
      case 33 : // FACTURA ELECTRONICA AFECTA AL IVA. *****
      case 34 : return PplConfiguration.nombreFacturaElectronica;                 // FACTURA NO AFECTA AL IVA.
      case 35 : // BOLETA AFECTA AL IVA. ******
      case 39 : // BOLETA ELECTRONICA
      case 41 : return "BOLETA";                 // BOLETA NO AFECTA AL IVA.
      case 50 : // GUIA DE DESPACHO *******
      case 52 : return "GUIA DE DESPACHO";                 // GUIA DE DESPACHO ELECTRONICA.
      case 55 : // NOTA DE DE DEBITO *******
      case 56 : return "NOTA DEBITO";                 // NOTAS DE DEBITO ELECTRONICA.
      case 60 :
      case 61 : return "NOTA CREDITO";                 // NOTAS DE CREDITO ELECTRONICA.
      default : return tipoDocumento + "";
    }
  }
  
  /**
   * create.
   */
  private static Map create() {
    // crea un map.
    Map<String, RecordHandler.ColumnDefinition> columns = new HashMap<>();
    // Each column takes the next index from column, so the position of each put defines the output
    // field order, and the conditional ACTECO and cost-centre entries below keep every later index
    // consistent only because each branch adds the same number of columns.
    int column                                          = 0;

    columns.put("Name", new RecordHandler.ColumnDefinition(column++, String.class, 2, '0', true, "|"));

    columns.put("TipoDTE", new RecordHandler.ColumnDefinition(column++, Integer.class, 2, '0', true, "|"));
    // se completar con el codigo 0 hasta alcanzar la longitud.
    columns.put("Folio", new RecordHandler.ColumnDefinition(column++, Integer.class, 0, '0', true, "|"));
    columns.put("FechaEmision", new RecordHandler.ColumnDefinition(column++, "yyyy-MM-dd", 0, (char)0, true, "|"));
    columns.put("IndicadorNoRebaja", new RecordHandler.ColumnDefinition(column++, Integer.class, 0, (char)0, true, "|"));
    columns.put("TipoDespacho", new RecordHandler.ColumnDefinition(column++, Integer.class, 0, (char)0, true, "|"));
    columns.put("IndicadorTipoTrasladoDeBienes", new RecordHandler.ColumnDefinition(column++, Integer.class, 0, (char)0, true, "|"));
    // se completar con el codigo 0 hasta alcanzar la longitud.
    columns.put("IndicadorServicio", new RecordHandler.ColumnDefinition(column++, Integer.class, 0, '0', true, "|"));
    columns.put("IndicadorMontoNeto", new RecordHandler.ColumnDefinition(column++, Integer.class, 0, '0', true, "|"));
    columns.put("IndicadorMontoBrutos", new RecordHandler.ColumnDefinition(column++, Integer.class, 0, '0', true, "|"));
    columns.put("FormaPago", new RecordHandler.ColumnDefinition(column++, Integer.class, 0, '0', true, "|"));
    columns.put("FechaPago", new RecordHandler.ColumnDefinition(column++, "yyyy-MM-dd", 0, (char)0, true, "|"));
    // se completar con el codigo 0 hasta alcanzar la longitud.
    columns.put("MontoPago", new RecordHandler.ColumnDefinition(column++, Integer.class, 0, '0', true, "|"));
    columns.put("FechaVencimiento", new RecordHandler.ColumnDefinition(column++, "yyyy-MM-dd", 0, (char)0, true, "|"));
    columns.put("PeriodoDesde", new RecordHandler.ColumnDefinition(column++, "yyyy-MM-dd", 0, (char)0, true, "|"));
    columns.put("PeriodoHasta", new RecordHandler.ColumnDefinition(column++, "yyyy-MM-dd", 0, (char)0, true, "|"));
    columns.put("RutEmisor", new RecordHandler.ColumnDefinition(column++, String.class, 12, ' ', true, "|"));
    columns.put("RazonSocialEmisor", new RecordHandler.ColumnDefinition(column++, String.class, 100, (char)0, true, "|"));
    columns.put("GiroEmisor", new RecordHandler.ColumnDefinition(column++, String.class, 0, (char)0, true, "|"));
    columns.put("DireccionEmisor", new RecordHandler.ColumnDefinition(column++, String.class, 100, (char)0, true, "|"));
    
    // En el caso de nueva lógica de calculo.
    if( PplConfiguration.useNewCalcDiscount ){
        // Both branches register ACTECO at the same index; only the width differs, 0 in the new
        // calculation and 4 with '0' fill otherwise.
        columns.put("ACTECO", new RecordHandler.ColumnDefinition(column++, String.class, 0, '0', true, "|"));
    }
    // obedece a la lógica actual.
    else{
        columns.put("ACTECO", new RecordHandler.ColumnDefinition(column++, String.class, 4, '0', true, "|"));
    }
    
    // se completar con el codigo 0 hasta alcanzar la longitud.
    columns.put("CodigoEmisorTrasladoExcepcional", new RecordHandler.ColumnDefinition(column++, Integer.class, 0, '0', true, "|"));
    // se completar con el codigo 0 hasta alcanzar la longitud.
    columns.put("FolioAutorizacion", new RecordHandler.ColumnDefinition(column++, Integer.class, 0, '0', true, "|"));
    columns.put("FechaAutorizacion", new RecordHandler.ColumnDefinition(column++, "yyyy-MM-dd", 0, (char)0, true, "|"));
    columns.put("Sucursal", new RecordHandler.ColumnDefinition(column++, String.class, 0, (char)0, true, "|"));
    // se completar con el codigo 0 hasta alcanzar la longitud.
    columns.put("CodigoSucursal", new RecordHandler.ColumnDefinition(column++, Integer.class, 0, '0', true, "|"));
    columns.put("DireccionOrigen", new RecordHandler.ColumnDefinition(column++, String.class, 0, (char)0, true, "|"));
    columns.put("ComunaOrigen", new RecordHandler.ColumnDefinition(column++, String.class, 0, (char)0, true, "|"));
    columns.put("CiudadOrigen", new RecordHandler.ColumnDefinition(column++, String.class, 0, (char)0, true, "|"));
    columns.put("CodigoVendedor", new RecordHandler.ColumnDefinition(column++, String.class, 0, (char)0, true, "|"));
    columns.put("RutMandante", new RecordHandler.ColumnDefinition(column++, String.class, 0, (char)0, true, "|"));
    columns.put("RutReceptor", new RecordHandler.ColumnDefinition(column++, String.class, 13, (char)0, true, "|"));
    columns.put("CodigoInternoReceptor", new RecordHandler.ColumnDefinition(column++, String.class, 20, (char)0, true, "|"));
    columns.put("RazonSocialReceptor", new RecordHandler.ColumnDefinition(column++, String.class, 100, (char)0, true, "|"));
    columns.put("GiroReceptor", new RecordHandler.ColumnDefinition(column++, String.class, 0, (char)0, true, "|"));
    columns.put("ContactoReceptor", new RecordHandler.ColumnDefinition(column++, String.class, 80, (char)0, true, "|"));
    columns.put("DireccionReceptor", new RecordHandler.ColumnDefinition(column++, String.class, 70, (char)0, true, "|"));
    columns.put("ComunaReceptor", new RecordHandler.ColumnDefinition(column++, String.class, 20, (char)0, true, "|"));
    columns.put("CiudadReceptor", new RecordHandler.ColumnDefinition(column++, String.class, 20, (char)0, true, "|"));
    columns.put("RutSolicitanteFactura", new RecordHandler.ColumnDefinition(column++, String.class, 13, (char)0, true, "|"));
    
    columns.put("InformacionTransporte", new RecordHandler.ColumnDefinition(column++, String.class, 0, (char)0, true, "|"));
    columns.put("RutTransportista", new RecordHandler.ColumnDefinition(column++, String.class, 13, (char)0, true, "|"));
    columns.put("RutChofer", new RecordHandler.ColumnDefinition(column++, String.class, 13, (char)0, true, "|"));
    columns.put("NombreChofer", new RecordHandler.ColumnDefinition(column++, String.class, 0, (char)0, true, "|"));
    columns.put("DireccionDestino", new RecordHandler.ColumnDefinition(column++, String.class, 0, (char)0, true, "|"));
    columns.put("ComunaDestino", new RecordHandler.ColumnDefinition(column++, String.class, 0, (char)0, true, "|"));
    columns.put("CiudadDestino", new RecordHandler.ColumnDefinition(column++, String.class, 0, (char)0, true, "|"));
    columns.put("RutCiaTransportadora", new RecordHandler.ColumnDefinition(column++, String.class, 13, (char)0, true, "|"));
    
    // se completar con el codigo 0 hasta alcanzar la longitud.
    columns.put("TotalPesoBruto", new RecordHandler.ColumnDefinition(column++, Long.class, 0, '0', true, "|"));
    // se completar con el codigo 0 hasta alcanzar la longitud.
    columns.put("UnidadPesoBruto", new RecordHandler.ColumnDefinition(column++, Long.class, 0, '0', true, "|"));
    // se completar con el codigo 0 hasta alcanzar la longitud.
    columns.put("TotalPesoNeto", new RecordHandler.ColumnDefinition(column++, Long.class, 0, '0', true, "|"));
    // se completar con el codigo 0 hasta alcanzar la longitud.
    columns.put("TotalItems", new RecordHandler.ColumnDefinition(column++, Long.class, 0, '0', true, "|"));
    
    // se completar con el codigo 0 hasta alcanzar la longitud.
    columns.put("MontoNeto", new RecordHandler.ColumnDefinition(column++, Long.class, 0, '0', true, "|"));
    // se completar con el codigo 0 hasta alcanzar la longitud.
    columns.put("MontoExento", new RecordHandler.ColumnDefinition(column++, Long.class, 0, '0', true, "|"));
    // se completar con el codigo 0 hasta alcanzar la longitud.
    columns.put("TasaIva", new RecordHandler.ColumnDefinition(column++, Long.class, 0, '0', true, "|"));
    // se completar con el codigo 0 hasta alcanzar la longitud.
    columns.put("MontoIva", new RecordHandler.ColumnDefinition(column++, Long.class, 0, '0', true, "|"));
    
    // se completar con el codigo 0 hasta alcanzar la longitud.
    columns.put("MontoIvaPropio", new RecordHandler.ColumnDefinition(column++, Long.class, 0, '0', true, "|"));
    // se completar con el codigo 0 hasta alcanzar la longitud.
    columns.put("MontoIvaTerceros", new RecordHandler.ColumnDefinition(column++, Long.class, 0, '0', true, "|"));
    // se completar con el codigo 0 hasta alcanzar la longitud.
    columns.put("MontoIvaNoRetenido", new RecordHandler.ColumnDefinition(column++, Long.class, 0, '0', true, "|"));
    // se completar con el codigo 0 hasta alcanzar la longitud.
    columns.put("GarantiaPorDeposito", new RecordHandler.ColumnDefinition(column++, Long.class, 0, '0', true, "|"));
    
    // se completar con el codigo 0 hasta alcanzar la longitud.
    columns.put("ValorNetoComisiones", new RecordHandler.ColumnDefinition(column++, Long.class, 0, '0', true, "|"));
    // se completar con el codigo 0 hasta alcanzar la longitud.
    columns.put("ValorComisiones", new RecordHandler.ColumnDefinition(column++, Long.class, 0, '0', true, "|"));
    // se completar con el codigo 0 hasta alcanzar la longitud.
    columns.put("IvaComisiones", new RecordHandler.ColumnDefinition(column++, Long.class, 0, '0', true, "|"));
    
    // se completar con el codigo 0 hasta alcanzar la longitud.
    columns.put("MontoTotal", new RecordHandler.ColumnDefinition(column++, Long.class, 0, '0', true, "|"));
    // se completar con el codigo 0 hasta alcanzar la longitud.
    columns.put("MontoNoFacturable", new RecordHandler.ColumnDefinition(column++, Long.class, 0, '0', true, "|"));
    // se completar con el codigo 0 hasta alcanzar la longitud.
    columns.put("TotalPeriodo", new RecordHandler.ColumnDefinition(column++, Long.class, 0, '0', true, "|"));
    // se completar con el codigo 0 hasta alcanzar la longitud.
    columns.put("SaldoAnterior", new RecordHandler.ColumnDefinition(column++, Long.class, 0, '0', true, "|"));
    // se completar con el codigo 0 hasta alcanzar la longitud.
    columns.put("ValorPagar", new RecordHandler.ColumnDefinition(column++, Long.class, 0, '0', true, "|"));
    columns.put("MailElectronicoCliente", new RecordHandler.ColumnDefinition(column++, String.class, 0, (char)0, true, "|"));

    
    columns.put("CodigoCentroDeCosto", new RecordHandler.ColumnDefinition(column++, String.class, 0, (char)0, true, "|"));
    
    // Con mayorista habilitado se agrega el campo de margen de comercialización.
    if( !PplConfiguration.mayoristaEnabled ){
        // Without mayorista this is the last field, so it gets no separator; with mayorista it
        // takes "|" and MntMargenCom becomes the unseparated final field.
        columns.put("DescripcionCentroDeCosto", new RecordHandler.ColumnDefinition(column++, String.class, 0, (char)0, true, ""));
    }
    else{
        columns.put("DescripcionCentroDeCosto", new RecordHandler.ColumnDefinition(column++, String.class, 0, (char)0, true, "|"));
        
        // se completar con el codigo 0 hasta alcanzar la longitud.
        columns.put("MntMargenCom", new RecordHandler.ColumnDefinition(column++, Long.class, 0, '0', true, ""));
    }
    
    return columns;
  }

  /**
   * Descripción.
   * @param tipoDoc -> Tipo de documento.
   * @param tipoIva -> Tipo de IVA. 
   * @param trx     -> definición de los montos de la transacción.
   * @param boletaEmail
   */
  public void set(int tipoDoc, int tipoIva, ITransactionAmounts trx, String boletaEmail){
    RunTime runtime       = RunTime.get();
    // A single timestamp is taken once so FechaEmision and FechaVencimiento carry the same date.
    Date date              = GregorianCalendar.getInstance().getTime();

    long ivaPropio         = 0;
    long ivaTercero        = 0;
    long exento            = 0;
    long iva               = 0;
    long total             = 0;
    long neto              = 0;

    writer.set("Name", "EN");
    writer.set("TipoDTE", tipoDoc);

    writer.set("Folio", 0);
    writer.set("FechaEmision", date);
    
    // Validamos si la transacción es una Venta.
    if(runtime.transaction.getActionCode() == 0){
      writer.set("IndicadorServicio", 3);
      writer.set("IndicadorMontoNeto", 0);
    }
    
    // Validamos si la transacción es una Orden.
    if(runtime.transaction.isItemOrder()){
        writer.set("TipoDespacho", PplConfiguration.dteGdTipoDespacho);
        writer.set("IndicadorTipoTrasladoDeBienes", PplConfiguration.dteGdTipoTraslado);
    }
    
    // Se agrega el codigo de no rebaja por si la boleta tiene anulaciones o devoluciones.
    if(runtime.transaction.isAnyVoidTransaction()){
        writer.set("IndicadorNoRebaja", 1);
    }

    writer.set("PeriodoDesde", null);
    writer.set("PeriodoHasta", null);

    // FechaVencimiento is cleared first so it is only filled for action code 4 and never keeps an
    // earlier value.
    writer.set("FechaVencimiento", null);
    if( runtime.transaction.getActionCode() == 4 ){
        writer.set("FechaVencimiento", date);
    }
    
    if( PplConfiguration.rutEmisor != null ){
      writer.set("RutEmisor", PplConfiguration.rutEmisor);
    }
    else{
      // A fixed RUT is written whenever no emitter RUT is configured.
      writer.set("RutEmisor", "66666666-6");
    }
    writer.set("GiroEmisor", PplConfiguration.giroEmisor);
    writer.set("RazonSocialEmisor", PplConfiguration.razonSocialEmisor);
    writer.set("DireccionEmisor", PplConfiguration.direccionEmisor);
    
    writer.set("RazonSocialReceptor", PplConfiguration.razonSocialReceptor);

    writer.set("Sucursal", Integer.toString(runtime.terminal.getSto_nbr()) );
    writer.set("CodigoSucursal", 0);
    
    // En el caso de nueva lógica de calculo.
    if( PplConfiguration.useNewCalcDiscount ){
        // In the new calculation ACTECO is sent only when the configured value is non-blank after
        // trimming; acteco must not be null here or trim throws.
        String acteco = PplConfiguration.acteco.trim();
        if( acteco.length() > 0 ){
            writer.set("ACTECO", acteco);
        }
    }
    // obedece la lógica actual.
    else{
        // Se valida esta condición.
        if( runtime.transaction.getActionCode() == 4 || runtime.transaction.isAnyVoidTransaction() ){
            writer.set("ACTECO", PplConfiguration.acteco);
        }
    }
    
    // Dirección de origen para boletas, notas de crédito y anulaciones.
    if( ( PplConfiguration.useNewCalcDiscount && PplAuthorization.isBoleta() ) || runtime.transaction.getActionCode() == 4 || runtime.transaction.isAnyVoidTransaction() ){
        writer.set("DireccionOrigen", PplConfiguration.direccionOrigen);
        writer.set("ComunaOrigen", PplConfiguration.comunaOrigen);
        writer.set("CiudadOrigen", PplConfiguration.ciudadOrigen);
    }

    // Se valida si es una Nota de Crédito o una anulación y se completan los datos correspondientes.
    if( runtime.transaction.getActionCode() != 4 && !runtime.transaction.isAnyVoidTransaction() ){
      if( boletaEmail != null ){
        writer.set("MailElectronicoCliente", boletaEmail);
      }
    }
    else{
      writer.set("FolioAutorizacion", PplConfiguration.folioAutorizacion);
      writer.set("FechaAutorizacion", PplConfiguration.fechaAutorizacion);
      writer.set("CodigoVendedor", Integer.toString(runtime.terminal.getCkr_nbr()));         

      // The customer number is normalised by stringToRut and then masked to "#########-#" padded
      // with '0'; a null customer number reaches the mask as null.
      writer.set("RutReceptor", Mask.applyPattern(stringToRut(runtime.customer.getNumber()), '0', "#########-#"));
      writer.set("GiroReceptor", runtime.customer.getCompany());
      writer.set("RazonSocialReceptor", runtime.customer.getName());      
      
      // Si el número viene informado se envía, si no se envía CERO.
      writer.set("CodigoInternoReceptor", (runtime.customer.getNumber() != null && runtime.customer.getNumber().trim().length() > 0) ? runtime.customer.getNumber().trim() : "0");

      writer.set("ContactoReceptor", "");

      writer.set("DireccionReceptor", runtime.customer.getAddress());
      if( runtime.customer.getState() != null ){
          writer.set("ComunaReceptor", runtime.customer.getState().trim());
      }
      if( runtime.customer.getCity() != null ){
          writer.set("CiudadReceptor", runtime.customer.getCity().trim());
      }

      writer.set("DireccionDestino", runtime.customer.getAddress());
      writer.set("ComunaDestino", runtime.customer.getState());
      writer.set("CiudadDestino", runtime.customer.getCity());

      // Email del cliente.
      writer.set("MailElectronicoCliente", ((CustomerCla)runtime.customer).getMail());
      
      // Se obtiene el monto del IVA.*****
      iva = trx.getMontoIva();

      // Se define a cual atributo pertenece el valor del IVA.
      if( tipoIva == 1 ){
        ivaPropio  = 0;
        ivaTercero = iva;
      }
      else{
        ivaPropio  = iva;
        ivaTercero = 0;      
      }

      writer.set("TasaIva", trx.getTasaIvaPrincipal());                     // Tasa de IVA *****
      writer.set("MontoIva", Math.abs(ivaPropio + ivaTercero));             // Monto del IVA. 

      writer.set("MontoIvaPropio", Math.abs(ivaPropio));                    // Monto IVA Propio. *****
      writer.set("MontoIvaTerceros", Math.abs(ivaTercero));                 // Monto IVA de Terceros. *****
      writer.set("GarantiaPorDeposito", TransactionAmounts.getCantidadDevolucionEnvases());        // Devolución de Envases.

      // Centro de costo del cliente.
      CustomerCla.CenterCost cc = ((CustomerCla)runtime.customer).getCenterCost();
      // The cost centre is written only when present with a positive code; otherwise both
      // cost-centre fields stay unset.
      if( cc != null && cc.centerCost > 0 ){
        writer.set("CodigoCentroDeCosto", "" + cc.centerCost);        // Código de COSTO.
        writer.set("DescripcionCentroDeCosto", cc.description);       // Descripción de COSTO.
      }
    }

    // Se obtiene el monto de exento *****
    exento = trx.getMontoExento();

    // Se obtiene el nuevo monto del IVA.*****
    iva = trx.getMontoIva();

    // Se obtiene el monto total *****
    total = trx.getTotal();

    // Se obtiene el monto neto *****
    neto = trx.getMontoNeto();

    // Amounts are written as absolute values, so credit notes and voids with negative totals still
    // produce positive fields.
    writer.set("MontoNeto", Math.abs(neto));                    // Monto Neto. *****
    writer.set("MontoExento", Math.abs(exento));                // Monto Exento. *****
    // MontoIva is set again for every transaction type, so this later value overrides the one
    // written in the receptor branch.
    writer.set("MontoIva", Math.abs(iva));                      // Monto IVA. *****

    writer.set("MontoTotal", Math.abs(total));                  // Monto Total. *****
    writer.set("MontoNoFacturable", 0L);

    // Se valida si es una transacción de venta de ticket.
    if( runtime.transaction.isTicketSalesTransaction() ){
      writer.set("TotalPeriodo", 0L);
      writer.set("SaldoAnterior", 0L);
      writer.set("ValorPagar", 0L);
    }
    
    // Monto de margen de comercialización para mayorista.
    if( PplConfiguration.mayoristaEnabled ){
      writer.set("MntMargenCom", trx.getTotalRetention());   
    }

    // append writes the record only after every field has been set; fields not set in this call
    // keep whatever the writer holds.
    writer.append();
  }
  
  /**
   *  stringToRut.
   */
  public static String stringToRut( String rut ){
    // Dots and dashes are removed, then the last two characters are read as the check digit, as in
    // PplConfiguration.stringToRut: "12.345.678-10" gives "12345678K" and "12.345.678-05" gives
    // "123456785". An input that is empty after cleaning is returned as it is.
    if( rut != null ){
      rut = rut.trim();

      rut = rut.replaceAll("\\-", "");
      rut = rut.replaceAll("\\.", "");

      if( rut.length() == 0 )
        return rut;

      String d = rut.substring(0, rut.length() - 2);

      int    v = Util.parseInt(rut.substring(rut.length() - 2));

      // Any parsed value of 10 or more is written as check digit "K"; smaller values are appended
      // as digits.
      if(v >= 10)
        return d + "K";
      else
        return d + v;
    }
    
    return null;
  }
}
