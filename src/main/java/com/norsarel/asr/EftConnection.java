/*
 * Connection adapter that routes EFT requests by object type. PayCards go to the card approval
 * handler and return "true" when approved. EftMap requests go through the Banelco direct call and
 * return the response fields serialized. Anything else, a rejection, or a missing handler yields
 * null.
 */
package com.norsarel.asr;

public class EftConnection implements IConnectionMgr {
  private final EftHandler eft;
  private final EftBanelco eftBanelco;
  private String name;

  public EftConnection(String name) {
    this.name = name;
    // Captured once at construction; if EftManager has not created the handlers, or has dropped
    // them, they stay null for this connection.
    this.eft = EftManager.get().getEft();
    this.eftBanelco = EftManager.get().getBanelco();
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public IConnectionMgr copy() throws CloneNotSupportedException {
    // The new instance reads the handlers from EftManager again instead of sharing this one's
    // references.
    return new EftConnection(name);
  }

  @Override
  public boolean hasLastMessageSent() {
    return true;
  }

  @Override
  public String send(Object object) {
    if (object instanceof PayCards) {
      if (eft != null) {
        PayCards payCard = (PayCards)object;
        if (eft.requestBankCardApproval(payCard)) {
          return "true";
        }
      }
    } else if (object instanceof EftMap) {
      if (eftBanelco != null) {
        EftMap eftMap = (EftMap)object;
        EftDirect direct = eftBanelco.getEft();
        // The EftMap's own response is not sent; only its request code, input fields and output
        // names are.
        EftDirect.FieldMap map = direct.direct(eftMap.getReq(), eftMap.getInFields(), eftMap.getIn(), eftMap.getOutFields());
        if (map == null) {
          return null;
        }
        return EftMap.toString(map.toArray());
      }
    }

    return null;
  }

  @Override
  public void sendNoResponse(String message) {
    send(message);
  }

}
