/*
 * Stands in for the remote gift-card service with replies read from files, so the point-of-sale
 * flow can run without a server. Each operation puts its arguments into an Attributes map and
 * hands it to sim, which logs them, adds the operation name and asks a Dispatcher set up from
 * servers/giftcard/dispatcher.ini which reply file fits. Keys under "response." in that file
 * become the fields of an operation, begin or query response. Operation and begin responses pass
 * through GiftCardException.validate as the real client's do; query responses do not. A reply file
 * can also stand for a lost reply or no connection, which sim reports by returning null.
 */
package com.norsarel.asr;

import com.norsarel.asr.giftcard.IOperationResponse;
import com.norsarel.asr.giftcard.IQueryExtendedResponse;
import com.norsarel.asr.giftcard.ITrxBeginResponse;
import com.norsarel.asr.giftcard.model.OperationResponse;
import com.norsarel.asr.giftcard.model.QueryExtendedResponse;
import com.norsarel.asr.giftcard.model.TrxBeginResponse;
import com.norsarel.asr.simulator.Attribute;
import com.norsarel.asr.simulator.Attributes;
import com.norsarel.asr.simulator.Dispatcher;

import java.io.File;
import java.rmi.RemoteException;

import org.apache.log4j.Logger;

public class GiftCardSimulator implements IGiftCard {

  /**
   * Picks the reply file by matching request attributes against the rules under
   * servers/giftcard/dispatcher.ini.
   */
  private Dispatcher dispatcher = new Dispatcher("servers/giftcard", "dispatcher.ini");
  private Logger log = Logger.getLogger("giftcard");
  /**
   * Set when a reply file marks the request as sent with no reply; no method of this class clears
   * it, so it stays true for the rest of this instance's life.
   */
  private boolean sentNoResponse;

  /**
   * Logs op and each attribute one per line, then adds op under the key "operation" so dispatcher
   * rules can match on it as well as on the arguments. It keeps only the keys prefixed "response."
   * from the matched file, with the prefix removed. It returns null when "sent-not-response" is
   * true (and raises the flag) or when "no-connection" is true; "sent-not-response" is checked
   * first.
   */
  private Attributes sim(String op, Attributes as) {
    log.info(op+":");
    as.put(new Attribute("operation", op));
    for (Attribute a: as.toCollection()) {
      log.info("\t"+a.key+"="+a.value);
    }
    File f = dispatcher.match("giftcard", as.toCollection());
    Attributes rs = Attributes.load(f).createSubMap("response.");  // para obtener respuesta simulada
    // casos en que no hubo "respuesta"
    if (rs.get("sent-not-response") != null && rs.get("sent-not-response").getAsBool()) {
      sentNoResponse = true;
      return null; // se envio pero no hubo respuesta
    }
    else
    if (rs.get("no-connection") != null && rs.get("no-connection").getAsBool()) {
      return null; // no hubo conexion
    }
    return rs; // rs sino es null, lo que tenga que tener para que funcione el create(...)
  }

  /**
   * Shared path for operations whose reply is a plain operation response: simulate, build, then
   * validate the error code.
   */
  private IOperationResponse doSimpleResponse(String op, Attributes as) throws GiftCardException{
    return GiftCardException.validate(create(sim(op, as)));
  }
  /**
   * Shared path for the two begin operations, whose reply also carries an authorization code.
   */
  private ITrxBeginResponse doBeginResponse(String op, Attributes as) throws GiftCardException{
    return GiftCardException.validate(createBegin(sim(op, as)));
  }

  /**
   * Shared path for both query overloads; the result is not validated.
   */
  private IQueryExtendedResponse doQuery(String op, Attributes as) {
    return createQuery(sim(op, as));
  }

  /**
   * Needs errorCode, errorMessage, netAmount, initialAmount, status and authCode in the reply
   * file; the five fields in the middle are always empty strings.
   */
  private ITrxBeginResponse createBegin(Attributes as) {
    return new TrxBeginResponse(
        as.get("errorCode").getAsInt(),
        as.get("errorMessage").get(),
        as.get("netAmount").getAsInt(),
        as.get("initialAmount").getAsInt(),
        as.get("status").get(),
        "", "", "", "", "",
        as.get("authCode").get()
    );
  }

  /**
   * customerType and customerNumber may be absent from the reply file and then become empty
   * strings. The other keys, including code, must be present.
   */
  private IQueryExtendedResponse createQuery(Attributes as) {
    Attribute a = as.get("customerType");
    Attribute b = as.get("customerNumber");
    return new QueryExtendedResponse (
        as.get("errorCode").getAsInt(),
        as.get("errorMessage").get(),
        as.get("netAmount").getAsInt(),
        as.get("initialAmount").getAsInt(),
        as.get("status").get(),
        "", "", "", "", "",
        as.get("code").getAsInt(),
        a == null ? "" : a.get(),
        b == null ? "" : b.get()
    );
  }

  /**
   * Needs errorCode, errorMessage, netAmount, initialAmount and status in the reply file; the five
   * trailing fields are always empty strings.
   */
  private OperationResponse create(Attributes as) {
    return new OperationResponse(
        as.get("errorCode").getAsInt(),
        as.get("errorMessage").get(),
        as.get("netAmount").getAsInt(),
        as.get("initialAmount").getAsInt(),
        as.get("status").get(),
        "", "", "", "", ""  );
  }

