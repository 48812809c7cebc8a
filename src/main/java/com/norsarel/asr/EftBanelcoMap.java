/*
 * Builds EftMap requests for the Banelco payment path in one of two ways. Plain statements go to
 * the parent class, and the parent's result is converted into this subtype. A PaymentData first
 * statement takes the deferred route: create stores it and returns an empty map. createBinding
 * later turns that payment's response into a void (anulación) request on the same instance.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

public class EftBanelcoMap extends EftMap implements ILateBinding {
  private static final long serialVersionUID = 1122111100000000001L;
  /**
   * Transient, so a pending payment is not kept when the map is serialized; create sets it only on
   * the PaymentData path.
   */
  private transient EftBanelco.PaymentData lateBinding;

  @Override
  public Object create(RunTime runtime, Object[] statements) {
    // Deferred path: no request is built here, and the caller must call createBinding once the
    // payment has a response.
    if (statements.length > 0 && statements[0] instanceof EftBanelco.PaymentData) {
      EftBanelco.PaymentData paymentData = (EftBanelco.PaymentData)statements[0];
      EftBanelcoMap map = new EftBanelcoMap();
      map.lateBinding = paymentData;
      return map;
    }
    return convert((EftMap)super.create(runtime, statements));
  }

  /**
   * Copies the request code, field names, input values, output names and response into a fresh
   * instance, so callers always get this subtype.
   */
  private EftBanelcoMap convert(EftMap map) {
    EftBanelcoMap banelco = new EftBanelcoMap();
    banelco.set(map.getReq(), map.getInFields(), map.getIn(), map.getOutFields(), map.getResponse());
    return banelco;
  }

  @Override
  public Object create(String fieldName) {
    return convert((EftMap)super.create(fieldName));
  }

  public boolean isCreated() {
    return super.isNull() == false;
  }

  public void createBinding() {
    // Does nothing unless a deferred payment was stored and it has a response; field values come
    // from that response, and the terminal number from the current runtime.
    if (lateBinding != null && lateBinding.pagoResponse != null) {
      Log.group(getClass()).info("Create Late Binding");
      RunTime runtime = RunTime.get();
      String rrn, terminalId, fechaPago, horaPago, nroControlTicket, idCliente, nroTicketVenta;

      fechaPago = lateBinding.pagoResponse.getFecha();
      horaPago = lateBinding.pagoResponse.getHora();
      terminalId = "" + runtime.terminal.getTerminalNumber();
      rrn = lateBinding.pagoResponse.getRrn();
      nroControlTicket = lateBinding.pagoResponse.getNroControlTicket();
      nroTicketVenta = lateBinding.pagoResponse.getNroTicket();
      idCliente = lateBinding.pagoResponse.getIdentificacionCliente();

      Object[] statements = EftManager.get().getBanelco().createAnulacionMessage(terminalId,
          lateBinding.empresa, lateBinding.getImporte(), idCliente, nroControlTicket,
          rrn, nroTicketVenta, fechaPago, horaPago);

      // Fills this instance in place instead of returning a new map, so the map handed out earlier
      // by create gets the request.
      EftMap map = (EftMap)super.create(runtime, statements);
      super.set(map.getReq(), map.getInFields(), map.getIn(), map.getOutFields(), map.getResponse());
    }
  }
}
