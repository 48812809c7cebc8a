/*
 * Defines the gift card service contract: each remote operation returns a response object, and
 * GiftCardException.validate turns any non-zero error code into an exception that carries the
 * response. GiftCard and TransactionData are serializable value holders. TransactionData.create
 * fills its date, store, terminal and sequence from the current RunTime terminal, so a GiftCard
 * can keep it through setRequestData. Both classes flatten into prefixed Attribute lists, and a
 * GiftCard nests its request data under its own prefix.
 */
package com.norsarel.asr;

import com.norsarel.asr.giftcard.IOperationResponse;
import com.norsarel.asr.giftcard.IQueryExtendedResponse;
import com.norsarel.asr.giftcard.ITrxBeginResponse;
import com.norsarel.asr.simulator.Attribute;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public interface IGiftCard
{
  /**
   * Eight-character pattern with a four-digit year and two-digit month and day, with no
   * separators; TransactionData.toAttributes uses its own, different pattern.
   */
  static final String DATE_FORMAT = "yyyyMMdd";

  public static final String DT_TIPO = "GCTIPO";
  public static final String DT_ACCOUNT = "ACCNT";
  public static final String DT_MONTO = "MONTO";

  public static enum GiftCardType
  {
    DI,

    AC
  }

  @SuppressWarnings("serial")
  public static class GiftCardException extends Exception
  {
    /**
     * The failed response is kept whole, so a catcher can read its error code and any other data
     * it carries.
     */
    public final IOperationResponse response;

    /** Nombre del metodo que creo la excepcion. */
    public final String method;

    public GiftCardException(IOperationResponse response)
    {
      // Takes the method name from the second entry of the stack trace captured at construction;
      // with fewer than two entries it falls back to "Unknown".
      this.method = (getStackTrace().length > 1) ? getStackTrace()[1].getMethodName() : "Unknown";
      this.response = response;
    }

    /**
     * Returns op unchanged only when its error code is exactly 0; any other value, negative ones
     * included, throws.
     */
    public static IOperationResponse validate(IOperationResponse op) throws GiftCardException
    {
      if (op.getErrorCode() != 0)
        throw new GiftCardException(op);
      return op;
    }

    /**
     * Passing an ITrxBeginResponse to the constructor compiles only because that type is an
     * IOperationResponse, so both overloads build the same kind of exception.
     */
    public static ITrxBeginResponse validate(ITrxBeginResponse op) throws GiftCardException
    {
      if (op.getErrorCode() != 0)
        throw new GiftCardException(op);
      return op;
    }

  }

  @SuppressWarnings("serial")
  public static class GiftCard implements Serializable
  {
    public final String account;

    public final int amount;

    public final int tipo;

    /**
     * The only mutable field, set after construction; while it is null, toAttributes emits just
     * the account and amount.
     */
    private TransactionData requestData;

    public GiftCard(String account, int amount, int tipo)
    {
      this.account = account;
      this.amount = amount;
      this.tipo = tipo;
    }

    /**
     * Obtiene el monto total de varias giftcards
     * 
     * @param giftCards
     *          {@link List}
     * @return Total de las giftcards
     */
    @SuppressWarnings("unchecked")
    public static long getTotalAmount(List giftCards)
    {
      // Summed in a long so that many int amounts cannot overflow: two cards of 2,000,000,000 give
      // 4,000,000,000, which is beyond the int range. An empty list gives 0, and every element
      // must be a GiftCard or the cast fails.
      long total = 0;
      for (int i = 0; i < giftCards.size(); i++)
      {
        GiftCard gc = (GiftCard) giftCards.get(i);
        total += gc.amount;
      }
      return total;
    }

    public TransactionData getRequestData()
    {
      return requestData;
    }

    public void setRequestData(TransactionData requestData)
    {
      this.requestData = requestData;
    }

    public List<Attribute> toAttributes(String prefix)
    {
      // With prefix "gc" this yields gc.account and gc.amount, then gc.requestData.date through
      // gc.requestData.authoCode; tipo is not emitted.
      List<Attribute> ls = new ArrayList<Attribute>();
      ls.add(new Attribute(prefix + ".account", account));
      ls.add(new Attribute(prefix + ".amount", amount));
      if (requestData != null)
        for (Attribute a : requestData.toAttributes(prefix + ".requestData"))
          ls.add(a);
      return ls;
    }
  }

  @SuppressWarnings("serial")
  public static class TransactionData implements Serializable
  {
    public final Date date;

    public final int store;

    public final int terminal;

    public final int seq;

    public final String authoCode;

    public TransactionData(Date date, int store, int terminal, int seq, String authoCode)
    {
      this.date = date;
      this.store = store;
      this.terminal = terminal;
      this.seq = seq;
      this.authoCode = authoCode;
    }

    /**
     * Crea los datos de la transaccion actual del terminal.
     * 
     * @param authoCode
     * @return
     */
    public static TransactionData create(String authoCode)
    {
      // Calls RunTime.get() separately for each value, so all four reflect the terminal's state at
      // the moment create runs.
      return new TransactionData(RunTime.get().terminal.getDateAsDate(), RunTime.get().terminal.getStoreNumber(), RunTime.get().terminal.getTerminalNumber(), RunTime.get().terminal.getTransactionNumber(), authoCode);
    }

    public List<Attribute> toAttributes(String prefix)
    {
      List<Attribute> ls = new ArrayList<Attribute>();
      // The date is written with a two-digit year and a time of day, unlike DATE_FORMAT.
      ls.add(new Attribute(prefix + ".date", date, "yyMMdd HHmmss"));
      ls.add(new Attribute(prefix + ".store", store));
      ls.add(new Attribute(prefix + ".terminal", terminal));
      ls.add(new Attribute(prefix + ".seq", seq));
      ls.add(new Attribute(prefix + ".authoCode", authoCode));
      return ls;
    }
  }

  public ITrxBeginResponse authorizationBegin(String account, int amount) throws RemoteException, GiftCardException;

  public IOperationResponse addGiftCard(String account, String authoCode, int amount) throws RemoteException, GiftCardException;

  public ITrxBeginResponse activationBegin(String account, int amount) throws RemoteException, GiftCardException;

  /**
   * The reversal methods take a TransactionData rather than an account, the same type a GiftCard
   * holds as its request data.
   */
  public IOperationResponse revActivationBegin(TransactionData rd, int amount) throws RemoteException, GiftCardException;

  public IOperationResponse revAuthorizationBegin(TransactionData rd, int amount) throws RemoteException, GiftCardException;

  public IQueryExtendedResponse query(String account) throws RemoteException, GiftCardException;

  public IQueryExtendedResponse query(String account, String id) throws RemoteException, GiftCardException;

  public IOperationResponse setTrxData(String header) throws RemoteException, GiftCardException;

  public IOperationResponse setTrxItems(String items) throws RemoteException, GiftCardException;

  public IOperationResponse setTrxTender(String details, Integer total) throws RemoteException, GiftCardException;

  public IOperationResponse trxComplete(String paymentDetails) throws RemoteException, GiftCardException;

  public IOperationResponse trxVoid(String trailer) throws RemoteException, GiftCardException;

  /**
   * Unlike the other reversals, this one also receives the card and a position index.
   */
  public IOperationResponse authorizeReverse(TransactionData rd, GiftCard gc, int index) throws RemoteException, GiftCardException;
}
