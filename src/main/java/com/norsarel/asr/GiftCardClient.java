/*
 * Adapts the gift-card interface to a remote web service through a generated Axis2 stub, one stub
 * call per operation. Each operation reads the store, terminal, transaction and checker numbers
 * from the shared RunTime's terminal and transaction, passes them with the caller's arguments to
 * the stub, and wraps the raw reply in a response model. Every operation except the two queries
 * passes the wrapped reply through GiftCardException.validate before returning it. The stub is
 * built lazily on first use and reused after that; both it and the runtime are transient, so a
 * deserialized client restores the runtime in readObject and rebuilds the stub on its next call.
 */
package com.norsarel.asr;

import com.norsarel.asr.giftcard.IOperationResponse;
import com.norsarel.asr.giftcard.IQueryExtendedResponse;
import com.norsarel.asr.giftcard.IRevTrxBeginResponse;
import com.norsarel.asr.giftcard.ITrxBeginResponse;
import com.norsarel.asr.giftcard.model.OperationResponse;
import com.norsarel.asr.giftcard.model.QueryExtendedResponse;
import com.norsarel.asr.giftcard.model.RevTrxBeginResponse;
import com.norsarel.asr.giftcard.model.TrxBeginResponse;
import com.norsarel.cem.gcs.GiftCardStub;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.axis2.AxisFault;

public class GiftCardClient implements IGiftCard, Serializable {

  /**
   * Transient because the runtime is process-local; readObject fetches it again after
   * deserialization, or every operation would fail on a null runtime.
   */
  private transient RunTime runtime = RunTime.get(); 
  /**
   * Service endpoint; the only state kept across serialization, and used to build the stub.
   */
  private final String url;
  /**
   * Lazily built by connect(); null until the first call and again after deserialization.
   */
  private transient GiftCardStub connection;

  protected GiftCardClient(String url) {
    this.url = url;
  }

  /**
   * Restores the default-serialized fields (url) and then reattaches the transient runtime, which
   * defaultReadObject leaves null.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    runtime = RunTime.get();
  }

  /**
   * Returns the cached stub or builds one from url on first use, so all operations on one instance
   * share a single stub. An AxisFault from stub construction goes to the caller and leaves
   * connection null, so the next call tries again.
   */
  public GiftCardStub connect() throws AxisFault {
    if (connection == null) {
      connection = new GiftCardStub(url);
      return connection;
    }
    return connection;
  }

  /**
   * Starts an authorization for an amount on an account. The checker number is turned into a
   * string by concatenation, while store, terminal and transaction numbers go as ints. The begin
   * response, which carries the authorization code used by later calls, is checked by validate
   * before it is returned.
   */
  @Override
  public ITrxBeginResponse authorizationBegin(String account, int amount) throws RemoteException, GiftCardException {
    ITrxBeginResponse beginResponse = TrxBeginResponse.create(
      connect().AuthorizeBegin(
        runtime.terminal.getCheckerNumber()+"",
        new Integer(runtime.terminal.getStoreNumber()).intValue(),
        new Integer(runtime.terminal.getTerminalNumber()).intValue(),
        new Integer(runtime.terminal.getTransactionNumber()).intValue(),
        account,
        new Integer(amount).intValue()
    ));
    return GiftCardException.validate(beginResponse);
  }

  /**
   * Adds a card to the transaction that authoCode already opened, identified again by the current
   * store, terminal and transaction numbers.
   */
  @Override
  public IOperationResponse addGiftCard(String authoCode, String account, int amount) throws RemoteException, GiftCardException {
    IOperationResponse response = OperationResponse.create(
    connect().AddGiftCard(
            new Integer(runtime.terminal.getStoreNumber()),
            new Integer(runtime.terminal.getTerminalNumber()),
            new Integer(runtime.terminal.getTransactionNumber()),
            authoCode,
            account,
            new Integer(amount)
    ));
    return GiftCardException.validate(response);
  }

  /**
   * Same argument layout as authorizationBegin but calls the activation operation of the service.
   */
  @Override
  public ITrxBeginResponse activationBegin(String account, int amount) throws RemoteException, GiftCardException {
    ITrxBeginResponse response =
            TrxBeginResponse.create(connect().ActivateBegin(runtime.terminal.getCheckerNumber()+"",
        new Integer(runtime.terminal.getStoreNumber()).intValue(),
        new Integer(runtime.terminal.getTerminalNumber()).intValue(),
        new Integer(runtime.terminal.getTransactionNumber()).intValue(),
        account,
        new Integer(amount).intValue()
        ));
    return GiftCardException.validate(response);
  }