  @Override
  public ITrxBeginResponse authorizationBegin(String account, int amount) throws RemoteException, GiftCardException {
    Attributes as = new Attributes();
    as.put(new Attribute("account", account));
    as.put(new Attribute("amount", amount));
    return doBeginResponse("authorizationBegin", as);
  }

  @Override
  public IOperationResponse addGiftCard(String authoCode, String account, int amount) throws RemoteException, GiftCardException {
    Attributes as = new Attributes();
    as.put(new Attribute("authoCode", authoCode));
    as.put(new Attribute("account", account));
    as.put(new Attribute("amount", amount));
    return doSimpleResponse("addGiftCard", as);
  }

  @Override
  public ITrxBeginResponse activationBegin(String account, int amount) throws RemoteException, GiftCardException {
    Attributes as = new Attributes();
    as.put(new Attribute("account", account));
    as.put(new Attribute("amount", amount));
    return doBeginResponse("activationBegin", as);
  }

  @Override
  public IOperationResponse revActivationBegin(TransactionData originalData, int reasonCode) throws RemoteException, GiftCardException {
    // Original transaction fields go in under the "originalData" prefix only when present. The
    // reason code is stored under the key "amount", so dispatcher rules for this operation must
    // match it by that name.
    Attributes as = new Attributes();
    if (originalData != null)
      for (Attribute a: originalData.toAttributes("originalData"))
        as.put(a);
    as.put(new Attribute("amount", reasonCode));
    return doSimpleResponse("revActivationBegin", as);
  }

  @Override
  public IOperationResponse revAuthorizationBegin(TransactionData originalData, int reasonCode) throws RemoteException, GiftCardException {
    // Same attribute layout as revActivationBegin, including the reason code under "amount".
    Attributes as = new Attributes();
    if (originalData != null)
      for (Attribute a: originalData.toAttributes("originalData"))
        as.put(a);
    as.put(new Attribute("amount", reasonCode));
    return doSimpleResponse("revAuthorizationBegin", as);
  }

  @Override
  public IQueryExtendedResponse query(String account) throws RemoteException, GiftCardException {
    Attributes as = new Attributes();
    as.put(new Attribute("account", account));
    return doQuery("query", as);
  }

  @Override
  public IQueryExtendedResponse query(String account, String status) throws RemoteException, GiftCardException {
    // The status argument is matched under the key "type". Both overloads report the operation as
    // "query", so the rules tell them apart only by whether "type" is present.
    Attributes as = new Attributes();
    as.put(new Attribute("account", account));
    as.put(new Attribute("type", status));
    return doQuery("query", as);
  }

  @Override
  public IOperationResponse setTrxData(String authoCode) throws RemoteException, GiftCardException {
    Attributes as = new Attributes();
    as.put(new Attribute("authoCode", authoCode));
    return doSimpleResponse("setTrxData", as);
  }

  @Override
  public IOperationResponse setTrxItems(String authoCode) throws RemoteException, GiftCardException {
    Attributes as = new Attributes();
    as.put(new Attribute("authoCode", authoCode));
    return doSimpleResponse("setTrxItems", as);
  }

  @Override
  public IOperationResponse setTrxTender(String authoCode, Integer tenderCode) throws RemoteException, GiftCardException {
    Attributes as = new Attributes();
    as.put(new Attribute("authoCode", authoCode));
    // tenderCode is unboxed here, so it must not be null.
    as.put(new Attribute("tenderCode", tenderCode.intValue()));
    return doSimpleResponse("setTrxTender", as);
  }

  @Override
  public IOperationResponse trxComplete(String authoCode) throws RemoteException, GiftCardException {
    Attributes as = new Attributes();
    as.put(new Attribute("authoCode", authoCode));
    return doSimpleResponse("trxComplete", as);
  }

  @Override
  public IOperationResponse trxVoid(String authoCode) throws RemoteException, GiftCardException {
    Attributes as = new Attributes();
    as.put(new Attribute("authoCode", authoCode));
    return doSimpleResponse("trxVoid", as);
  }

  @Override
  public IOperationResponse authorizeReverse(TransactionData originalData, GiftCard giftCard, int reasonCode) throws RemoteException, GiftCardException {
    // Original-transaction and card fields are added under their own prefixes only when given.
    // Unlike the two begin reversals, the reason code keeps the key "reasonCode".
    Attributes as = new Attributes();
    if (originalData != null)
      for (Attribute a: originalData.toAttributes("originalData"))
        as.put(a);
    if (giftCard != null)
      for (Attribute a: giftCard.toAttributes("giftCard"))
        as.put(a);
    as.put(new Attribute("reasonCode", reasonCode));
    return doSimpleResponse("authorizeReverse", as);
  }

  /**
   * Lets callers tell a reply that was sent but never answered apart from a failed connection,
   * since sim returns null in both cases.
   */
  public boolean isSentNoResponse() {
    return sentNoResponse;
  }
}
