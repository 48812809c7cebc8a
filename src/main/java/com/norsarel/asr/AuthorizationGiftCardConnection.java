/*
 * Runs gift card authorization and its reversals through an IGiftCard client, which is a
 * GiftCardClient for a non-empty URL and a GiftCardSimulator otherwise. authorize calls begin, set
 * data and complete in that order, stores the auth code on the card, and returns the initial and
 * net amounts from the begin response. anulacion reverses with revAuthorizationBegin, setTrxData
 * and trxVoid, while anulacionManual reverses with a single authorizeReverse call. create picks
 * anulacionManual inside a void transaction and authorize otherwise. createAnulacionAutomatica
 * returns null in a void transaction. Gift card errors come back as a Response with zero amounts,
 * and any other exception gives null.
 */
package com.norsarel.asr;

import com.norsarel.asr.giftcard.IOperationResponse;
import com.norsarel.asr.giftcard.ITrxBeginResponse;
import com.norsarel.jutils.Log;

import java.io.Serializable;
import java.text.SimpleDateFormat;

public class AuthorizationGiftCardConnection implements Serializable
{
  public static final String C_NAME = "GiftCard";

  private final transient IGiftCard client;
  private final String serviceUrl;

  public AuthorizationGiftCardConnection(String serviceUrl)
  {
    this.serviceUrl = serviceUrl;
    client = (serviceUrl != null && !serviceUrl.isEmpty()) ? new GiftCardClient(serviceUrl) : new GiftCardSimulator();
  }

  /** A queued call read back after a restart gets its client again. */
  private Object readResolve()
  {
    return new AuthorizationGiftCardConnection(serviceUrl);
  }

  public Response authorize(IGiftCard.GiftCard giftCard)
  {
    try
    {
      Log.group(getClass()).info("GiftCard::Begin Auhtorization: account=" + giftCard.account + ", amount=" + giftCard.amount);
      // Clears earlier data so a failed begin leaves no old auth code behind.
      giftCard.setRequestData(null);

      IOperationResponse response = client.authorizationBegin(giftCard.account, giftCard.amount);
      ITrxBeginResponse beginResponse = (ITrxBeginResponse) response;

      String authoCode = beginResponse.getAuthCode();
      // Saved before completing, so a later failure still leaves the code that anulacion needs.
      giftCard.setRequestData(IGiftCard.TransactionData.create(authoCode));

      response = client.setTrxData(authoCode);
      Log.group(getClass()).info("GiftCard::TrxComplete: " + authoCode);
      response = client.trxComplete(authoCode);

      // The amounts come from the begin response, and the completion response is kept with them.
      return new Response(beginResponse.getInitialAmount(), beginResponse.getNetAmount(), response);
    }
    catch (IGiftCard.GiftCardException e)
    {
      Log.group(getClass()).error("GiftCard::Error, Method=" + e.method + ", code=" + e.response.getErrorCode() + ", msg=" + e.response.getErrorMessage());
      return new Response(0L, 0L, e.response);
    }
    catch (Exception e)
    {
      Log.group(getClass()).error("Message:" + e.getMessage());
      return null;
    }
  }

  public Response anulacion(IGiftCard.GiftCard giftCard)
  {
    try
    {
      // Reads the stored auth code while logging, so a card that was never authorized fails here
      // with a NullPointerException, and the catch at the end turns it into null before any
      // service call.
      Log.group(getClass()).info("GiftCard::Begin RevAuhtorization: account=" + giftCard.account + ", amount=" + giftCard.amount + ", RequestData.AuthoCode=" + giftCard.getRequestData().authoCode);

      IGiftCard.TransactionData originalData = giftCard.getRequestData();

      IOperationResponse response = client.revAuthorizationBegin(originalData, 0);
      response = client.setTrxData(originalData.authoCode);
      response = client.trxVoid(originalData.authoCode);

      return new Response(0L, 0L, response);
    }
    catch (IGiftCard.GiftCardException e)
    {
      Log.group(getClass()).error("GiftCard::Error, Method=" + e.method + ", code=" + e.response.getErrorCode() + ", msg=" + e.response.getErrorMessage());
      return new Response(0L, 0L, e.response);
    }
    catch (Exception e)
    {
      Log.group(getClass()).error("Message:" + e.getMessage());
      return null;
    }
  }

  public Response anulacionManual(IGiftCard.GiftCard giftCard)
  {
    try
    {
      // Both the stored auth code and the date are read for the log, so either one missing ends in
      // null through the generic catch.
      Log.group(getClass()).info("GiftCard::Sending AnulacionManual: '" + giftCard.getRequestData().authoCode + "', " + new SimpleDateFormat("yy/MM/dd HH:mm:ss").format(giftCard.getRequestData().date));

      IGiftCard.TransactionData originalData = giftCard.getRequestData();

      IOperationResponse r = client.authorizeReverse(originalData, giftCard, 0);

      // Unlike the other two methods, this takes the amounts from the reversal response itself.
      return new Response(r.getInitialAmount(), r.getNetAmount(), r);
    }
    catch (IGiftCard.GiftCardException e)
    {
      Log.group(getClass()).error("GiftCard::Error, Method=" + e.method + ", code=" + e.response.getErrorCode() + ", msg=" + e.response.getErrorMessage());
      return new Response(0L, 0L, e.response);
    }
    catch (Exception e)
    {
      Log.group(getClass()).error("GiftCard::" + e);
      return null;
    }
  }

  public MethodConnection.Method create(RunTime runTime, IGiftCard.GiftCard giftCard)
  {
    // The method name is picked at run time, so both names must keep matching the methods in this
    // class.
    return new MethodConnection.Method(AuthorizationGiftCardConnection.class, runTime.transaction.isAnyVoidTransaction() ? "anulacionManual" : "authorize", this, new Class[]{IGiftCard.GiftCard.class}, new Object[]{giftCard});
  }

  public MethodConnection.Method createAnulacionAutomatica(RunTime runTime, IGiftCard.GiftCard giftCard)
  {
    if (runTime.transaction.isAnyVoidTransaction())
    {
      // No hago anulacion automatica en el caso de una anulación de transaccion.
      return null;
    }
    else
    {
      return new MethodConnection.Method(AuthorizationGiftCardConnection.class, "anulacion", this, new Class[]{IGiftCard.GiftCard.class}, new Object[]{giftCard});
    }
  }

  /**
   * Serializable result that carries the amounts together with the service response; both amounts
   * are zero for errors and for anulacion.
   */
  public static class Response implements Serializable
  {
    public final long inicialAmount;
    public final long newAmount;
    public final IOperationResponse response;

    private Response(long inicialAmount, long newAmount, IOperationResponse response)
    {
      this.inicialAmount = inicialAmount;
      this.newAmount = newAmount;
      this.response = response;
    }
  }
}
