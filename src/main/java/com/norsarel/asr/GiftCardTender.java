/*
 * Authorizes gift-card tenders during a sale and keeps what the authorization returns on the
 * tender item as data entries. validate runs first and stores a card per tender position, adding
 * the original transaction data when the sale is a void; authorize later reads that card, sends it
 * through the shared connection and the authorization service, and on approval records
 * authorization code, balance, initial amount, the value labelled ULTIMA and a timestamp. The card
 * map and tender list are cleared when a total begins and again at total if any card was stored.
 * The connection and tender code are static, so the static connect and init must run before
 * authorize.
 */
package com.norsarel.asr;

import com.norsarel.asr.giftcard.IOperationResponse;
import com.norsarel.jutils.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GiftCardTender implements IAuthorization, IEventListener {
  
  private static final String FUERA_DE_SERVICIO = "GIFTCARD FUERA DE SERVICIO";
  private static final String DE_INICIAL = "INCIAL";
  private static final String DE_DATE_TIME = "DATTIM";
  private static final String DE_ULTIMA = "ULTIMA";
  
  /**
   * Shared by all instances; null until the static connect runs, and authorize needs it.
   */
  private static AuthorizationGiftCardConnection conn;
  private static int tenderCode;

  /**
   * Cards keyed by tender position: validate writes them and authorize reads them, so the same
   * position must be used in both.
   */
  private Map<Integer, IGiftCard.GiftCard> giftCards = new HashMap<>();
  private List tenders = new ArrayList();

  public GiftCardTender() {
    Action.addEventListener(this);
  }

  /**
   * Builds the request and an automatic cancel request from the stored card and runs them through
   * the authorization service under the id "GiftCard". When the run fails, no reply object comes
   * back or its response is null, the operator sees the out-of-service message; a nonzero error
   * code shows the service's own message instead.
   */
  public boolean authorize(int position, RunTime runtime, Item tender, String xmlFileName) {
    Log.group(getClass()).info("Authorize void="+runtime.transaction.isAnyVoidTransaction());
    IGiftCard.GiftCard giftCard = giftCards.get(new Integer(position));
    MethodConnection.Method message = conn.create(runtime, giftCard);
    boolean todoOk = AuthorizationServiceTrx.get().authorize(runtime, 
        "GiftCard", // id para exchange
        true, 
        null, // sin handler especial 
        conn.createAnulacionAutomatica(runtime, giftCard),
        null,
        message, 
        null);
    if (todoOk) {
      if (message.getReturnObject() != null) {
        AuthorizationGiftCardConnection.Response r = (AuthorizationGiftCardConnection.Response) message.getReturnObject(); 
        IOperationResponse response = r.response;
        if (response != null) {
          if (response.getErrorCode() == 0) {
            // On a void the sign flips, so the amount is added back rather than taken off: with
            // newAmount 5000 and amount 1200, the balance is 3800 on a sale and 6200 on a void.
            int sign = 1;
            if (runtime.transaction.isAnyVoidTransaction()) {
              sign = -1; // por la venta inversa
            }
            runtime.authoService.approve("GiftCard");
            Log.group(getClass()).info("Approved Account="+giftCard.account+", AuthoCode="+giftCard.getRequestData().authoCode);
            tender.addDataEntryValue(new InputResult("CODAUT", giftCard.getRequestData().authoCode));
            long saldo = (r.newAmount-sign*giftCard.amount);
            tender.addDataEntryValue(new InputResult("SALDO", saldo+""));
            tender.addDataEntryValue(new InputResult(DE_INICIAL, r.inicialAmount+""));
            // With initial amount 10000, balance 3800 and amount 1200 on a sale, the stored value
            // is 10000 - 3800 - 1200 = 5000.
            tender.addDataEntryValue(new InputResult(DE_ULTIMA, (r.inicialAmount-saldo-sign*giftCard.amount)+""));
            tender.addDataEntryValue(new InputResult(DE_DATE_TIME, new SimpleDateFormat("yyMMddHHmmss").format(new Date())));
            return true;
          }
          else {
            Log.group(getClass()).info("Error Autorizacion: Code="+ response.getErrorCode() +", Msg="+response.getErrorMessage());
            runtime.panel.clearLink(ActionGiftCard.getErrorMessage(response), 1);
            return false;
          }
        }
      }
    }
    runtime.panel.clearLink(FUERA_DE_SERVICIO, 1);
    return false;
  }

  public void beginTotal(RunTime runtime) {
    Log.group(getClass()).info("Begin Total");
    clear();
  }

  private void clear() {
    Log.group(getClass()).info("Clear GiftCards");
    giftCards.clear();
    tenders.clear();
  }

  public void cancel(RunTime runtime) {}

  public void init(RunTime runtime, Map printerDefinition, int tenderCode) {
    GiftCardTender.tenderCode = tenderCode;
  }

  /**
   * Drops the stored cards once the sale is totalled; the guard skips the clear, and its log line,
   * when no card was stored.
   */
  public void total(RunTime runtime) {
    if (giftCards.size() >0) {
      this.clear();
    }
  }

  /**
   * Always accepts and stores a card from ACCNT and the tender amount, cast to int. On a void it
   * also needs a parseable FECHA and rejects the tender without storing a card otherwise; STORE,
   * TERM and TICKET default to 0 when missing.
   */
  public boolean validate(int position, RunTime rt, Item tender, String xmlFileName) {
    IGiftCard.GiftCard gc = new IGiftCard.GiftCard(tender.getDataEntry("ACCNT"), (int) tender.getAmt(), 0);
    if (rt.transaction.isAnyVoidTransaction()) {
      Date date =  tender.getDataEntryAsDate("FECHA");
      // se agrega las anulaciones, pero ahora validar y agregar todo dato requerido
      if (date == null) {
        Log.group(getClass()).info("Fecha no parseable: "+tender.getDataEntry("FECHA")+", format="+tender.getDataEntry("_FORMAT"));
        rt.panel.clearLink("FECHA INVALIDA", 1);
        return false;
      }
      Log.group(getClass()).info("Orginal Date = "+new SimpleDateFormat("yyMMdd HHmmss").format(date));
      int store =   tender.getDataEntryAsInt("STORE",0);
      int terminal = tender.getDataEntryAsInt("TERM",0);
      int seq =     tender.getDataEntryAsInt("TICKET",0);
      String authoCode = tender.getDataEntry("CODAUT");
      gc.setRequestData(new IGiftCard.TransactionData(date, store, terminal, seq, authoCode));
    }
    giftCards.put(new Integer(position), gc);
    return true;
  }

  public boolean validateBeforeAmount(int position, RunTime runtime, Item tender, String xmlFileName) {
    return true;
  }
  public boolean validateWithFinalAmount(int position, RunTime runtime, Item tender, String xmlFileName) {
    return true;
  }

  public void voidTender(int position, RunTime runtime, Item tender, String xmlFileName) {
    // yo no voy por este camino
  }

  public void voidAll(RunTime runtime, String xmlFileName) {
    // yo no voy por este camino
  }

  @Override
  public EventResponse onEvent(RunTime runtime, Object asrBase, ActionEvent eventName, Object object) {
    return null;
  }

  /**
   * Must be called before any authorize, since authorize reads conn with no null check.
   */
  public static void connect(String configUrl) {
     conn = new AuthorizationGiftCardConnection(configUrl);
  }

  public static int getTenderCode() {
    return tenderCode;
  }
}