  /**
   * Reverses an earlier activation. The current terminal identifies who asks; originalData
   * identifies the transaction being reversed, with its date sent as an eight-digit year-month-day
   * string through toStringDate. originalData must not be null, since its fields are read
   * directly.
   */
  @Override
  public IOperationResponse revActivationBegin(TransactionData originalData, int reasonCode) throws RemoteException, GiftCardException {
    IRevTrxBeginResponse response =
            RevTrxBeginResponse.create(connect().RevActivateBegin(runtime.terminal.getCheckerNumber()+"",
        new Integer(runtime.terminal.getStoreNumber()).intValue(),
        new Integer(runtime.terminal.getTerminalNumber()).intValue(),
        new Integer(runtime.terminal.getTransactionNumber()).intValue(),
        toStringDate(originalData.date),
        new Integer(originalData.store).intValue(),
        new Integer(originalData.terminal).intValue(),
        new Integer(originalData.seq).intValue(),
        originalData.authoCode,
        new Integer(reasonCode).intValue()
        ));
    return GiftCardException.validate(response);
  }

  /**
   * Same as revActivationBegin, but reverses an earlier authorization through the stub's
   * reverse-authorize operation.
   */
  @Override
  public IOperationResponse revAuthorizationBegin(TransactionData originalData, int reasonCode) throws RemoteException, GiftCardException {
    IRevTrxBeginResponse response =
            RevTrxBeginResponse.create(connect().RevAuthorizeBegin(runtime.terminal.getCheckerNumber()+"",
        new Integer(runtime.terminal.getStoreNumber()).intValue(),
        new Integer(runtime.terminal.getTerminalNumber()).intValue(),
        new Integer(runtime.terminal.getTransactionNumber()).intValue(),
        toStringDate(originalData.date),
        new Integer(originalData.store).intValue(),
        new Integer(originalData.terminal).intValue(),
        new Integer(originalData.seq).intValue(),
        originalData.authoCode,
        new Integer(reasonCode).intValue()
        ));
    return GiftCardException.validate(response);
  }

  /**
   * Looks up a card by account. Unlike the transaction operations, the result is returned without
   * GiftCardException.validate, so the caller must read its error code itself.
   */
  @Override
  public IQueryExtendedResponse query(String account) throws RemoteException, GiftCardException {
    IQueryExtendedResponse response =
    QueryExtendedResponse.create(connect().QueryExtendedGiftCard(account));
    return response;
  }
  /**
   * Variant of query that also passes a status value to the service's by-type lookup; the result
   * is not validated either.
   */
  @Override
  public IQueryExtendedResponse query(String account, String status) throws RemoteException, GiftCardException {
    IQueryExtendedResponse response =
            QueryExtendedResponse.create(connect().QueryExtendedGiftCardByType(account, status));
    return response;
  }

  /**
   * Sends header data for the transaction opened under authoCode: the current terminal
   * identifiers, employee name, fiscal transaction number as a string, and the terminal's date as
   * an eight-digit year-month-day string.
   */
  @Override
  public IOperationResponse setTrxData(String authoCode) throws RemoteException, GiftCardException {
    IOperationResponse response =
            OperationResponse.create(connect().SetTrxData(
            new Integer(runtime.terminal.getStoreNumber()),
            new Integer(runtime.terminal.getTerminalNumber()),
            new Integer(runtime.terminal.getTransactionNumber()),
            authoCode,
            runtime.terminal.getEmployeeName(),
            runtime.transaction.getTranFiscal()+"",
        toStringDate(runtime.terminal.getDateAsDate())
        ));
    return GiftCardException.validate(response);
  }

  /**
   * A new SimpleDateFormat is created on every call because that class is not thread-safe and so
   * is never shared. The pattern gives four-digit year, two-digit month, two-digit day with no
   * separators.
   */
  private String toStringDate(Date date) {
    return new SimpleDateFormat("yyyyMMdd").format(date);
  }

