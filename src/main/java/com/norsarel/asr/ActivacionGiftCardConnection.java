/*
 * Runs gift card activation and its reversal through an IGiftCard client, which is a
 * GiftCardClient for a non-empty URL and a GiftCardSimulator otherwise. activate calls begin, set
 * tender, set data and complete in that order, and stores the auth code on the card, so that
 * anulacion can later revoke the activation with revActivationBegin, setTrxData and trxVoid.
 * create and createAnulacionAutomatica wrap these calls as MethodConnection.Method objects that
 * name the method and its parameter types, so those names must keep matching the methods. The
 * client is transient, and readResolve rebuilds it from serviceUrl after deserialization.
 */
package com.norsarel.asr;

import com.norsarel.asr.giftcard.IOperationResponse;
import com.norsarel.asr.giftcard.IQueryExtendedResponse;
import com.norsarel.asr.giftcard.ITrxBeginResponse;
import com.norsarel.jutils.Log;

import java.io.Serializable;
import java.rmi.RemoteException;

import org.apache.log4j.Level;

public class ActivacionGiftCardConnection implements Serializable
{
  public static final String C_NAME = "GiftCard";

  private final transient IGiftCard client;
  private final String serviceUrl;

  public ActivacionGiftCardConnection(String serviceUrl)
  {
    this.serviceUrl = serviceUrl;
    client = (serviceUrl != null && !serviceUrl.isEmpty()) ? new GiftCardClient(serviceUrl) : new GiftCardSimulator();
  }

  /** A queued call read back after a restart gets its client again. */
  private Object readResolve()
  {
    return new ActivacionGiftCardConnection(serviceUrl);
  }

  public IOperationResponse activate(IGiftCard.GiftCard giftCard, Integer tenderCode)
  {
    try
    {
      Log.group(getClass()).info("Begin Activation: account=" + giftCard.account + ", amount=" + giftCard.amount);
      // Clears any earlier data first, so a failed begin leaves no old auth code for a later
      // reversal to use.
      giftCard.setRequestData(null);

      IOperationResponse response = client.activationBegin(giftCard.account, giftCard.amount);
      ITrxBeginResponse beginResponse = (ITrxBeginResponse) response;

      String authoCode = beginResponse.getAuthCode();
      // Stored before the remaining steps, so a failure in any of them still leaves the code
      // needed to reverse the activation.
      giftCard.setRequestData(IGiftCard.TransactionData.create(authoCode));

      // Each step overwrites the response, so only the trxComplete result is returned.
      response = client.setTrxTender(authoCode, tenderCode);
      response = client.setTrxData(authoCode);
      response = client.trxComplete(authoCode);
      Log.group(getClass()).info("TrxComplete: " + authoCode);

      return response;
    }
    catch (IGiftCard.GiftCardException e)
    {
      Log.group(getClass()).error("GiftCard Error, method=" + e.method + ", code=" + e.response.getErrorCode() + ", msg=" + e.response.getErrorMessage());
      // Returns the service's own error response, while communication or runtime failures fall
      // through and return null, which lets a caller tell a refusal from a failure.
      return e.response;
    }
    catch (RuntimeException e)
    {
      Log.stackTrace(Level.ERROR, getClass(), e);
    }
    catch (RemoteException e)
    {
      Log.stackTrace(Level.ERROR, getClass(), e);
    }

    return null;
  }

  public IOperationResponse anulacion(IGiftCard.GiftCard giftCard)
  {
    try
    {
      Log.group(getClass()).info("Sending Anulacion");
      // Needs the data stored by activate; if it is null, the NullPointerException is caught as a
      // RuntimeException and the method returns null.
      IGiftCard.TransactionData originalData = giftCard.getRequestData();

      IOperationResponse response = client.revActivationBegin(originalData, 0);
      response = client.setTrxData(originalData.authoCode);
      response = client.trxVoid(originalData.authoCode);

      return response;
    }
    catch (IGiftCard.GiftCardException e)
    {
      Log.group(getClass()).error("Error, Method=" + e.method + ", code=" + e.response.getErrorCode() + ", msg=" + e.response.getErrorMessage());
      return e.response;
    }
    catch (RuntimeException e)
    {
      Log.stackTrace(Level.ERROR, getClass(), e);
    }
    catch (RemoteException e)
    {
      Log.stackTrace(Level.ERROR, getClass(), e);
    }

    return null;
  }

  public MethodConnection.Method create(IGiftCard.GiftCard giftCard, int tenderCode)
  {
    // The boxed Integer matches the declared Integer.class parameter of activate.
    return new MethodConnection.Method(ActivacionGiftCardConnection.class, "activate", this, new Class[]{IGiftCard.GiftCard.class, Integer.class}, new Object[]{giftCard, new Integer(tenderCode)});
  }

  public MethodConnection.Method createAnulacionAutomatica(IGiftCard.GiftCard giftCard)
  {
    return new MethodConnection.Method(ActivacionGiftCardConnection.class, "anulacion", this, new Class[]{IGiftCard.GiftCard.class}, new Object[]{giftCard});
  }

  /**
   * Unlike activate and anulacion, the query methods let remote and gift card exceptions reach the
   * caller.
   */
  public IQueryExtendedResponse query(String account) throws RemoteException, IGiftCard.GiftCardException
  {
    return client.query(account);
  }

  public IQueryExtendedResponse query(String account, String status) throws RemoteException, IGiftCard.GiftCardException
  {
    return client.query(account, status);
  }
}