  /**
   * Copies every clean transaction item into a stub item array of the same size and sends it under
   * authoCode. Amount is cast to int, department is always 0, and the EAN/UPC code is the item
   * code. An empty item list sends an empty array.
   */
  @Override
  public IOperationResponse setTrxItems(String authoCode) throws RemoteException, GiftCardException {
    List items  = this.runtime.transaction.getCleanItems();
    GiftCardStub.Items is = new GiftCardStub.Items();
    GiftCardStub.Item[] itemList = new GiftCardStub.Item[items.size()];
    for (int i = 0; i < items.size(); i++) {
      Item item = (Item) items.get(i);
      itemList[i] = new GiftCardStub.Item();
      itemList[i].setAmount(new Integer((int) item.getAmt()));
      itemList[i].setDepartment(new Integer(0));
      itemList[i].setDescription(item.getText());
      itemList[i].setItemCode(item.getEanupc());
      itemList[i].setQuantity(new Integer(item.getQty()));
    }
    is.setTrxItem(itemList);
    IOperationResponse response =
            OperationResponse.create(connect().SetTrxItems(
            new Integer(runtime.terminal.getStoreNumber()),
            new Integer(runtime.terminal.getTerminalNumber()),
            new Integer(runtime.terminal.getTransactionNumber()),
            authoCode,
        is
        ));
    return GiftCardException.validate(response);
  }

  /**
   * Reports which tender code pays for the transaction under authoCode; the boxed tenderCode is
   * passed to the stub unchanged.
   */
  @Override
  public IOperationResponse setTrxTender(String authoCode, Integer tenderCode) throws RemoteException, GiftCardException {
    IOperationResponse response =
            OperationResponse.create(connect().SetTrxTender(
            new Integer(runtime.terminal.getStoreNumber()),
            new Integer(runtime.terminal.getTerminalNumber()),
            new Integer(runtime.terminal.getTransactionNumber()),
            authoCode,
            tenderCode
        ));
    return GiftCardException.validate(response);
  }

  /**
   * Closes the transaction under authoCode on the service side, identified by the current store,
   * terminal and transaction numbers.
   */
  @Override
  public IOperationResponse trxComplete(String authoCode) throws RemoteException, GiftCardException {
    IOperationResponse response =
          OperationResponse.create(connect().TrxComplete(
            new Integer(runtime.terminal.getStoreNumber()),
            new Integer(runtime.terminal.getTerminalNumber()),
            new Integer(runtime.terminal.getTransactionNumber()),
            authoCode
        ));
    return GiftCardException.validate(response);
  }

  /**
   * Voids the transaction under authoCode on the service side, with the same identifiers as
   * trxComplete.
   */
  @Override
  public IOperationResponse trxVoid(String authoCode) throws RemoteException, GiftCardException {
    IOperationResponse response =
            OperationResponse.create(connect().TrxVoid(
            new Integer(runtime.terminal.getStoreNumber()),
            new Integer(runtime.terminal.getTerminalNumber()),
            new Integer(runtime.terminal.getTransactionNumber()),
            authoCode
            ));
    return GiftCardException.validate(response);
  }

  /**
   * Sends a reversal in one call, in three groups of arguments: current operator and terminal data
   * with the fiscal number, the original transaction from originalData with the reason code, then
   * the card's account and amount. Both originalData and giftCard must not be null, since their
   * fields are read directly.
   */
  @Override
  public IOperationResponse authorizeReverse(TransactionData originalData, GiftCard giftCard, int reasonCode) throws RemoteException, GiftCardException {
    IOperationResponse response =
            OperationResponse.create(connect().AuthorizeReverse(
            runtime.terminal.getCheckerNumber()+"",
            runtime.terminal.getEmployeeName(),
            toStringDate(runtime.terminal.getDateAsDate()),

            new Integer(runtime.terminal.getStoreNumber()),
            new Integer(runtime.terminal.getTerminalNumber()),
            new Integer(runtime.terminal.getTransactionNumber()),
            runtime.transaction.getTranFiscal()+"",

            toStringDate(originalData.date),
            new Integer(originalData.store),
            new Integer(originalData.terminal),
            new Integer(originalData.seq),
            originalData.authoCode,
            new Integer(reasonCode),

            giftCard.account,
            new Integer(giftCard.amount)
      ));
    return GiftCardException.validate(response);
  }

}
